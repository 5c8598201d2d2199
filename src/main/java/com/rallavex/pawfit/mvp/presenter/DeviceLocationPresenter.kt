/*
 * Runs location permission prompts, one-shot location fixes and continuous location updates for a
 * view, and pushes results to it. Permission flows may show a rationale dialog, then subscribe to
 * a permission Observable on the main thread; each subscription is added to the shared disposables
 * so dispose cancels it. Continuous updates start with loadDeviceLocation, which stores the
 * listener that refreshLocation needs; stopRequestLocationUpdate clears it and the lastRequestTime
 * throttle. Fixes go into AppLocationHolder and the view, while moveToLastLocation reads the
 * repository's lastLocation instead.
 */
package com.rallavex.pawfit.mvp.presenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.ILocationResultListener
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.hasAnyPermission
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.allowPermissionsEachToListAndAnyNeed
import com.rallavex.pawfit.ext.requestPermissionsIfNeeded
import com.rallavex.pawfit.ext.shouldShowFragmentPermissionRationale
import com.rallavex.pawfit.ext.isAnyGpsOn
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.mixmap.LocationRequestListenerWrapper
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.UserLocateOptions
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.rallavex.pawfit.service.HomeWifiService
import com.orhanobut.logger.Logger
import io.reactivex.Observable

/**
 * Presenter，负责定位、权限检查、记录最后定位状态。
 */
