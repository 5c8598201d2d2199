/*
 * Shows a map where the user confirms or adjusts the position of a Wi-Fi network, then hands the
 * chosen point to the hosting WifiChooseLocationActivity. The arguments carry the WifiInfo and an
 * optional pid, which feed an initial position; if none comes back, the device's last known
 * location is tried after a permission check. The first valid position places the camera instantly
 * at zoom 19 and sets cameraCentered; later moves animate. Each time the camera comes to rest, a
 * delayed, cancellable address lookup fills the information text, and any camera movement cancels
 * it.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.onGlobalLayoutOnce
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.AddressResult
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.distance
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingMixMapHolderFragment
import com.rallavex.pawfit.common.util.LocationChecker
import com.rallavex.pawfit.databinding.FragmentWifiChooseLocationBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.formatLatLng
import com.rallavex.pawfit.ext.formatMacByText
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.toDisplayText
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.holder.ChooseWiFiLocationHelper
import com.rallavex.pawfit.mvp.mixmap.MixMapViewHelper
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.UserLocateOptions
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.CancellationException

class WifiChooseLocationFragment : BaseViewBindingMixMapHolderFragment<FragmentWifiChooseLocationBinding>(),
    DeviceLocationContract.IView,
    HasEditListener {

    companion object {
        private const val ARG_WIFI_INFO: String = "WifiInfo"
        private const val ARG_PID = "Pid"

        @JvmStatic
        fun newInstance(wifiInfo: WifiInfo, pid: Long?): WifiChooseLocationFragment {
            return WifiChooseLocationFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_WIFI_INFO, wifiInfo)
                    if (pid != null) {
                        putLong(ARG_PID, pid)
                    }
                }
            }

        }

        const val LOG_TAG = "WifiChooseLocation"
    }


    /**
     * Target position for the camera, from ChooseWiFiLocationHelper or a later device location. It
     * is kept because the map may not exist yet when it is found, and onMapReady applies it then.
     */
    private var pendingLatLng: ILatLng? = null

    // Set once the camera has been moved to the first valid position
    private var cameraCentered = false


    /**
     * Holds at most one running address lookup; startHandleAddress cancels the previous one before
     * launching a new one.
     */
    private var addressJob: Job? = null

    private fun cancelHandleAddress() {
        AppLog.debugWithTag(LOG_TAG, "cancelHandleAddress")
        addressJob?.cancel()
        addressJob = null
    }

    private val userRecord: UserRecord by lazy {
        getCurrentUserRecord()
    }

    private val wifiInfo: WifiInfo? by lazy {
        arguments?.getParcelable(ARG_WIFI_INFO)
    }
    override val containerId: Int
        get() = R.id.fragment_google_map

    /**
     * Starts on the map type saved in the user record and writes the user's new choice back to
     * that record.
     */
    private val mixMapHelper: MixMapViewHelper by lazy {
        MixMapViewHelper(
            this,
            userRecord, binding.ivIconMap,
            userRecord.mixMapHelper.chooseWifiLocationMapType,
            mapValueChangeListener = {
                userRecord.mixMapHelper.chooseWifiLocationMapType = it
            }
        )
    }

    private val notLocationDialog: AppInfoDialogFragment by lazy {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.tip_wifi_not_location)
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .build2()
    }

    /**
     * The callback gets true only on the already-permitted path. After a fresh permission grant it
     * gets false, a null result does nothing, and a refusal opens the location dialog. If the
     * permission dialog is shown, the callback is skipped.
     */
    private fun ensureLocationThen(
        result: (granted: Boolean) -> Unit
    ) {
        // Both branches treat a non-null return from LocationChecker as "a dialog is now shown"
        // and then skip the callback.
        if (presenter.hasLocationPermission()) {
            val denied = LocationChecker.showLocationPermissionDialog(
                requireContext(),
                childFragmentManager
            ) != null
            if (!denied) {
                result.invoke(true)
            }
        } else {
            presenter.requestLocationPermissions(
                this,
                false
            ) intercept@{ granted ->
                if(granted == null){
                    return@intercept
                }
                if (!granted) {
                    showLocationPermissionDialog()
                } else {
                    val denied = LocationChecker.showLocationPermissionDialog(
                        requireContext(), childFragmentManager
                    ) != null
                    if (!denied) {
                        result.invoke(false)
                    }
                }
            }
        }
    }

    /**
     * Koin resolves this lazily on first use, passing this view and a location request built from
     * iMapHolder.
     */
    private val presenter: DeviceLocationContract.Presenter by inject {
        parametersOf(this, iMapHolder.createLocationRequest(act))
    }

    private fun initView() {
        binding.mapGreyView.setOnTouchListener(::consumeTouch)
        // Confirming needs a created map that has been centred at least once; otherwise the tap
        // only runs the permission path, and a toast appears if permission is already held.
        binding.tvComfirm.onClick {
            if (isDetached) {
                return@onClick
            }
            if (mapCreated && cameraCentered) {
                val activity = act as? WifiChooseLocationActivity
                if (activity != null) {
                    // When the centre is within a metre of the saved position, the saved value is
                    // returned rather than the camera's, so a tiny drift is not stored as a
                    // change.
                    val latLng = if (isEditing) {
                        iMap.cameraPosition.target
                    } else {
                        wifiInfo?.latLng
                    }
                    activity.finishWithLocation(
                        latLng
                    )
                }
            } else {
                ensureLocationThen { granted ->
                    if (granted) {
                        act.showToast(R.string.error_device_location)
                    }
                }
            }
        }

        // Both views must be laid out before their screen positions and widths mean anything, so
        // the work is nested inside two one-time layout callbacks.
        binding.layoutAppBubble.onGlobalLayoutOnce {
            if (isDetached) {
                return@onGlobalLayoutOnce
            }
            binding.ivWifiLocationTip.onGlobalLayoutOnce {
                if (isDetached) {
                    return@onGlobalLayoutOnce
                }

                // Point the bubble's arrow at the centre of the tip icon
                val pointInit = binding.ivWifiLocationTip.getScreenLocation()
                val pointAnchor = binding.layoutAppBubble.getScreenLocation()
                // The offset is the tip icon's centre minus the bubble's centre, in screen
                // coordinates. Example: bubble width 200 at x 40 and icon width 24 at x 260 give
                // -(100 + 40) + 260 + 12 = 132.
                binding.layoutAppBubble.setOffsetOfCenter(

                    -(binding.layoutAppBubble.width / 2f + pointAnchor.x) + pointInit.x
                            + binding.ivWifiLocationTip.width / 2f
                )
            }
        }

        // Any touch on this view hides the bubble.
        binding.vTouch.setOnTouchListener(::hideBubbleOnTouch)
        binding.ivWifiLocationTip.onClick {
            binding.layoutAppBubble.visibility =
                if (binding.layoutAppBubble.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }

        binding.ivIconPosition.onClick {
            if (mapLoaded.not()) {
                return@onClick
            }
            ensureLocationThen { granted ->
                if (granted) {
                    applyLastDeviceLocation()
                }

            }

        }

        // Each step zooms by one level over 200 ms from the current zoom; taps before the map has
        // loaded are ignored.
        binding.vMapZoom.onScaleUpListener = setOnScaleUpListener@{
            if (mapLoaded.not()) {
                return@setOnScaleUpListener
            }
            val cameraPosition = iMap.cameraPosition
            iMap.animateCamera(
                CameraUpdateFactory.zoomTo(
                    cameraPosition.zoom + 1,
                ),
                200L
            )
        }
        binding.vMapZoom.onScaleDownListener = setOnScaleDownListener@{
            if (mapLoaded.not()) {
                return@setOnScaleDownListener
            }
            val cameraPosition = iMap.cameraPosition
            iMap.animateCamera(
                CameraUpdateFactory.zoomTo(
                    cameraPosition.zoom - 1,
                ),
                200L
            )
        }

        // Without an SSID the formatted MAC is shown in italics to set it apart from a real
        // network name; with neither, the text is empty.
        val ssid = wifiInfo?.ssid ?: ""
        if (ssid.isEmpty()) {
            binding.tvWifiName.text = wifiInfo?.mac?.let { formatMacByText(it) } ?: ""
            binding.tvWifiName.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
        } else {
            binding.tvWifiName.text = ssid
        }
    }

    /**
     * Returning false leaves the event unconsumed, so normal handling of the touch goes on after
     * the bubble is hidden.
     */
    private fun hideBubbleOnTouch(view: View, event: MotionEvent): Boolean {
        binding.layoutAppBubble.visibility = View.INVISIBLE

        return false
    }

    /**
     * Returning true consumes every touch on the grey mask, so gestures stop there while it is
     * shown.
     */
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * The result flag only records whether a location was cached. A cached but invalid location
     * still counts as success: no toast appears, and moveCameraTo just shows the grey mask.
     */
    private fun applyLastDeviceLocation() {
        var result = false
        AppLocationHolder.currentLocation?.also {
            result = true
            moveCameraTo(it.latLng)
        }
        AppLog.debugWithTag(LOG_TAG, "AppLocationHolder.lastDeviceLocation = ${AppLocationHolder.currentLocation} success = $result")

        if (!result) {
            act.showToast(R.string.error_device_location)
        }
    }

    override fun onMapReady() {
        super.onMapReady()

        updateMapStyle()

        // Applies any position found before the map existed; a null or invalid one leaves the grey
        // mask visible.
        moveCameraTo(pendingLatLng)

        // Idle starts a lookup and move cancels it, so only positions the camera rests on are
        // resolved.
        iMap.addCameraIdleListener(object : IOnCameraIdleListener {
            override fun onCameraIdle() {
                startHandleAddress()
            }
        })

        iMap.addCameraMoveListener(object : IOnCameraMoveListener {
            override fun onCameraMove() {
                cancelHandleAddress()
            }
        })
    }

    private fun updateMapStyle() {
        if (mapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
    }

    private fun moveCameraTo(latLng: ILatLng?) {

        // Any null or invalid position shows the mask and stops here. A valid one hides the mask
        // even before the map exists; onMapReady then moves the camera.
        if (latLng?.isValid() == true) {
            binding.mapGreyView.visibility = View.GONE
        } else {
            binding.mapGreyView.visibility = View.VISIBLE
            return
        }

        if (mapCreated) {
            // Removes the grey foreground set in initView, so the map is only revealed once it has
            // a real position.
            binding.fragmentGoogleMap.foreground = null
            // Zoom in only on the first move, keep the user's zoom afterwards
            val zoom = if (cameraCentered)
                null
            else
                19f

            val update = CameraUpdateFactory.newLatLngZoom(
                latLng, zoom
            )

            // The first placement jumps without animation and marks the camera as centred; later
            // moves animate over 300 ms and keep the current zoom.
            if (cameraCentered) {
                iMap.animateCamera(update, 300L)
            } else {
                iMap.moveCamera(
                    update
                )

                cameraCentered = true
            }
        }
    }


    private fun startHandleAddress() {

        cancelHandleAddress()

        AppLog.debugWithTag(LOG_TAG, "startHandleAddress")

        addressJob = lifecycleScope.launch {

            // Before the first centring the camera shows no meaningful place, so the text is
            // cleared instead of resolved.
            if (cameraCentered.not()) {
                binding.tvWifiLocationInformation.text = ""
                return@launch
            }

            if (iMap.isReady().not()) {
                return@launch
            }
            // Acts as a debounce: a camera move within these 500 ms cancels the job before the
            // lookup starts.
            delay(500)
            val latLng = iMap.cameraPosition.target
            val result: AddressResult? = try {
                withTimeout(10000) {
                    iMapHolder.getAddress(this@WifiChooseLocationFragment.requireContext(), latLng, getCurrentLanguage().languageTag)
                }
            } catch (e: Throwable) {
                AppLog.getStackTraceString2(e)
                // Cancellation from a camera move or teardown returns without touching the text. A
                // timeout after 10 s, or any other error, falls through to null, and the formatted
                // coordinates are shown instead.
                if (e is CancellationException && e !is TimeoutCancellationException) {
                    AppLog.debugWithTag(LOG_TAG, "cancelJob")
                    return@launch
                }
                null
            }
            AppLog.debugWithTag(LOG_TAG, "address = $result")
            binding.tvWifiLocationInformation.text = result?.toDisplayText() ?: latLng.formatLatLng()


        }
    }


    override fun showLocationPermissionDialog() {
        PermissionDialog.createLocationDialog(act).show(childFragmentManager, "LocationPermissionDialog")
    }

    override fun onDestroy2() {
        super.onDestroy2()
        // Stops any lookup still running so it cannot write to the views after destruction.
        cancelHandleAddress()
    }

    override fun showUserLocation(lng: ILatLng, options: UserLocateOptions) {
        super.showUserLocation(lng, options)
    }

    override fun hideLocationPermissionDialog() {
        super.hideLocationPermissionDialog()
    }

    override fun showDeviceLocation(location: DeviceLocation) {
        super.showDeviceLocation(location)
        // A device location is adopted only while no valid target exists, so it never overrides
        // the position derived from the Wi-Fi data.
        if (pendingLatLng == null || pendingLatLng?.isValid() != true){
            pendingLatLng = location.latLng
            moveCameraTo(pendingLatLng)
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val wifiInfo = wifiInfo
        // The screen cannot work without the network, so the host activity is closed.
        if (wifiInfo == null) {
            act.finish()
            return
        }

        pendingLatLng = ChooseWiFiLocationHelper.locate(
            userRecord,
            arguments?.getLong(ARG_PID, -1L) ?: -1L,
            wifiInfo
        )

        // Grey cover over the map until moveCameraTo first gets a valid position with the map
        // created.
        binding.fragmentGoogleMap.foreground =
            ColorDrawable(getColor2(R.color.colorGreyD6))

        mixMapHelper.resetToFirstMapValue()
        initView()

        // Falls back to the cached device location only when the helper found no position, and
        // only on the already-permitted path.
        if (pendingLatLng == null){
            ensureLocationThen { granted ->
                if (granted) {
                    applyLastDeviceLocation()
                }
            }
        }

        dispatchInit(true)

    }

    /**
     * Location updates stop while paused, and onResume asks the presenter for the device location
     * again each time the screen returns.
     */
    override fun onPause() {
        presenter.stopRequestLocationUpdate()
        super.onPause()
    }

    override fun onResume() {
        presenter.loadDeviceLocation()
        super.onResume()
    }

    override fun showNoLocation() {
        super.showNoLocation()
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.mapGreyView.setBackgroundColor(darkUtils.getMapMaskColor())
        // Views built from the layout already carry the initial theme, so only later theme changes
        // reapply it to the buttons and the map style; the mask colour, card tint and text colours
        // are set on every call.
        if (!isInit) {
            binding.vMapZoom.applyTheme(isInit)
            binding.ivIconMap.applyTheme(isInit)
            binding.ivIconPosition.applyTheme(isInit)
            updateMapStyle()
        }
        binding.cvLocationInformation.setBackgroundTint(darkUtils.getCardColor())
        binding.tvMoveWifiToCorrect.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvHideMoveWifiToCorrect.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun onCleanup() {
        presenter.dispose()
        super.onCleanup()
    }

    // Edited when the map centre is at least one metre away from the Wi-Fi's saved position
    override val isEditing: Boolean get() {
        val currentCenter = iMap.cameraPosition.target
        val compare = wifiInfo?.latLng ?: ILatLng.ZERO

        // The logged value measures against ILatLng.ZERO when no saved position exists; the
        // returned value does not use that fallback.
        AppLog.debugWithTag(LOG_TAG, "distance = ${currentCenter.distance(compare) * 1000}")

        val wifiInfo = wifiInfo?.latLng

        // The distance is multiplied by 1000 before comparing with 1.0. Example: 0.0008 × 1000 =
        // 0.8, which is below 1.0, so the view is not editing.
        val distance = (wifiInfo?.distance(iMap.cameraPosition.target) ?: 0.0) * 1000


        // With no saved position, any centre counts as an edit. The negated comparison also counts
        // a NaN distance as an edit, since NaN < 1.0 is false.
        return wifiInfo == null || !(distance < 1.0)
    }
}
