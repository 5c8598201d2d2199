/*
 * Launches the QR scan screen for an attached activity or fragment, but only once camera
 * permission is granted, and turns its result back into data. Call attachActivity or
 * attachFragment before startScanWithPermission; each clears the other host, so exactly one of
 * them starts the scan. If permission is missing, a PermissionDialog is shown first, and its
 * callback runs the same request path. Each permission subscription is added to the mixed-in
 * disposables, and release() disposes them, dismisses dialogs and drops both hosts.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.ext.hasAllPermissions
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.shouldShowFragmentPermissionRationale
import com.rallavex.pawfit.ext.shouldShowPermissionRationale
import com.rallavex.pawfit.mvp.model.jsonbean.ScanAction
import com.rallavex.pawfit.mvp.ui.activity.NQrCodeScanActivity
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog

class ScanQrCodeView : IDisposables by IDisposablesImpl() {

    companion object {
        const val SCAN_REQUEST_CODE = 1300
    }

    /**
     * Set by attachActivity, which also nulls fragment; at most one of the two hosts is non-null
     * at a time.
     */
    protected var activity: FragmentActivity? = null

    protected var fragment: Fragment? = null

    private val dialogCompose = DialogCompose()

    fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
        this.activity = null
    }

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        this.fragment = null
    }

    fun release() {
        activity = null
        fragment = null
        dialogCompose.dismissAll()
        dispose()
    }


    /**
     * Returns null if data is null, if the request code is not SCAN_REQUEST_CODE, or if the result
     * code is anything other than 2.
     */
    fun parseScanResult(requestCode: Int, resultCode: Int, data: Intent?): ScanAction? {
        data ?: return null
        // result code 2 carries a parsed ScanAction
        return if (requestCode == SCAN_REQUEST_CODE && resultCode == 2) {
            NQrCodeScanActivity.parseScanAction(data)
        } else {
            null
        }
    }

    /**
     * Complements parseScanResult: for the same request code, a result of 2 goes there and any
     * other result comes here. ResultType falls back to 0 when the extra is absent, so a missing
     * type reads as 0 with the string still returned.
     */
    fun parseScanResultWithType(requestCode: Int, resultCode: Int, data: Intent?): Pair<Int, String>? {
        data ?: return null
        // any other result code carries the raw string and its type in the extras
        return if (requestCode == SCAN_REQUEST_CODE && resultCode != 2) {
            val bundle = data.extras ?: return null
            val value = bundle.getString("ResultString") ?: return null
            val type = bundle.getInt("ResultType")
            type to value
        } else {
            null
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun startScanWithPermission(requestCode: Int) {
        // Precondition: a host must be attached. A detached fragment whose activity is null also
        // fails here.
        val host = (activity ?: fragment?.activity)!!
        // The manager is resolved only when a dialog or permission request needs it; if no host is
        // attached, it throws IllegalStateException.
        val fg = lazy {
            activity?.supportFragmentManager
                ?: fragment?.childFragmentManager
                ?: throw IllegalStateException("Not attach to activity or fragment")
        }
        // Debug builds skip the check and go straight to the runtime request.
        if (isDebugBuild() || hasAllPermissions(Manifest.permission.CAMERA)) {
            scanAfterPermission(requestCode, host, fg.value)
        } else {
            val permissions = arrayOf(Manifest.permission.CAMERA)
            // This is null only if neither host is set.
            val shouldShowRequestPermissionsRationale = activity?.shouldShowPermissionRationale(*permissions)
                ?: fragment?.shouldShowFragmentPermissionRationale(*permissions)
            // When the rationale flag is false, the default dialog is shown with no follow-up.
            // When it is true or null, the dialog's callback requests permission and passes false,
            // so a denial after that dialog does not show a second dialog.
            val dialog = if (shouldShowRequestPermissionsRationale == false) {
                PermissionDialog.createDefault(host)
            } else {
                PermissionDialog.create(host) {
                    scanAfterPermission(requestCode, host, fg.value, false)
                }
            }
            dialog.show(fg.value, "CameraPermissionDialog")
        }
    }

    /**
     * The type is forwarded into the scan intent; the activity result always uses
     * SCAN_REQUEST_CODE whatever type is.
     */
    private fun scanAfterPermission(type: Int, act: FragmentActivity, manager: FragmentManager, displayMissingPermission: Boolean = true) {
        act.allowPermissions(Manifest.permission.CAMERA)
            .observeOnMainThread()
            .subscribe({
                if (it) {
                    val intent = NQrCodeScanActivity.createIntent(act, type)
                    // Only the attached host is non-null, so just one of these two calls starts
                    // the activity.
                    activity?.startActivityForResult(intent, SCAN_REQUEST_CODE)
                    fragment?.startActivityForResult(intent, SCAN_REQUEST_CODE)
                } else if (displayMissingPermission) {
                    PermissionDialog.createDefault(act).show(manager, "CameraPermissionDialog")
                }
            }) {
                // An error from the permission stream is handled the same way as a denial.
                if (displayMissingPermission) {
                    PermissionDialog.createDefault(act).show(manager, "CameraPermissionDialog")
                }
            }.let { add(it) }
    }

}