class DeviceLocationPresenter @JvmOverloads constructor(
    private val view: DeviceLocationContract.IView,
    private val recordDataRepository: RecordDataRepository,
    private val iLocationRequest: ILocationRequest,
    private val disposables: IDisposables = IDisposablesImpl(),
) : DeviceLocationContract.Presenter, IDisposables by disposables {

    companion object {
        const val TAG = "DeviceLocationPresenter"
    }

    /**
     * Passed with locationPermissionsCopy to every permission request; only the copy is used for
     * the granted check and the rationale check.
     */
    private val locationPermissions = arrayOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    )
    private val locationPermissionsCopy = arrayOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    )
    /**
     * Zero means no throttled refresh has run yet, so the first elapsed-time check always passes.
     * stopRequestLocationUpdate resets it to zero.
     */
    private var lastRequestTime = 0L
    /**
     * Set by loadDeviceLocation and cleared by stopRequestLocationUpdate; refreshLocation uses it
     * only as an on/off flag.
     */
    private var locationResultListener: ILocationResultListener? = null

    override fun hasLocationPermission(): Boolean = hasAnyPermission(*locationPermissionsCopy)

    /**
     * Stops updates before disposing subscriptions, so the listener is cleared and any later
     * refreshLocation call does nothing.
     */
    override fun dispose() {
        stopRequestLocationUpdate()
        disposables.dispose()
    }

    override fun refreshLocation() {
        // Only acts after loadDeviceLocation has registered a listener. stopRequestLocationUpdate
        // clears it, which turns refreshing off.
        if (locationResultListener != null) {
            val hist = System.currentTimeMillis().minus(lastRequestTime)
            // Example with GPS on: if the last refresh was at 10000 and now is 11500, hist is
            // 1500, below 2000, so nothing happens.
            if (hist >= computeUpdateInterval()) {
                lastRequestTime = System.currentTimeMillis()
                // Uses the same all-false options as the throttled move in loadDeviceLocation's
                // listener.
                moveToLastLocation(UserLocateOptions(false, false, false, false))
            }
        }
    }

    override fun showLocation(
        fg: BaseSimpleFragment,
        options: UserLocateOptions,
        checkPermission: Boolean,
    ) {
        AppLog.logD(TAG, "checkPermission = $checkPermission")
        // Skips any prompt in a debug build, when permission is already held, or when the caller
        // turns checking off; in that last case requestLocationOnce only reads the current grant.
        if (isDebugBuild() || hasLocationPermission() || !checkPermission) {
            requestLocationOnce(fg, options, checkPermission)
            return
        }
        //权限申请提示
        if (!fg.shouldShowFragmentPermissionRationale(*locationPermissionsCopy)) {
            if (options.isShowErr() && checkPermission) {
                view.showLocationPermissionDialog()
            }
            return
        }
        var userAllow = false
        // The allow action requests permissions and requests a location only on a true result; a
        // denial ends the flow silently.
        PermissionDialog.createDialog(fg.requireContext(), {
            userAllow = true
            requestPermissionsWithCallback(fg) {
                if (it == true) {
                    requestLocationOnce(fg, options, checkPermission)
                }
            }
        }) {
            if (userAllow) {
                return@createDialog
            }
        }.showDialog(fg.childFragmentManager)
    }

    /**
     * The callback gets false when no rationale may be shown, true on grant after the dialog, and
     * null on denial after the dialog or when the dialog closes without allowing.
     */
    override fun requestLocationPermissions(
        fragment: Fragment,
        showDialogIfPermissionMissingBefore: Boolean,
        gantCallback: (Boolean?) -> Unit
    ) {
        // The rationale dialog is used only when the caller asks for it, the build is not debug
        // and permission is missing.
        if (showDialogIfPermissionMissingBefore && !isDebugBuild() && !hasLocationPermission()) {
            if (!fragment.shouldShowFragmentPermissionRationale(*locationPermissionsCopy)) {
                gantCallback.invoke(false)
                return
            }
            var userAllow = false
            PermissionDialog.createDialog(fragment.requireContext(), {
                userAllow = true
                requestPermissionsWithCallback(fragment) {
                    if (it) {
                        gantCallback.invoke(it)
                    } else {
                        gantCallback.invoke(null)
                    }
                }
            }) {
                // dialog closed without the user allowing
                if (!userAllow) {
                    gantCallback.invoke(null)
                }
            }.showDialog(fragment.childFragmentManager)
        } else {
            // Here the callback gets the raw request result, or false on error, never null.
            requestPermissionsWithCallback(fragment, gantCallback)
        }
    }

    /**
     * Stamps the request time, asks for permissions, and maps any stream error to false; the
     * subscription is added to the disposables.
     */
    private fun requestPermissionsWithCallback(
        fragment: Fragment,
        gantCallback: (Boolean) -> Unit
    ) {
        AppLog.logD(TAG, "checkLocationPermissionsCallback")
        recordDataRepository.lastLocationPermissionRequestTime = System.currentTimeMillis()
        fragment.requestPermissionsIfNeeded(locationPermissions, locationPermissionsCopy)
            .observeOnMainThread()
            .subscribe({
                gantCallback.invoke(it)
            }) {
                gantCallback.invoke(false)
            }.also { add(it) }
    }


    /**
     * Asks at most once per calendar day: if lastPermissionQueryTime falls on today, code runs at
     * once. Its initial value of zero falls in 1970, so the first call always requests.
     */
    override fun checkPetLocationPermissions(fg: Fragment, code: (() -> Unit)?) {
        val lastCheckTime = recordDataRepository.lastPermissionQueryTime
        val today = calendarFromMillis(lastCheckTime).isToday
        if (today) {
            code?.invoke()
            return
        }
        // The day is stored before the request, so a failed or denied request still counts for
        // today.
        recordDataRepository.lastPermissionQueryTime = now().timeInMillis
        recordDataRepository.lastLocationPermissionRequestTime = System.currentTimeMillis()
        fg.requestPermissionsIfNeeded(locationPermissions, locationPermissionsCopy)
            .observeOnMainThread()
            .subscribe({
                // code runs whether or not permission was granted. A denial also shows the
                // location permission dialog.
                if (it) {
                    code?.invoke()
                } else {
                    code?.invoke()
                    view.showLocationPermissionDialog()
                }
            }) {
                // On a stream error code is not invoked, unlike both success branches.
                view.showLocationPermissionDialog()
            }.also { add(it) }
    }

    /**
     * Unlike the fragment flows, this one only toggles the permission dialog and takes no
     * callback.
     */
    override fun checkLocationPermissions(activity: FragmentActivity) {
        AppLog.logD(TAG, "checkLocationPermissions")
        recordDataRepository.lastLocationPermissionRequestTime = System.currentTimeMillis()
        activity
            .allowPermissionsEachToListAndAnyNeed(locationPermissions, locationPermissionsCopy)
            .observeOnMainThread()
            .subscribe({
                if (it) {
                    view.hideLocationPermissionDialog()
                } else {
                    view.showLocationPermissionDialog()
                }
            }) {
                view.showLocationPermissionDialog()
            }.also { add(it) }
    }

    private fun requestLocationOnce(
        fg: BaseSimpleFragment,
        options: UserLocateOptions,
        checkPermission: Boolean
    ) {
        AppLog.logD(TAG, "requestLocationOnce")
        // With checkPermission true the user may be prompted and the time is stamped; otherwise
        // the current grant is wrapped in Observable.just so the same subscriber handles both
        // cases.
        val requestPermissions = if (checkPermission) {
            recordDataRepository.lastLocationPermissionRequestTime = System.currentTimeMillis()
            fg.requestPermissionsIfNeeded(locationPermissions, locationPermissionsCopy)
        } else {
            Observable.just(hasAnyPermission(*locationPermissionsCopy))
        }
        requestPermissions
            .observeOnMainThread()
            .subscribe({
                if (it) {
                    view.hideLocationPermissionDialog()
                    // One-shot request through iLocationRequest; it does not set
                    // locationResultListener, so refreshLocation stays off.
                    iLocationRequest.requestOnce(object : LocationRequestListenerWrapper() {
                        override fun onLocationUpdated(location: DeviceLocation?) {
                            // A null fix shows showNoLocation only when isShowErr is set; in both
                            // cases the view is then moved to the stored last location with the
                            // caller's options.
                            if (location != null) {
                                Logger.d("saveLastDeviceLocation requestLocationOnce update let user card update")
                                saveLastDeviceLocation(location)
                            } else {
                                if (options.isShowErr()) {
                                    view.showNoLocation()
                                }
                            }
                            moveToLastLocation(options)
                        }

                        // Reports AppLocationHolder.currentLocation, not the received location,
                        // and only when both are non-null.
                        override fun onLocationReceived(location: DeviceLocation?) {
                            if (location != null) {
                                val currentLocation =
                                    AppLocationHolder.currentLocation
                                currentLocation?.let {
                                    HomeWifiService.reportLocation(it)
                                }
                            }
                        }
                    })
                } else {
                    // Denial and stream errors show the permission dialog only when both isShowErr
                    // and checkPermission hold.
                    if (options.isShowErr() && checkPermission) {
                        view.showLocationPermissionDialog()
                    }
                }
            }, {
                if (options.isShowErr() && checkPermission) {
                    view.showLocationPermissionDialog()
                }
            })
            .also { add(it) }
    }

    override fun stopRequestLocationUpdate() {
        Logger.d("saveLastDeviceLocation stopRequestLocationUpdate")
        // Resetting to zero makes the next elapsed-time check pass at once.
        lastRequestTime = 0L
        iLocationRequest.stopRequest()
        locationResultListener = null
    }

    /**
     * Updates the holder before the view, so the holder already has the new fix when
     * showDeviceLocation runs.
     */
    private fun saveLastDeviceLocation(deviceLocation: DeviceLocation) {
        Logger.d("saveLastDeviceLocation location update")
        AppLocationHolder.updateLocation(deviceLocation)
        view.showDeviceLocation(deviceLocation)
    }

    /**
     * 请求地图定位
     */
    override fun loadDeviceLocation() {
        Logger.d("saveLastDeviceLocation startRequestLocationUpdate")
        val listener = object : LocationRequestListenerWrapper() {
            /**
             * 设备位置查询
             */
            override fun onLocationUpdated(location: DeviceLocation?) {
                if (location != null) {
                    val lastLocation = AppLocationHolder.currentLocation
                    // startLocate is true when there is no previous location or its latLng is
                    // invalid, forcing a move on this update.
                    var startLocate = lastLocation == null
                    val startLocate1 = lastLocation != null && !lastLocation.latLng.isValid()

                    startLocate = startLocate or startLocate1
                    // Invalid fixes are not saved, but with no valid previous location they still
                    // trigger the move below.
                    if (location.latLng.isValid()) {
                        saveLastDeviceLocation(location)
                    }
                    // Example with GPS off: if the last move was at 0 and this update is at 20000,
                    // 20000 is at least 16000, so the view moves and the time is stamped.
                    if (startLocate || System.currentTimeMillis().minus(lastRequestTime) >= computeUpdateInterval()) {
                        lastRequestTime = System.currentTimeMillis()
                        Logger.d("saveLastDeviceLocation location update let user card update")
                        //切换到最新位置
                        moveToLastLocation(UserLocateOptions(false, false, false, false))
                    }
                } else {
                    Logger.d("saveLastDeviceLocation location null")
                }
            }

            override fun onLocationReceived(location: DeviceLocation?) {
                if (location != null) {
                    val currentLocation = AppLocationHolder.currentLocation
                    currentLocation?.let {
                        HomeWifiService.reportLocation(it)
                    }
                }
            }
        }
        // Stored so refreshLocation can act and stopRequestLocationUpdate can clear it; calling
        // again replaces the stored listener.
        locationResultListener = listener
        iLocationRequest.startRequest(listener)
    }

    /**
     * Reads the repository's lastLocation, not AppLocationHolder; a null or invalid value leaves
     * the view unchanged.
     */
    override fun moveToLastLocation(options: UserLocateOptions) {
        AppLog.log("letViewMoveToLast $options")
        val last = recordDataRepository.lastLocation
        if (last?.isValid() == true) {
            view.showUserLocation(last, options)
        }
    }

    /**
     * 根据硬件情况, 动态调整更新时间
     */
    private fun computeUpdateInterval(): Long {
        // Two seconds when the current user's record reports any GPS on, otherwise sixteen
        // seconds; used by refreshLocation and the update listener.
        return if (getCurrentUser().isAnyGpsOn()) 2000L else 16000L
    }

    private fun getCurrentUser(): UserRecord {
        return AppUser.getInstance()
    }
}
