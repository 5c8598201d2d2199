/*
 * Guides the user through the prerequisites for Bluetooth LE scanning: runtime scan permissions,
 * location services below Android 12, and an enabled Bluetooth adapter. Each step shows a dialog
 * and suspends until the user answers. Steps that leave the app suspend until the host forwards
 * the result. The companion offers static status checks that show no UI. The host must call
 * setActivity or setFragment before checkBle, forward onActivityResult, call runCancelCallback on
 * return from app settings, and call release when done.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.isAvailable
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseActivity
import com.rallavex.pawfit.common.util.LocationChecker
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hasAnyPermission
import com.rallavex.pawfit.ext.allowPermissionsEachToListAndAnyNeed
import com.rallavex.pawfit.ext.shouldShowFragmentPermissionRationale
import com.rallavex.pawfit.ext.shouldShowPermissionRationale
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.rx2.awaitSingle
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Per-screen helper holding the host activity or fragment and the pending callbacks that resume
 * suspended checks; count caps how many times checkBleError may prompt.
 */
class CheckBleHolder constructor(
    /**
     * 蓝牙权限检测达到此次数后，将不再弹出任务弹窗
     * -1 则代表继续弹窗
     */
    private val count: Int,
    val fragmentManager: FragmentManager
) {

    companion object {
        const val STATUS_NONE = -1
        /**
         * Used when opening the app settings screen; onActivityResult does not handle it, so the
         * host resumes that wait through runCancelCallback.
         */
        const val APP_SETTING_REQUEST_CODE = 2096
        /**
         * Used for the location settings screen launched in checkBle; onActivityResult fires
         * enableCallback for it whatever the result code.
         */
        const val BLUETOOTH_ENABLE_REQUEST_CODE = 2097

        /**
         * Status codes returned by checkBleStatus and checkBle, where null means every check
         * passed.
         */
        const val BLE_CLOSED = 1
        const val APP_PERMISSION_DENIED = 2
        const val GPS_CLOSED = 3

        /**
         * Read once when the class loads; from Android 12 (API 31) the nearby-device permissions
         * replace the location permissions for scanning.
         */
        private val SDK_AT_LEAST_S: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        private val SCAN_PERMISSIONS: Array<String> = if (SDK_AT_LEAST_S) {
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        /**
         * Same array instance as SCAN_PERMISSIONS, so scanPermissions and bleScanPermissions
         * return identical contents.
         */
        private val CHECK_PERMISSIONS: Array<String> = SCAN_PERMISSIONS

        @JvmStatic
        fun isBleReady(): Boolean = checkBleStatus() == null

        /**
         * 是否可以扫描
         */
        @JvmStatic
        fun isScanReady(): Boolean {
            // Unlike checkBleStatus, this requires location services on every SDK level and does
            // not look at the adapter.
            if (!hasBluetoothPermissions()) return false
            return LocationChecker.isLocationEnabled()
        }

        val isSdkAtLeastS: Boolean
            get() = SDK_AT_LEAST_S

        @JvmStatic
        val scanPermissions: Array<String>
            get() = CHECK_PERMISSIONS

        @JvmStatic
        val bleScanPermissions: Array<String>
            get() = SCAN_PERMISSIONS

        /**
         * Whether the phone has Bluetooth LE at all.
         */
        @JvmStatic
        fun isSupported(): Boolean {
            return App.instance.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        }

        fun hasBluetoothPermissions(): Boolean {
            return hasAnyPermission(*CheckBleHolder.scanPermissions)
        }

        @JvmStatic
        fun checkBleStatus(): Int? {
            val app = App.instance
            if (!hasBluetoothPermissions()) return APP_PERMISSION_DENIED
            if (!isSdkAtLeastS && !LocationChecker.isLocationEnabled()) return GPS_CLOSED
            if (!app.scanBluetoothHolder.isAdapterEnabled()) return BLE_CLOSED
            return null
        }
    }

    private val appLazy = lazy { App.instance }
    private val app get() = appLazy.value
    private var fragment: Fragment? = null
    private var activity: FragmentActivity? = null
    /**
     * Set by checkBle while it waits for the Bluetooth enable request; onActivityResult invokes it
     * once and clears it.
     */
    private var resultCallback: ((Boolean) -> Unit)? = null
    /**
     * Set by grantScanBlePermission while the app settings screen is open; resumed by
     * runCancelCallback.
     */
    private var cancelCallback: (() -> Unit)? = null
    /**
     * Set by checkBle while the location settings screen is open; resumed by onActivityResult for
     * BLUETOOTH_ENABLE_REQUEST_CODE.
     */
    private var enableCallback: (() -> Unit)? = null

    /**
     * Number of times checkBleError has run the interactive checkBle; compared against count.
     */
    private var attemptCount: Int = 0

    private fun getHostContext(): Context? {
        // The activity wins when both are set, matching the launch order used elsewhere in the
        // class.
        return activity ?: fragment?.context
    }

    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Converts a status code into a user-facing MsgThrowable; null or any unknown code yields
     * null.
     */
    private fun statusToError(status: Int?): Throwable? {
        return when (status) {
            BLE_CLOSED -> MsgThrowable(getString2(R.string.error_ble_not_open))
            APP_PERMISSION_DENIED -> MsgThrowable(
                getString2(
                    if (isSdkAtLeastS) R.string.content_permission_near_by_not_given else R.string.error_permission_location_not_given
                )
            )
            GPS_CLOSED -> MsgThrowable(getString2(R.string.error_gps_not_open))
            else -> null
        }
    }

    /**
     * Both callbacks are cleared after one call, so a later result cannot resume a continuation
     * that has already finished.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        app.scanBluetoothHolder
            .onActivityResult(requestCode, resultCode) {
                resultCallback?.invoke(it)
                resultCallback = null
            }
        if (requestCode == BLUETOOTH_ENABLE_REQUEST_CODE) {
            enableCallback?.invoke()
            enableCallback = null
        }
    }

    fun runCancelCallback() {
        cancelCallback?.invoke()
        cancelCallback = null
    }

    /**
     * One-button notice; its only listener is on dismiss, which resumes true, so the caller always
     * goes on to request permissions unless the coroutine is cancelled.
     */
    private suspend fun showScanBleFirstPermissionDialog(): Boolean {
        return suspendCancellableCoroutine { cont ->
            val wrapper = ContinuationWrapper(cont)
            val builder = AppInfoDialogFragment.Builder()
            if (isSdkAtLeastS) {
                builder.setTitleRes(R.string.nearby_devices)
                    .setContentRes(R.string.content_permission_near_by)
            } else {
                builder.setTitleRes(R.string.location_permission)
                    .setContentRes(R.string.content_permission_location_access)
            }
            builder.setPositiveRes(R.string.choice_ok)
                .setSignalMode(true)
                .setDismissListener {
                    wrapper.resume(true)
                }
                .build2()
                .showDialog(fragmentManager)
        }
    }


    /**
     * Shown after a refusal: the positive button resumes true (go to request or settings), the
     * negative resumes false.
     */
    private suspend fun showScanBleSecondPermissionDialog(): Boolean {
        return suspendCancellableCoroutine { cont ->
            val wrapper = ContinuationWrapper(cont)
            val builder = AppInfoDialogFragment.Builder()
            if (isSdkAtLeastS) {
                builder.setTitleRes(R.string.nearby_devices)
                    .setContentRes(R.string.content_permission_near_by_not_given)
            } else {
                builder.setTitleRes(R.string.location_permission)
                    .setContentRes(R.string.content_permission_location_access_not_given)
            }
            builder.setPositiveRes(R.string.choice_setting)
                .setNegativeRes(R.string.choice_cancel)
                .setPositiveListener {
                    wrapper.resume(true)
                }
                .setNegativeListener {
                    wrapper.resume(false)
                }
                .build2()
                .showDialog(fragmentManager)
        }
    }

    /**
     * First asks for permissions, then offers a second chance. Below S it then handles location
     * services, and last the adapter. Each stage re-reads the real state after the user returns
     * instead of trusting the dialog answer. Returns the same codes as checkBleStatus.
     */
    suspend fun checkBle(content: String): Int? {
        if (!hasAnyPermission(*scanPermissions)) {
            if (showScanBleFirstPermissionDialog()) {
                grantScanBlePermission()
            }
        }
        // Re-checked because the first request may have been refused; still missing after the
        // second offer ends the flow at the permission stage.
        if (!hasAnyPermission(*scanPermissions)) {
            val shouldShowSetting = showScanBleSecondPermissionDialog()
            if (shouldShowSetting) {
                grantScanBlePermission()
            }
            if (!hasAnyPermission(*scanPermissions)) {
                return APP_PERMISSION_DENIED
            }
        }
        if (!isSdkAtLeastS && !LocationChecker.isLocationEnabled()) {
            // Without a host context no dialog is shown, and the re-check below reports
            // GPS_CLOSED.
            getHostContext()?.let {
                val shouldShowGPS = suspendCancellableCoroutine<Boolean> { cont ->
                    val wrapper = ContinuationWrapper(cont)
                    AppInfoDialogFragment.Builder()
                        .setTitleRes(R.string.location_settings)
                        .setContentRes(R.string.content_permission_gps_for_ble)
                        .setPositiveRes(R.string.choice_setting)
                        .setNegativeRes(R.string.choice_cancel)
                        .setPositiveListener {
                            wrapper.resume(true)
                        }
                        .setNegativeListener {
                            wrapper.resume(false)
                        }
                        .build2()
                        .showDialog(fragmentManager)
                }
                if (shouldShowGPS) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        val wrapper = ContinuationWrapper(cont)
                        // Assigned before launching so a result arriving from onActivityResult
                        // finds the continuation.
                        enableCallback = {
                            wrapper.resume(Unit)
                        }
                        val intent = PermissionDialog.createLocationSettingsIntent()
                        val activity = this.activity
                        val fragment = this.fragment
                        // If no screen handles the intent or no host is attached, resume at once
                        // so the coroutine does not hang waiting for a result that will never
                        // come.
                        if (intent.isAvailable && (activity != null || fragment != null)) {
                            if (activity != null) {
                                activity.startActivityForResult(
                                    intent,
                                    BLUETOOTH_ENABLE_REQUEST_CODE
                                )
                            } else if (fragment != null) {
                                fragment.startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST_CODE)
                            }
                        } else {
                            return@suspendCancellableCoroutine wrapper.resume(Unit)
                        }
                    }
                    // Cleared so a late settings result cannot invoke a stale continuation.
                    enableCallback = null
                }
            }

            // Location services are read again after the settings screen returns; the user may
            // have left them off.
            if (!LocationChecker.isLocationEnabled()) return GPS_CLOSED
        }
        val scanBluetoothHolder = app.scanBluetoothHolder
        if (!scanBluetoothHolder.isAdapterEnabled()) {
            // Dismissing the dialog counts as a refusal, the same as the negative button.
            val shouldShowBleDialog = suspendCancellableCoroutine<Boolean> { cont ->
                val wrapper = ContinuationWrapper(cont)
                AppInfoDialogFragment.Builder()
                    .setIconRes(R.drawable.ic_bluetooth)
                    .setContent(content)
                    .setPositiveRes(R.string.choice_open)
                    .setNegativeRes(R.string.choice_cancel)
                    .setPositiveListener {
                        wrapper.resume(true)
                    }
                    .setNegativeListener {
                        wrapper.resume(false)
                    }
                    .setDismissListener {
                        wrapper.resume(false)
                    }
                    .build2()
                    .showDialog(fragmentManager)
            }
            if (shouldShowBleDialog) {
                val activity = this.activity
                val fragment = this.fragment
                // A null result means no host is attached, so nothing was requested. A false
                // result means the enable request is pending, so the code suspends until
                // onActivityResult delivers it through resultCallback.
                val result = when {
                    activity != null -> {
                        scanBluetoothHolder.ensureBluetoothEnabled(activity)
                    }
                    fragment != null -> {
                        scanBluetoothHolder.ensureBluetoothEnabled(fragment)
                    }
                    else -> {
                        null
                    }
                }
                if (result == null) {
                    //nothing TODO

                } else if (!result) {
                    suspendCancellableCoroutine<Boolean> { cont ->
                        val wrapper = ContinuationWrapper(cont)
                        resultCallback = {
                            wrapper.resume(it)
                        }
                    }
                }
            }
        }
        // The adapter state decides the outcome regardless of what the enable request reported.
        if (!scanBluetoothHolder.isAdapterEnabled()) return BLE_CLOSED

        return null
    }

    /**
     * Runs no dialogs when everything is ready. Once attemptCount reaches a non-negative count, it
     * returns the current error without prompting unless ignoreCount is set. With count = 2, the
     * first two failing calls prompt and the third only reports. With count = -1 it always
     * prompts. The return value of checkBle is discarded and the status is recomputed.
     */
    suspend fun checkBleError(
        content: String = getString2(R.string.turn_on_ble_to_connect),
        ignoreCount: Boolean = false
    ): Throwable? {
        when (statusToError(checkBleStatus())) {
            null -> return null
            else -> if (!ignoreCount && (attemptCount >= count && count >= 0)) {
                return statusToError(checkBleStatus())
            }

        }
        checkBle(content)
        attemptCount++
        return statusToError(checkBleStatus())
    }

    /**
     * Does nothing without a host. When the system says a rationale should be shown, it requests
     * the permissions in place. Otherwise it opens the app settings screen and suspends until
     * runCancelCallback is called.
     */
    suspend fun grantScanBlePermission() {
        val activity = this.activity
        val fragment = this.fragment
        val rxPermission = when {
            activity != null -> {
                RxPermissions(activity)
            }
            fragment != null -> {
                RxPermissions(fragment)
            }
            else -> {
                return
            }
        }
        val shouldShowRequestRationale = when {
            activity != null -> {
                activity.shouldShowPermissionRationale(*scanPermissions)
            }
            fragment != null -> {
                fragment.shouldShowFragmentPermissionRationale(*scanPermissions)
            }
            else -> {
                false
            }
        }
        if (shouldShowRequestRationale) {
            try {
                rxPermission.allowPermissionsEachToListAndAnyNeed(
                    bleScanPermissions,
                    scanPermissions
                ).awaitSingle()
            } catch (e: Throwable) {
                // Cancellation must propagate to stop the caller; any other failure is ignored,
                // and checkBle re-reads the permission state afterwards.
                if (e is CancellationException) {
                    throw e
                }
            }
        } else {
            suspendCancellableCoroutine<Unit> { cont ->
                val wrapper = ContinuationWrapper(cont)
                // Registered before the settings screen starts so runCancelCallback can resume
                // this wait.
                cancelCallback = {
                    wrapper.resume(Unit)
                }
                val intent = PermissionDialog.createAppSettingsIntent()
                val activity = this.activity
                val fragment = this.fragment
                if (intent.isAvailable && (activity != null || fragment != null)) {
                    if (activity != null) {
                        activity.startActivityForResult(intent, APP_SETTING_REQUEST_CODE)
                    } else if (fragment != null) {
                        fragment.startActivityForResult(intent, APP_SETTING_REQUEST_CODE)
                    }
                } else {
                    // If the settings screen cannot be opened, resume immediately rather than wait
                    // forever.
                    return@suspendCancellableCoroutine wrapper.resume(Unit)
                }
            }
            cancelCallback = null
        }
    }

    /**
     * Drops the host references and all pending callbacks; any check still suspended on one of
     * them stays suspended until its coroutine is cancelled.
     */
    fun release() {
        activity = null
        fragment = null
        resultCallback = null
        enableCallback = null
        cancelCallback = null
    }
}
