/*
 * A map screen for creating or editing a safe zone: the user names it, picks one of eight type
 * icons, and places and sizes a circle overlay (vSafeZoneTouch), then saving sends an add or an
 * update through injected presenters. The screen is in edit mode when the hosting activity, as a
 * SafeZoneRecordProvider, supplies an existing record; otherwise it starts a new zone at the
 * device location. The overlay stays hidden until both zoneReady (set after a delayed camera
 * placement) and the map's loaded state are true, and then a covering view fades out. Presenter
 * callbacks close the activity with a result, and onDestroyView disposes timers, dialogs, the
 * animator and all four presenters.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import com.rallavex.base.ext.applySchedulers
import com.rallavex.base.ext.toPointF
import com.rallavex.base.ext.onClick
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMarker
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.toScreenPoint
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.SizeFilterWithTextAndLetter
import com.rallavex.pawfit.common.base.IMapFragment
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.filePath
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.useMetricRadius
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.contract.SafeZoneAddContract
import com.rallavex.pawfit.mvp.contract.SafeZoneUpdateContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneToggleContract
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.callback.HaveEditListener
import com.rallavex.pawfit.mvp.ui.callback.OnSaveClickListener
import com.rallavex.pawfit.mvp.ui.callback.SafeZoneRecordProvider
import com.rallavex.pawfit.mvp.ui.dialog.DeleteSafetyZoneWarningDialog
import com.rallavex.pawfit.mvp.ui.dialog.FailToDeletePetsDialog
import com.rallavex.pawfit.mvp.ui.holder.UserCardView
import com.rallavex.pawfit.mvp.ui.view.BottomItemDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.OnZoomLevelChangeListener
import com.rallavex.pawfit.mvp.ui.view.SafeZoneTypeIconView
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import com.rallavex.pawfit.databinding.FragmentSafeZoneBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SafeZoneFragment : IMapFragment(), SafeZoneAddContract.IView, HaveEditListener,
    OnSaveClickListener, SafeZoneUpdateContract.IView, SafetyZoneToggleContract.IView,
    SafetyZoneDeleteContract.IView {
    /**
     * Binds requireView() again on every access, so it must only be read while the view exists;
     * the delayed callbacks below depend on onDestroyView disposing them first.
     */
    private val binding: FragmentSafeZoneBinding
        get() = FragmentSafeZoneBinding.bind(requireView())

    override val containerId: Int = cn.rallavex.pawfit.R.id.fragment_google_map

    override fun getLayoutId(): Int =
        R.layout.fragment_safe_zone

    /**
     * Set to true by name edits, type taps, overlay drags and the position button; it is the value
     * reported by hasUnsavedEdits.
     */
    private var editing = false
    /**
     * Set to true only when a delayed camera placement finishes; it and mapLoaded both gate
     * showTouchViewIfReady.
     */
    private var zoneReady = false

    /**
     * Filled in initRecord from the activity; null means a new zone, and saveSafeZone picks add or
     * update from it.
     */
    private var safeZoneRecord: SafeZoneRecord? = null

    private var animator: ValueAnimator? = null

    /**
     * Index 0..7 of the checked type icon, or -1 before the first selection; saveSafeZone does
     * nothing while it is -1.
     */
    private var selectedType = -1

    private val iconSize = 16f.appDpToPx()
    private val dialogView: ILoadingDialogView by lazy {
        LoadingDialogView(getBaseActivity())
    }
    private val user by lazy { AppUser.getCurrentUser() }
    /**
     * Collects every loading dialog shown through showLoadingDialog so onDestroyView can dismiss
     * whatever is still open.
     */
    private val dialogCompose = DialogCompose()
    /**
     * Ensures the delayed placement of a new zone at the device location happens at most once,
     * even though onMapCreated can call setDeviceLocation twice.
     */
    private var pendingInitialMove = true
    private val subscriptioner: ISubscriptioner = Subscriptioner()
    /**
     * Bound to the map in onMapCreated, given the device location by setDeviceLocation, and
     * unbound in onDestroyView.
     */
    private val userCardView = UserCardView(false)
    /**
     * Computed on first read, so it must not be read before initRecord assigns safeZoneRecord; an
     * earlier read would fix it at true.
     */
    private val isNew: Boolean by lazy {
        safeZoneRecord == null
    }
    /**
     * Bundle.getLong returns 0 for a missing key, so when newInstance got no pid this is 0 rather
     * than null, as long as arguments is set.
     */
    private val pid by lazy {
        arguments?.getLong(ARG_PID)
    }
    private val pet by lazy {
        pid?.let {
            user.getPetsById(it)
        }
    }

    /**
     * Each presenter is built by Koin with this fragment as its view and is disposed in
     * onDestroyView.
     */
    private val safeZoneAddPresenter: SafeZoneAddContract.Presenter by inject {
        parametersOf(this)
    }
    private val safetyZoneTogglePresenter: SafetyZoneToggleContract.Presenter by inject {
        parametersOf(this)
    }
    private val safetyZoneDeletePresenter: SafetyZoneDeleteContract.Presenter by inject {
        parametersOf(this)
    }
    private val safeZoneUpdatePresenter: SafeZoneUpdateContract.Presenter by inject {
        parametersOf(this)
    }

    /**
     * Maps a type index to its icon view; any index outside 0..7, including the initial -1, gives
     * null, which selectTypeAt relies on when nothing is checked yet.
     */
    private fun getTypeIconView(selection: Int): SafeZoneTypeIconView? {
        return when (selection) {
            0 -> binding.ivSafeHome
            1 -> binding.ivSafePet
            2 -> binding.ivSafeFriend
            3 -> binding.ivSafePag
            4 -> binding.ivSafeForest
            5 -> binding.ivSafeCoffee
            6 -> binding.ivSafeShopping
            7 -> binding.ivSafeVacation
            else -> null
        }
    }

    /**
     * For an existing zone, fits the camera to the circle and, after 500 ms, places the overlay at
     * the zone's pixel center with its pixel radius; for a new zone it does nothing.
     */
    @SuppressLint("CheckResult")
    private fun initDataAfterMapReadyIfExists() {
        val w = safeZoneRecord
        if (w != null) {
            val lngLatLng = ILatLng(w.latitude, w.longitude)
            val radius = if (useMetricRadius()) {
                w.radius
            } else {
                // In non-metric mode the shown radius is floored at 202: a stored 150 becomes 202,
                // while 300 stays 300.
                Math.max(w.radius, 202.0)
            }

            if (lngLatLng.isValid()) {
                // Padding for the bounds fit, in pixels: on a 1080 px wide device it is 1080 *
                // 0.382 / 2, about 206.
                val mapRadius = getBaseActivity().deviceWidth * 0.38200003f / 2
                val screenWidth = getBaseActivity().resources.displayMetrics.widthPixels
                val screenHeight = getBaseActivity().resources.displayMetrics.heightPixels
                getMap().moveCamera(
                    CameraUpdateFactory.newLatLngBoundsSized(
                        getMap().getBoundsAround(
                            lngLatLng, radius
                        ), screenWidth, screenHeight, mapRadius.toInt()
                    )
                )

                // The projection is read only after this delay, so the pixel center and radius
                // match the camera set above. zoneReady is set here for existing zones.
                val disposable = Observable.just(0).delay(500, TimeUnit.MILLISECONDS).applySchedulers()
                    .subscribe({
                        zoneReady = true
                        showTouchViewIfReady()
                        // The pixel radius is the x distance from the center to a point radius
                        // meters due east (heading 90); for example, screen x 540 and 740 give a
                        // radius of 200 px.
                        val rightLatLng = ISphericalUtil.computeOffset(lngLatLng, radius, 90.0)
                        val p1 = lngLatLng.toScreenPoint(getMap())
                        val p2 = rightLatLng.toScreenPoint(getMap())
                        binding.vSafeZoneTouch.center.set(p1)
                        binding.vSafeZoneTouch.radius = p2.x - p1.x

                        // Any later camera movement switches the overlay to mapMode, as the zoom
                        // and position buttons also do.
                        getMap().addCameraMoveStartListener(object : IOnCameraMoveStartListener {
                            override fun onCameraMoveStart() {
                                binding.vSafeZoneTouch.mapMode = true
                            }
                        })
                    })
                subscriptioner.add(disposable)
            }

            // The warning is shown even when the coordinates are invalid and the camera was not
            // moved.
            val warning = binding.vSafeZoneTouch.getWarning()
            if (!warning.isNullOrEmpty()) {
                showInfo(warning)
            }
        }
    }

    /**
     * Runs after initSafeZone, so the record's icon replaces the default type 0; the name is set
     * before the text listener exists, so it does not mark the screen as edited.
     */
    private fun initRecordData() {
        val w = safeZoneRecord
        if (w != null) {
            binding.etContentZone.setText(w.name)
            binding.etContentZone.moveCursorToEnd()
            selectTypeAt(w.icon)
        }
    }

    /**
     * The zoom and zone buttons ignore taps until mapReady; the device-location button has no such
     * check.
     */
    private fun initFunctionButton() {
        // Each tap changes the zoom by one level over 200 ms; onMapCreated caps the zoom at 19.
        binding.ivGoogleMapScaleUp.onClick {
            if (!mapReady) {
                return@onClick
            }
            binding.vSafeZoneTouch.mapMode = true
            val cameraPosition = getMap().cameraPosition
            getMap().animateCamera(CameraUpdateFactory.zoomTo(cameraPosition.zoom + 1), 200)
        }
        binding.ivGoogleMapScaleDown.onClick {
            if (!mapReady) {
                return@onClick
            }
            binding.vSafeZoneTouch.mapMode = true
            val cameraPosition = getMap().cameraPosition
            getMap().animateCamera(CameraUpdateFactory.zoomTo(cameraPosition.zoom - 1), 200)
        }
        binding.ivIconPosition.onClick {
            binding.vSafeZoneTouch.mapMode = true
            setEditing(true)
            recordPoint("clk_safety_zone_user_pos")
            val latlng = AppLocationHolder.bestLatLng
            // Without a known location only a toast is shown, but the screen is already marked as
            // edited.
            latlng?.let { setDeviceLocation(it, true) } ?: let {
                getBaseActivity().showToastRes(R.string.error_device_location)
            }

        }
        // Frames the overlay's current circle using the same bounds fit and padding as the initial
        // placement, animated over 400 ms.
        binding.ivZonePosition.onClick {
            if (!mapReady) {
                return@onClick
            }
            recordPoint("clk_safety_zone_zone_pos")
            binding.vSafeZoneTouch.mapMode = true
            val latlng = binding.vSafeZoneTouch.centerLatLng
            if (latlng != null) {
                val mapRadius = getBaseActivity().deviceWidth * 0.38200003f / 2
                val screenWidth = getBaseActivity().resources.displayMetrics.widthPixels
                val screenHeight = getBaseActivity().resources.displayMetrics.heightPixels
                getMap().animateCamera(
                    CameraUpdateFactory.newLatLngBoundsSized(
                        getMap().getBoundsAround(
                            latlng, binding.vSafeZoneTouch.getRealDistanceByM()
                        ), screenWidth, screenHeight, mapRadius.toInt()
                    ), 400
                )
            }
        }
    }

    private fun initRecord() {
        val allowedChars: CharArray = (0..255).map { o -> o.toChar() }.toCharArray()
        val legalMap = String(allowedChars)

        // Limits the zone name through SizeFilterWithTextAndLetter with a size of 20.
        binding.etContentZone.filters = arrayOf(SizeFilterWithTextAndLetter(20))

        // Must run before isNew is first read, because isNew is fixed from this value on that
        // read.
        safeZoneRecord = (getBaseActivity() as? SafeZoneRecordProvider)?.getSafeZoneRecord()

        // A new zone gets a default name numbered one past the user's current safe zone count,
        // e.g. "... 4" when three exist.
        if (isNew) {
            binding.etContentZone.setText(
                String.format(
                    getString2(R.string.default_safe_zone_name),
                    user.safeZoneRecords.size + 1
                )
            )
            binding.etContentZone.moveCursorToEnd()
        }
        // Delete is offered only when editing an existing record.
        binding.tvDelete.isVisible = !isNew
        binding.tvDelete.onClick {
            safeZoneRecord?.let {
                showDeleteItemDialog(it)
            }
        }
    }

    private fun initSafeZone() {
        // Starting radius in pixels: on a 1080 px wide device, 1080 * 0.618 / 2, about 334.
        binding.vSafeZoneTouch.radius = getBaseActivity().deviceWidth * 0.618f / 2

        // Any type tap marks the screen edited and moves the check to that icon.
        for (b in 0..7) {
            val view = getTypeIconView(b)
            view?.onClick {
                setEditing(true)
                selectTypeAt(b)
            }
        }
        // Hidden until both zoneReady and the map's loaded state are true (see
        // showTouchViewIfReady).
        binding.vSafeZoneTouch.isVisible = false
        // A non-empty message from the overlay when a change finishes is shown in the info view
        // for 5 seconds.
        binding.vSafeZoneTouch.onChangeFinishListener = { s ->
            if (!s.isNullOrEmpty()) {
                showInfo(s)
            }
        }
        // The first drag marks the screen edited and hides any message still shown.
        binding.vSafeZoneTouch.onChangeStartListener = {
            setEditing(true)
            binding.fivInfo.hideAnimating()
        }
        // Type 0 is selected by default; for an existing zone, initRecordData replaces it
        // afterwards.
        selectTypeAt(0)
    }

    /**
     * Chooses between two confirmations before deleting, based on which pets have this zone's sid
     * in their safeZones.
     */
    private fun showDeleteItemDialog(c: SafeZoneRecord) {
        val currentPet = pet
        val userRecord = user
        val inList = userRecord.pets.filter {
            it.safeZones.contains(c.sid)
        }
        // The pet warning dialog is used when the zone is linked to more than one pet, or to one
        // pet that is not the current pet (or there is no current pet); with no linked pets, or
        // only the current one, a plain delete/cancel sheet is shown instead.
        if (inList.isNotEmpty() && (inList.size != 1 || currentPet == null || !inList.any { it.pid == currentPet.pid })) {
            val dialog = DeleteSafetyZoneWarningDialog.newInstance()
            dialog.setPets(inList)
            dialog.onConfirm = {
                safetyZoneDeletePresenter.deleteSafetyZone(c)
            }
            dialog.showDialog(childFragmentManager)
        } else {
            val dialog = BottomItemDialog(
                getString2(R.string.delete_safety_zone_warning),
                listOf(
                    getString2(R.string.Delete),
                    getString2(R.string.choice_cancel)
                )
            )
            // Index 0 is the Delete item; the cancel item does nothing.
            dialog.setItemListener { index, item ->
                if (index == 0) {
                    safetyZoneDeletePresenter.deleteSafetyZone(c)
                }
            }
            dialog.showDialog(dialog.createDialog(getBaseActivity()))
        }
    }

    /**
     * 显示
     */
    private fun showInfo(warning: String) {

        binding.fivInfo.showMessage(warning, 5000)
    }

    /**
     * 显示控件
     */
    private fun showTouchViewIfReady() {
        // Called from both the map-loaded callback and the delayed placement, so whichever
        // finishes second reveals the overlay.
        if (zoneReady && mapLoaded) {
            binding.vSafeZoneTouch.isVisible = true
            startFadeAnimation()
        }
    }

    private fun startFadeAnimation() {
        // Fades the binding.viewTouch overlay from opaque to clear over 500 ms. At the end it drops its
        // background and hides it.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener {
                val progress = it.animatedValue as Float
                binding.viewTouch.alpha = 1 - progress
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    binding.viewTouch.let {
                        it.background = null
                        it.isVisible = false
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
            })
            start()
        }


    }

    /**
     * Does nothing when the same type is chosen again; otherwise it unchecks the old icon and
     * copies the new icon's color and drawable onto the overlay.
     */
    private fun selectTypeAt(selection: Int) {
        if (selectedType != selection) {
            getTypeIconView(selectedType)?.setIsCheck(false)
            val icon = getTypeIconView(selection)
            icon?.let {
                it.setIsCheck(true)
                binding.vSafeZoneTouch.color = it.color
                icon.drawableIcon?.let { drawable -> binding.vSafeZoneTouch.setIconDrawable(drawable) }
                binding.vSafeZoneTouch.invalidate()
            }
            // Stored even when the index has no icon view, in which case the overlay keeps its
            // previous look.
            selectedType = selection
        }
    }

    /**
     * Builds a request from the overlay's real center and radius in meters, the trimmed name and
     * the selected type; status is 1 and type 0 in every request built here.
     */
    private fun saveSafeZone() {
        // Returns without feedback while no type is selected; a blank name shows a localized toast
        // instead.
        if (selectedType == -1) {
            return
        }
        if (binding.etContentZone.text.isNullOrBlank()) {
            getBaseActivity().showToastText(currentLanguage.bindText("TYPE_NOT_BE_EMPTY", getString2(R.string.name)))
            return
        }
        val request = SafeZoneRequest()
        binding.vSafeZoneTouch.let {
            val latLng = it.getRealLatlng()
            if (latLng != null) {
                request.setLongitude(latLng.longitude)
                request.setLatitude(latLng.latitude)
                request.setRadius(it.getRealDistanceByM())
                request.setName(binding.etContentZone.text?.trim()?.toString() ?: "")
                request.setStatus(1)
                request.setType(0)
                request.setIcon(selectedType)
            }
        }

        val w = safeZoneRecord
        if (w == null) {
            request.setNew(true)
            safeZoneAddPresenter.addSafeZone(request)
        } else {
            // An update sends only the map returned by request.diff for the existing record,
            // copied into a HashMap.
            safeZoneUpdatePresenter.updateSafeZone(w, HashMap(request.diff(w)))
        }
    }

    /**
     * Used after adding a zone, whether or not enabling it for the pet succeeded.
     */
    private fun finishWithResult() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Only a SafeZoneActivity host gets the result set and is finished; any other host stays open.
     */
    override fun showDeleteZoneSuccess(sid: Long) {
        (getBaseActivity() as? SafeZoneActivity)?.let {
            it.setResultSafeZone()
            it.finish()
        }
    }

    /**
     * Always moves the user marker; only for a new zone, the first time isMove is true, does it
     * also place the overlay.
     */
    fun setDeviceLocation(latLng: ILatLng, isMove: Boolean) {
        userCardView.locateInMap(latLng, isMove)

        // Places the zone at the device location once, after the camera has moved
        if (isMove && safeZoneRecord == null && pendingInitialMove) {
            // The 900 ms delay lets the camera move finish before the location is projected to a
            // screen point; the empty error handler swallows failures of this timer.
            val disposable = Observable.just(0).delay(900, TimeUnit.MILLISECONDS).applySchedulers().subscribe({
                zoneReady = true
                showTouchViewIfReady()
                val touchPoint = binding.vSafeZoneTouch
                val center = getMap().projection.toScreenLocation2(latLng).toPointF()
                touchPoint.center.set(center)
                touchPoint.invalidate()
            }, {

            })

            subscriptioner.add(disposable)
            // Cleared right after scheduling, so later calls only move the user marker.
            pendingInitialMove = false
        }
    }

    fun setEditing(isEditing: Boolean) {
        editing = isEditing
    }

    /**
     * Reports the editing flag, which nothing in this class resets once set.
     */
    override fun hasUnsavedEdits(): Boolean {
        return editing
    }

    /**
     * initRecord runs before super.initView, so the record and isNew are known before the map
     * callbacks that read them.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        zoneReady = false
        initRecord()
        super.initView(view, savedInstanceState)
        initSafeZone()
        initFunctionButton()
        initRecordData()

        // Registered last, so the names set by initRecord and initRecordData do not count as
        // edits.
        binding.etContentZone.addTextChangedCallback { _, _, _, _ ->
            setEditing(true)
        }
    }

    /**
     * Save is ignored until the overlay is visible, which guarantees it has been placed on the
     * map.
     */
    override fun onSaveClick() {
        val visible = binding.vSafeZoneTouch.isVisible
        if (visible) {
            recordPoint("clk_safety_zone_user_save")
            saveSafeZone()
        }
    }

    /**
     * Puts the new record in app.shareBox under "SAFE_ZONE_NEW_RECORD"; with a current pet the
     * screen closes only after the toggle callback, otherwise it closes now.
     */
    override fun showAddedSafeZone(record: SafeZoneRecord) {
        app.shareBox.put("SAFE_ZONE_NEW_RECORD", record)
        val currentPet = pet
        if (currentPet != null) {
            safetyZoneTogglePresenter.enableSafetyZoneForPet(currentPet, record)
        } else {
            dismissLoadingDialog()
            finishWithResult()
        }
    }

    /**
     * Closes with RESULT_OK; the toggle error path below does the same, so a failed enable still
     * finishes the screen.
     */
    override fun showToggleSuccess(isOpen: Boolean, sid: Long) {
        dismissLoadingDialog()
        finishWithResult()
    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        showTouchViewIfReady()
    }

    /**
     * Both loading-dialog overrides keep dialogCompose in step with the dialogs the loading view
     * shows and hides.
     */
    override fun hideLoadingDialog(): Dialog? {
        return dialogView.hideLoadingDialog().apply {
            dialogCompose.removeDialog(this)
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return dialogView.showLoadingDialog(title, msg).apply {
            dialogCompose.addDialog(this)
        }
    }

    /**
     * Only add and update failures with a message show a toast; other tags are ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            // 添加安全区域失败
            "AddSafeZoneFail" -> {
                msg?.let { getBaseActivity().showToastText(it) }
            }

            "SafeZoneUpdateFail" -> {
                msg?.let { getBaseActivity().showToastText(it) }
            }
        }
    }

    override fun showSuccess(tag: String, msg: String?) {

    }

    override fun showToggleError(isOpen: Boolean, sid: Long, err: String?) {
        dismissLoadingDialog()
        finishWithResult()
    }

    /**
     * Disposing the subscriptions first stops delayed callbacks from reading binding after the
     * view is gone; the animator is cancelled for the same reason.
     */
    override fun onDestroyView() {
        subscriptioner.dispose()
        animator?.cancel()
        dialogCompose.dismissAll()
        userCardView.unbindMap()
        safeZoneAddPresenter.dispose()
        safetyZoneDeletePresenter.dispose()
        safetyZoneTogglePresenter.dispose()
        safeZoneUpdatePresenter.dispose()
        super.onDestroyView()
    }

    /**
     * Sets up the map, then places either the device location (new zone) or the stored circle
     * (existing zone).
     */
    override fun onMapCreated() {
        super.onMapCreated()
        getMap().getUiSettings().isTiltGesturesEnabled = false
        binding.vSafeZoneTouch.iMap = getMap()
        getMap().setMaxZoomLevel(19f)
        userCardView.bindMap(getMap())
        // Moves only the marker; the isMove call below also places a new zone.
        AppLocationHolder.bestLatLng?.let {
            setDeviceLocation(it, false)
        }
        lastScaleLevel = getMap().cameraPosition.zoom
        // Each camera movement redraws the overlay so it follows the map.
        getMap().addCameraMoveListener(object : OnZoomLevelChangeListener(getMap()) {

            override fun onCameraMove() {
                binding.vSafeZoneTouch.invalidate()
            }

            override fun onZoomLevelChange(zoomLevel: Float) {

            }
        })

        // Returning true reports every marker click as handled.
        getMap().setOnMarkerClickListener(object : IOnMarkerClickListener {
            override fun onMarkerClick(marker: IMarker?): Boolean {
                return true
            }

        })

        if (isNew) {
            AppLocationHolder.bestLatLng?.let {
                setDeviceLocation(it, isNew)
            }

        }
        // Returns at once for a new zone, since safeZoneRecord is null.
        initDataAfterMapReadyIfExists()
        binding.scaleView.isVisible = true
    }

    override fun showUpdateFail(record: SafeZoneRecord, values: HashMap<String, Any>) {

    }

    /**
     * Ignored if the fragment is no longer attached; otherwise deletes the file at the record's
     * filePath if present, then reports an update and finishes a SafeZoneActivity host.
     */
    override fun showUpdateSuccess(record: SafeZoneRecord, values: HashMap<String, Any>) {
        if (!isAdded) return
        val file = File(record.filePath)
        if (file.exists()) {
            file.delete()
        }
        (getBaseActivity() as? SafeZoneActivity)?.let {
            it.setResultWithUpdate(true)
            it.finish()

        }
    }

    /**
     * Reports no update and lists the pets for which deletion failed; the screen stays open.
     */
    override fun showDeleteZoneFailPets(sid: Long, failPets: List<PetRecord>) {
        (getBaseActivity() as? SafeZoneActivity)?.let {
            it.setResultWithUpdate(false)

        }
        val dialog = FailToDeletePetsDialog.newInstance()
        dialog.setPets(failPets)
        dialog.showDialog(childFragmentManager)

    }

    /**
     * Shows the error text if there is one and reports no update, without closing the screen.
     */
    override fun showDeleteZoneError(sid: Long, err: String?) {
        err?.let {
            getBaseActivity().showToastText(it)
        }
        (getBaseActivity() as? SafeZoneActivity)?.let {
            it.setResultWithUpdate(false)

        }
    }

    /**
     * Assigned in onMapCreated; reading it earlier throws, as Delegates.notNull requires.
     */
    private var lastScaleLevel: Float by Delegates.notNull()

    companion object {

        // Key under which newInstance stores the pet id read by pid.
        const val ARG_PID = "Pid"

        @JvmStatic
        fun newInstance(pid: Long? = null): SafeZoneFragment {
            val fragment = SafeZoneFragment()
            val arg = Bundle()
            pid?.let {
                arg.putLong(ARG_PID, it)
            }
            fragment.arguments = arg
            return fragment
        }
    }

}
