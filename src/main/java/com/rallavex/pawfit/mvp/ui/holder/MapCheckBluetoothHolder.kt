/*
 * Makes sure the phone can scan for Bluetooth devices, first by getting the Bluetooth permissions
 * (on Android S and later only) and then by having the adapter switched on. Each phase reads the
 * user's stored choice once per session, then either requests directly, asks through a dialog
 * whose answer can be saved, or only reads the current state. The code suspends while a dialog, a
 * permission request, the enable request or the settings page is open. The host must forward
 * onActivityResult and call runPendingCallback so that those suspended waits resume.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.allowPermissionsEachToListAndAnyNeed
import com.rallavex.pawfit.ext.shouldShowFragmentPermissionRationale
import com.rallavex.pawfit.mvp.holder.ScanBluetoothHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.dialog.BlueToothOpenDialog
import com.rallavex.pawfit.mvp.ui.dialog.NearByPermissionDialog
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.rx2.awaitFirst
import kotlin.coroutines.resume

/**
 * The lambdas are read at call time, so the RxPermissions and FragmentManager come from the host
 * as it is then. openBle starts the enable request, and its answer comes back through
 * onActivityResult.
 */
class MapCheckBluetoothHolder(
    private val rxPermission: () -> RxPermissions,
    private val getFragmentManager: () -> FragmentManager ,
    private val openBle: () -> Unit
) {

    companion object {
        const val TAG = "MapCheckBluetoothHolder"
    }

    /**
     * Set by onCheckBluetoothOpen just before openBle runs, and invoked from onActivityResult.
     */
    private var onResult: ((Boolean) -> Unit)? = null
    /**
     * Holds the resume for the settings-page wait until the host calls runPendingCallback.
     */
    private var pendingCallback: (() -> Unit)? = null
    /**
     * Re-entry guard so that overlapping calls to check return at once instead of stacking
     * dialogs.
     */
    private var checking = false

    private val app by lazy { App.instance }
    private val scanBluetoothHolder: ScanBluetoothHolder by lazy {
        app.scanBluetoothHolder
    }

    /**
     * Runs the permission phase first and then the Bluetooth-on phase, and returns early when both
     * are already satisfied.
     */
    private suspend fun checkBluetooth(fragment: Fragment, tag: String = "") {
        AppLog.debugWithTag(TAG, "check $tag")
        // 手机蓝牙开着，权限也给了，则不再检查
        if (scanBluetoothHolder.isAdapterEnabled() && (!CheckBleHolder.isSdkAtLeastS || CheckBleHolder.hasBluetoothPermissions())) {
            AppLog.debugWithTag(
                TAG,
                "scanBluetoothHolder.isBLEOpen() = ${scanBluetoothHolder.isAdapterEnabled()}, CheckBleHolder.hasBluetoothPermissions() = ${CheckBleHolder.hasBluetoothPermissions()}"
            )
            return
        }
        // Below Android S there is no runtime Bluetooth permission, so control goes straight to
        // the Bluetooth-on phase.
        if (CheckBleHolder.isSdkAtLeastS) {
            // isBluetoothPermissionChecked gates the stored choice to once per session: the first check reads the
            // saved status, and later checks fall back to IGNORE so they never prompt again.
            // clearCheckGates clears the gate.
            val bluePermissionCheckStatus = if (!app.isBluetoothPermissionChecked) {
                app.isBluetoothPermissionChecked = true
                app.recordRepository.bluetoothOpen
            } else {
                BlueToothOpen.IGNORE
            }
            AppLog.debugWithTag(TAG, "bluePermissionCheckStatus = $bluePermissionCheckStatus")
            // CHECK requests the permission without a dialog, IGNORE only reads the current state
            // and never prompts, and NONE asks first through NearByPermissionDialog.
            when (bluePermissionCheckStatus) {
                BlueToothOpen.CHECK -> {
                    onCheckBluetoothPermission(fragment)
                }

                BlueToothOpen.IGNORE -> {
                    isPermissionGranted()
                }

                BlueToothOpen.NONE -> {
                    if (!CheckBleHolder.hasBluetoothPermissions()) {
                        // Suspends until a dialog button is pressed, and yields the pair (agreed,
                        // do not ask again).
                        val (result, notTip) = suspendCancellableCoroutine<Pair<Boolean, Boolean>> {
                            val continuation = ContinuationWrapper(it)
                            val dialog = NearByPermissionDialog.newInstance()
                            dialog.positiveCallback = { notTip ->
                                continuation.resume(true to notTip)
                            }
                            dialog.negativeCallback = { notTip ->
                                continuation.resume(false to notTip)
                            }
                            dialog.show(getFragmentManager())
                        }
                        val status = if (result) BlueToothOpen.CHECK else BlueToothOpen.IGNORE
                        // The answer is saved only when "do not ask again" is ticked. For example,
                        // declining with it ticked stores IGNORE, so the first check of later
                        // sessions reads IGNORE and shows nothing.
                        if (notTip) {
                            app.recordRepository.bluetoothOpen = status
                        }
                        if (result) {
                            onCheckBluetoothPermission(fragment)
                        } else {
                            isPermissionGranted()
                        }
                    }
                }
            }
            // Stops here while the permission is still missing, so the Bluetooth-on prompt never
            // appears without it.
            if (!CheckBleHolder.hasBluetoothPermissions()) return
        }
        // isBluetoothOpenChecked gates the Bluetooth-on prompt to once per session, in the same way
        // isBluetoothPermissionChecked gates the permission prompt.
        val blueOpenCheckStatus = if (!app.isBluetoothOpenChecked) {
            app.isBluetoothOpenChecked = true
            app.recordRepository.defaultBluetoothOpen
        } else {
            BlueToothOpen.IGNORE
        }
        AppLog.debugWithTag(TAG, "blueOpenCheckStatus = $blueOpenCheckStatus")
        when (blueOpenCheckStatus) {
            BlueToothOpen.CHECK -> {
                onCheckBluetoothOpen()
            }

            BlueToothOpen.IGNORE -> {
                isBluetoothOpen()
            }

            BlueToothOpen.NONE -> {
                // The NONE case shows the dialog only when the adapter is off.
                if (!app.scanBluetoothHolder.isAdapterEnabled()) {
                    val (result, notTip) = suspendCancellableCoroutine<Pair<Boolean, Boolean>> {
                        val continuation = ContinuationWrapper(it)
                        val dialog = BlueToothOpenDialog.newInstance()
                        dialog.positiveListener = { notTip ->
                            continuation.resume(true to notTip)
                        }
                        dialog.negativeListener = { notTip ->
                            continuation.resume(false to notTip)
                        }
                        dialog.showIn(getFragmentManager())
                    }
                    val status = if (result) BlueToothOpen.CHECK else BlueToothOpen.IGNORE
                    if (notTip) {
                        // Saved on the same rule as the permission choice, but into
                        // defaultBluetoothOpen.
                        app.recordRepository.defaultBluetoothOpen = status
                    }
                    if (result) {
                        onCheckBluetoothOpen()
                    } else {
                        isBluetoothOpen()
                    }
                }
            }
        }
    }

    // 请求打开蓝牙，等到结果回调后再检查蓝牙开关
    private suspend fun onCheckBluetoothOpen(): Boolean {
        if (app.scanBluetoothHolder.isAdapterEnabled()) {
            return true
        }
        // Suspends until onActivityResult passes a result to onResult. That value is discarded and
        // the adapter state is read again instead.
        suspendCancellableCoroutine<Boolean> {
            val continuation = ContinuationWrapper(it)
            onResult = { result -> continuation.resume(result) }
            openBle()
        }
        return app.scanBluetoothHolder.isAdapterEnabled()
    }

    /**
     * Returns the adapter state without prompting. The caller in checkBluetooth ignores the
     * result.
     */
    private suspend fun isBluetoothOpen(): Boolean {
        return app.scanBluetoothHolder.isAdapterEnabled()
    }

    // 请求蓝牙权限之后再检查是否已授权
    private suspend fun onCheckBluetoothPermission(fragment: Fragment): Boolean {
        if (CheckBleHolder.hasBluetoothPermissions()) {
            return true
        }
        try {
            val dontAskAgainPermissionSingles = CheckBleHolder.scanPermissions
            // If a rationale should be shown, the system request is used. Otherwise the user is
            // sent to the app settings page.
            val shouldShowDialog = fragment.shouldShowFragmentPermissionRationale(*dontAskAgainPermissionSingles)
            AppLog.debugWithTag("onCheckBluetoothPermission", "shouldShowDialog = $shouldShowDialog")
            if (shouldShowDialog) {
                // awaitFirst suspends until the permission observable emits its first value.
                rxPermission().allowPermissionsEachToListAndAnyNeed(CheckBleHolder.bleScanPermissions, dontAskAgainPermissionSingles).awaitFirst()
            } else {
                // 跳转到权限设置页，返回后继续
                suspendCancellableCoroutine<Unit> {
                    val continuation = ContinuationWrapper(it)
                    // Returning from the settings page does not resume this wait by itself. The
                    // host must call runPendingCallback.
                    pendingCallback = { continuation.resume(Unit) }
                    PermissionDialog.createAppSettingsIntent().also { setting ->
                        if (setting.isAvailable) {
                            fragment.startActivityForResult(setting, 2096)
                        } else {
                            // If no activity can handle the settings intent, the wait resumes at
                            // once so the check is not left suspended.
                            continuation.resume(Unit)
                        }
                    }
                }
                // Cleared after resuming so that a later runPendingCallback cannot fire a stale
                // continuation.
                pendingCallback = null
            }
        } catch (e: Throwable) {
            pendingCallback = null
            // Cancellation is rethrown so that it propagates. Any other error is only logged, and
            // the final permission read decides the result.
            if (e is CancellationException) throw e
            AppLog.debugWithTag(TAG, "permission request failed: $e")
        }
        return CheckBleHolder.hasBluetoothPermissions()
    }

    private suspend fun isPermissionGranted(): Boolean {
        return CheckBleHolder.hasBluetoothPermissions()
    }

    /**
     * If checkBluetooth throws or is cancelled, checking stays true, and every later call returns
     * at once until reset or clear is called.
     */
    suspend fun check(fragment: Fragment, tag: String = "") {
        if (checking) return
        checking = true
        checkBluetooth(fragment, tag)
        checking = false
    }


    fun reset() {
        checking = false
    }

    /**
     * ScanBluetoothHolder interprets the request and result codes. Its callback is what resumes
     * the wait started in onCheckBluetoothOpen.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        app.scanBluetoothHolder.onActivityResult(
            requestCode,
            resultCode
        ) {
            onResult?.invoke(it)
        }
    }

    /**
     * Resumes the settings-page wait once and then drops it, so repeated calls do nothing.
     */
    fun runPendingCallback() {
        pendingCallback?.invoke()
        pendingCallback = null
    }

    /**
     * After this, the next check reads both stored choices again instead of falling back to
     * IGNORE.
     */
    fun clearCheckGates() {
        app.isBluetoothOpenChecked = false
        app.isBluetoothPermissionChecked = false
    }

    /**
     * Drops both callbacks and the guard. After that, any wait still suspended on onResult or
     * pendingCallback is no longer resumed through this holder.
     */
    fun clear() {
        pendingCallback = null
        checking = false
        onResult = null
    }
}
