/*
 * Walks the user through three prerequisites for Wi-Fi scanning in a fixed order: location
 * permission, the system location service, then the Wi-Fi radio. For each unmet one it shows a
 * dialog and suspends until the user answers or comes back from a settings screen. checkWifi is
 * the entry point: it reads the state through getCheckStatus, runs the interactive checkStatus
 * sequence if something is missing, then reads the state again. Settings screens are opened
 * through the activity or fragment attached with setActivity or setFragment. The coroutine resumes
 * when the host forwards onActivityResult or calls invokeBlePermissionCallback, which fire the
 * callback fields that link each launch to its resume.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseActivity
import com.rallavex.pawfit.common.util.LocationChecker
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.ext.hasAllPermissions
import com.rallavex.pawfit.ext.allowPermissionsEachToListAndAnyNeed
import com.rallavex.pawfit.ext.shouldShowFragmentPermissionRationale
import com.rallavex.pawfit.ext.shouldShowPermissionRationale
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * maxRetries limits how many checkWifi calls may show dialogs; any negative value, such as
 * INFINITE_RETRIES, removes the limit because checkWifi only enforces it when maxRetries >= 0.
 */
class CheckWifiHolder(
    /**
     *  是否一直无限检查
     *  @see INFINITE_RETRIES 一直检查
     */
    private val maxRetries: Int,
    val fragmentManager: FragmentManager
) {
    private val app by lazy { App.instance }
    /**
     * Counts the interactive rounds run by checkWifi; reset does not clear it.
     */
    private var checkCount = 0
    /**
     * These three callbacks are set only while a settings screen is open; invoking one resumes the
     * suspended coroutine waiting for that screen.
     */
    private var locationPermissionCallback: (() -> Unit)? = null
    private var blePermissionCallback: (() -> Unit)? = null
    private var wifiCallback: (() -> Unit)? = null
    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null
    /**
     * Prefers the attached activity and falls back to the fragment's context; it is null when
     * neither gives one.
     */
    private val context
        get() = activity as? Context
            ?: fragment?.context

    /**
     * 依次检查定位权限、定位服务(GPS)和WiFi开关，未满足时弹窗引导用户去打开。
     * 返回仍未满足的状态，全部满足时返回 `null`
     */
    private suspend fun checkStatus(): Int? {
        if (!hasLocationPermission()) {
            // The positive listener resumes with true and a dismissal resumes with false, so ok is
            // true only when the user agrees.
            val ok = suspendCancellableCoroutine<Boolean> { continuation ->
                val continuation = ContinuationWrapper(continuation)
                AppInfoDialogFragment.Builder()
                    .setTitleRes(R.string.location_permission)
                    .setContentRes(R.string.content_permission_location_access_for_wifi)
                    .setPositiveRes(R.string.choice_ok)
                    .setPositiveListener {
                        continuation.resume(true)
                    }
                    .setNegativeRes(R.string.choice_cancel)
                    .setDismissListener {
                        continuation.resume(false)
                    }
                    .build2()
                    .showDialog(fragmentManager)
            }
            if (ok) {
                grantLocationPermission()
            }
            // Checked again because the request may be refused; returning here skips the
            // location-service and Wi-Fi steps.
            if (!hasLocationPermission()) {
                return STATUS_PERMISSION_DENIED
            }
        }
        if (!LocationChecker.isLocationEnabled()) {
            // Without a context no dialog is shown, and the check below returns
            // STATUS_LOCATION_OFF unless the service was turned on meanwhile.
            if (context != null) {
                val ok = suspendCancellableCoroutine<Boolean> { continuation ->
                    val continuation = ContinuationWrapper(continuation)
                    AppInfoDialogFragment.Builder()
                        .setTitleRes(R.string.location_settings)
                        .setContentRes(R.string.content_permission_gps_for_wifi)
                        .setPositiveRes(R.string.choice_setting)
                        .setNegativeRes(R.string.choice_cancel)
                        .setPositiveListener {
                            continuation.resume(true)
                        }
                        .setNegativeListener {
                            continuation.resume(false)
                        }
                        .build2()
                        .showDialog(fragmentManager)
                }
                if (ok) {
                    // Suspends until onActivityResult receives REQUEST_LOCATION_PERMISSION. It
                    // resumes at once when the settings intent cannot be resolved or no host is
                    // attached, so the coroutine does not wait for a result that will never
                    // arrive.
                    suspendCancellableCoroutine<Unit> { continuation ->
                        val continuation = ContinuationWrapper(continuation)
                        this.locationPermissionCallback = {
                            continuation.resume(Unit)
                        }
                        val intent = PermissionDialog.createLocationSettingsIntent()
                        val activity = activity
                        val fragment = fragment
                        if (intent.isAvailable && (activity != null || fragment != null)) {
                            if (activity != null) {
                                activity.startActivityForResult(intent, REQUEST_LOCATION_PERMISSION)
                            } else if (fragment != null) {
                                fragment.startActivityForResult(intent, REQUEST_LOCATION_PERMISSION)
                            }
                        } else {
                            continuation.resume(Unit)
                        }
                    }
                    // Cleared after resuming so a later result cannot call a finished
                    // continuation.
                    locationPermissionCallback = null
                }
            }
            if (!LocationChecker.isLocationEnabled()) {
                return STATUS_LOCATION_OFF
            }
        }
        val scanWifiHolder = app.scanWifiHolder
        if (!scanWifiHolder.isWifiEnabled()) {
            // This dialog has no title; both the negative button and a dismissal give false.
            val ok = suspendCancellableCoroutine<Boolean> { continuation ->
                val continuation = ContinuationWrapper(continuation)
                AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.content_open_wifi_to_scan)
                    .setPositiveRes(R.string.choice_open)
                    .setNegativeRes(R.string.choice_cancel)
                    .setPositiveListener {
                        continuation.resume(true)
                    }
                    .setNegativeListener {
                        continuation.resume(false)
                    }
                    .setDismissListener {
                        continuation.resume(false)
                    }
                    .build2()
                    .showDialog(fragmentManager)
            }
            if (ok) {
                // Same pattern as the location settings step, resumed by REQUEST_WIFI_SETTINGS in
                // onActivityResult.
                suspendCancellableCoroutine<Unit> { continuation ->
                    val continuation = ContinuationWrapper(continuation)
                    this.wifiCallback = {
                        continuation.resume(Unit)
                    }
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    val activity = activity
                    val fragment = fragment
                    if (intent.isAvailable && (activity != null || fragment != null)) {
                        if (activity != null) {
                            activity.startActivityForResult(intent, REQUEST_WIFI_SETTINGS)
                        } else if (fragment != null) {
                            fragment.startActivityForResult(intent, REQUEST_WIFI_SETTINGS)
                        }
                    } else {
                        continuation.resume(Unit)
                    }
                }
                wifiCallback = null
            }
        }
        // The radio state is read again because the user may have left settings without turning
        // Wi-Fi on.
        if (!scanWifiHolder.isWifiEnabled()) {
            return STATUS_WIFI_OFF
        }
        return null
    }

    /**
     * Returns without doing anything when no host is attached. When the rationale check returns
     * true, it requests the permissions through RxPermissions and waits for the first emission.
     * Otherwise it opens the app settings screen and waits for invokeBlePermissionCallback,
     * because onActivityResult does not handle REQUEST_BLE_PERMISSION. The outcome is not
     * returned; checkStatus checks hasLocationPermission again afterwards.
     */
    suspend fun grantLocationPermission() {
        val activity = activity
        val fragment = fragment
        val rxPermissions = when {
            activity != null -> RxPermissions(activity)
            fragment != null -> RxPermissions(fragment)
            else -> null
        } ?: return
        val canRequest = when {
            activity != null -> activity.shouldShowPermissionRationale(*permissions)
            fragment != null -> fragment.shouldShowFragmentPermissionRationale(*permissions)
            else -> null
        }
        if (canRequest == true) {
            try {
                rxPermissions.allowPermissionsEachToListAndAnyNeed(locationPermissions, permissions)
                    .awaitFirst()
            } catch (e: Throwable) {
                // Other errors are swallowed, but cancellation is rethrown so that cancelling the
                // calling coroutine still propagates.
                if (e is CancellationException) {
                    throw e
                }
            }
            return
        }

        suspendCancellableCoroutine<Unit> { continuation ->
            val continuation = ContinuationWrapper(continuation)
            this.blePermissionCallback = {
                continuation.resume(Unit)
            }
            val intent = PermissionDialog.createAppSettingsIntent()
            val activity = activity
            val fragment = fragment
            if (intent.isAvailable && (activity != null || fragment != null)) {
                if (activity != null) {
                    activity.startActivityForResult(intent, REQUEST_BLE_PERMISSION)
                } else if (fragment != null) {
                    fragment.startActivityForResult(intent, REQUEST_BLE_PERMISSION)

                }
            } else {
                continuation.resume(Unit)
            }
        }
        blePermissionCallback = null
    }

    /**
     * `continue` when return `null`
     */
    suspend fun checkWifi(): Throwable? {
        // Returns null straight away when every prerequisite is already met.
        val checkStatus = getCheckStatus()
        val status = statusToThrowable(checkStatus) ?: return null
        // Once a finite limit is used up, the state is reported without any dialogs. Example: with
        // maxRetries 2, the first two failing calls run checkStatus (checkCount 0 and then 1), and
        // the third returns the current status directly.
        if (checkCount >= maxRetries && maxRetries >= 0) {
            return statusToThrowable(getCheckStatus())
        }
        AppLog.debugWithTag(TAG, "startCheck status = $status")
        val checkFinish = checkStatus()
        AppLog.debugWithTag(TAG, "checkFinish status = $checkFinish")
        checkCount++
        val checkStatus1 = getCheckStatus()
        // When everything is satisfied after the dialogs, the network is polled once a second for
        // up to 8 seconds. If no connection appears in that time, withTimeout throws
        // TimeoutCancellationException to the caller.
        val status1 = statusToThrowable(checkStatus1) ?: run {
            withTimeout(8_000) {
                while (isActive && !NetworkUtil.isNetworkConnected()) {
                    delay(1_000)
                }
            }
            null
        }
        return status1
    }

    /**
     * Any of the three status codes becomes a Throwable, and null or any other value becomes null.
     * Callers only test for presence, so which status occurred is not kept.
     */
    private fun statusToThrowable(status: Int?): Throwable? {
        val throwable = when (status) {
            STATUS_WIFI_OFF,
            STATUS_PERMISSION_DENIED,
            STATUS_LOCATION_OFF -> {
                Throwable("")
            }

            else -> {
                null
            }
        }
        return throwable
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    /**
     * Only the location and Wi-Fi request codes are routed here. resultCode and data are ignored
     * because checkStatus reads the real state itself after resuming.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            locationPermissionCallback?.invoke()
            locationPermissionCallback = null
        }
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            wifiCallback?.invoke()
            wifiCallback = null
        }
    }

    /**
     * The host must call this when the user returns from the app settings screen opened by
     * grantLocationPermission.
     */
    fun invokeBlePermissionCallback() {
        blePermissionCallback?.invoke()
        blePermissionCallback = null
    }

    /**
     * A coroutine still suspended on a cleared callback will not be resumed by later results.
     */
    fun reset() {
        activity = null
        fragment = null

        wifiCallback = null
        locationPermissionCallback = null
        blePermissionCallback = null
    }


    companion object {
        const val TAG = "CheckWifiHolder"
        /**
         * These request codes are distinct so onActivityResult can tell which settings screen
         * returned.
         */
        const val REQUEST_BLE_PERMISSION = 1328
        const val REQUEST_LOCATION_PERMISSION = 1329
        const val REQUEST_WIFI_SETTINGS = 1334
        /**
         * These status codes are what getCheckStatus returns; statusToThrowable recognises only
         * these three.
         */
        const val STATUS_WIFI_OFF = 1
        const val STATUS_PERMISSION_DENIED = 2
        const val STATUS_LOCATION_OFF = 3

        /**
         * 一直重试
         */
        const val INFINITE_RETRIES = -1

        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
        /**
         * This is the same array reference, not a copy, so permissions and locationPermissions
         * return one shared array.
         */
        private val LOCATION_PERMISSIONS_COPY = LOCATION_PERMISSIONS

        @JvmStatic
        val permissions: Array<String>
            get() = LOCATION_PERMISSIONS_COPY

        @JvmStatic
        val locationPermissions: Array<String>
            get() = LOCATION_PERMISSIONS

        @JvmStatic
        fun hasLocationPermission(): Boolean {
            return hasAllPermissions(*permissions)
        }

        /**
         * A non-interactive version of checkStatus that uses the same order, so the first unmet
         * prerequisite wins. For example, a missing permission together with Wi-Fi off gives
         * STATUS_PERMISSION_DENIED, and null means all three are met.
         */
        @JvmStatic
        fun getCheckStatus(): Int? {
            val app = App.instance
            if (!hasLocationPermission()) {
                return STATUS_PERMISSION_DENIED
            }
            if (!LocationChecker.isLocationEnabled()) {
                return STATUS_LOCATION_OFF
            }
            val scanWifiHolder = app.scanWifiHolder
            if (!scanWifiHolder.isWifiEnabled()) {
                return STATUS_WIFI_OFF
            }
            return null
        }
    }
}
