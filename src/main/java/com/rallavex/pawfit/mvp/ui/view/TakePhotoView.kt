/*
 * Runs a camera capture for whichever activity or fragment is attached. startTakePhoto checks the
 * CAMERA permission and may show a PermissionDialog first; takePhoto then requests CAMERA, plus
 * the storage permissions at Android Q or below, before launchCamera starts the capture intent
 * through TransitActivity with REQUEST_CODE_CAMERA. launchCamera stores the target Uri and File in
 * capturedPhoto, and getPhotoResult returns them once the host forwards a matching OK result. An
 * activity or fragment must be attached first, because startTakePhoto and context force a non-null
 * host; attach and detach also replace or dispose the subscriptions that takePhoto collects.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.ext.hasAllPermissions
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.shouldShowFragmentPermissionRationale
import com.rallavex.pawfit.ext.shouldShowPermissionRationale
import com.rallavex.pawfit.mvp.ui.activity.TransitActivity
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import java.io.File

/**
 * [isUseGalleryPath] 是否使用gallery路径 默认否
 */
open class TakePhotoView(
    /**
     * 是否使用gallery路径
     */
    val isUseGalleryPath: Boolean = false
) {
    /**
     * attachActivity and attachFragment each set one host and clear the other, so launchCamera
     * starts the capture from only one of them.
     */
    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null
    private var photoFile: File? = null
    /**
     * A new container is created on each attach and nulled on detach; takePhoto adds subscriptions
     * with a safe call, so one made while this is null is not held here.
     */
    private var disposables: IDisposables? = null
    private val dialogCompose = DialogCompose()
    /**
     * Set only after launchCamera has started the capture intent, read by getPhotoResult, and kept
     * until the next capture overwrites it.
     */
    private var capturedPhoto: Pair<Uri, File>? = null

    /**
     * showRationale decides whether a refusal or error shows the default PermissionDialog:
     * startTakePhoto passes true, while the rationale dialog's callback passes false so a second
     * refusal shows nothing.
     */
    private fun takePhoto(activity: FragmentActivity, manager: FragmentManager, showRationale: Boolean) {
        activity.allowPermissions(Manifest.permission.CAMERA).observeOnMainThread()
            .subscribe({
                if (it) {
                    // Above Q (API 30 and later) only CAMERA is requested; at Q or below the
                    // storage permissions are requested as well before launching.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        launchCamera()
                    } else {
                        activity.allowPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).observeOnMainThread().subscribe({
                            // Runs for any emitted value, granted or not; only an error from the
                            // storage request skips the camera and is logged.
                            launchCamera()
                        }, { e ->
                            AppLog.debug("startTakePhoto " + AppLog.getStackTraceString2(e))
                        }).let { disposables?.add(it) }
                    }
                } else if (showRationale) {
                    PermissionDialog.createDefault(activity)
                        .show(manager, "CameraPermissionDialog")
                }
            }, {
                // A failed permission request is handled like a refusal.
                if (showRationale) {
                    PermissionDialog.createDefault(activity)
                        .show(manager, "CameraPermissionDialog")
                }
            }).let { disposables?.add(it) }
    }

    fun startTakePhoto() {
        val activity = activity
        val fragment = fragment
        // Throws NullPointerException when neither an activity nor a fragment is attached.
        val host = (activity ?: fragment?.activity)!!
        // Lazy, so the manager is only resolved when a dialog or takePhoto needs it: the
        // activity's supportFragmentManager, otherwise the fragment's childFragmentManager.
        val fragmentManager = lazy {
            if (activity != null) {
                activity.supportFragmentManager
            } else if (fragment != null) {
                fragment.childFragmentManager
            } else throw IllegalStateException("Not attach to activity or fragment")
        }
        // Debug builds skip the check and go straight to the runtime request.
        if (isDebugBuild() || hasAllPermissions(Manifest.permission.CAMERA)) {
            takePhoto(host, fragmentManager.value, true)
        } else {
            val needShowRationale = if (activity == null) {
                fragment?.shouldShowFragmentPermissionRationale(Manifest.permission.CAMERA)
            } else {
                activity.shouldShowPermissionRationale(Manifest.permission.CAMERA)
            }

            // Only an explicit false picks the default dialog; true, or null from a fragment,
            // picks the dialog whose action retries takePhoto without a follow-up dialog.
            val locationDialog = if (needShowRationale == false) {
                PermissionDialog.createDefault(host)
            } else {
                PermissionDialog.create(host) {
                    takePhoto(host, fragmentManager.value, false)
                }
            }
            locationDialog.show(fragmentManager.value, "CameraPermissionDialog")

        }
    }

    private fun launchCamera() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // An empty match list means no activity can handle the capture intent, and nothing is
            // launched.
            val iterator = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            // Each capture gets a fresh name, camera_<currentTimeMillis>.jpg, in the public Pictures
            // folder when isUseGalleryPath is set and in the cache otherwise.
            val name = "camera_${System.currentTimeMillis()}.jpg"
            // The target is created before the availability check, so it exists even when no
            // camera activity is found.
            val pair = if (isUseGalleryPath) StoreConstant.mediaPictureFile(name) else StoreConstant.cachePictureUriAndFile(name)
            if (!iterator.isEmpty() && intent.isAvailable) {
                // The camera app writes the full image to this Uri instead of returning a
                // thumbnail in the result data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pair.first)
                activity?.let {
                    it.startActivityForResult(
                        TransitActivity.createIntent(context.applicationContext, intent),
                        REQUEST_CODE_CAMERA
                    )
                }
                fragment?.let {
                    it.startActivityForResult(
                        TransitActivity.createIntent(context.applicationContext, intent),
                        REQUEST_CODE_CAMERA
                    )
                }
                capturedPhoto = pair

            }
        } catch (e: Throwable) {
            // Any failure while resolving or launching is only logged, and capturedPhoto keeps its
            // previous value.
            AppLog.debug("Take photo " + AppLog.getStackTraceString2(e))
        }
    }

    fun getPhotoUri(requestCode: Int, resultCode: Int, data: Intent?): Uri? {
        return getPhotoResult(requestCode, resultCode, data)?.first
    }

    fun getPhotoResult(requestCode: Int, resultCode: Int, data: Intent?): Pair<Uri, File>? {
        var result: Pair<Uri, File>? = null
        // Both codes must match. For example, requestCode 544 with RESULT_CANCELED returns null,
        // and no media scan happens.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // The media scanner is told about the new file before the stored pair is returned.
            StoreConstant.notifyMediaScanner(capturedPhoto?.second)
            result = capturedPhoto
        }
        return result
    }

    protected fun getActivity(): FragmentActivity? {
        return activity
    }

    /**
     * Always the application context of the attached host; throws when nothing is attached.
     */
    val context: Context
        get() = (activity ?: fragment?.activity)!!.applicationContext

    protected fun getFragment(): Fragment? {
        return fragment
    }

    /**
     * Unlike attachActivity, this leaves the fragment and the disposables as they are.
     */
    protected fun setActivity(activity: FragmentActivity?) {
        this.activity = activity
    }

    protected fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    /**
     * Disposes pending permission subscriptions from the previous host before creating a fresh
     * container.
     */
    open fun attachFragment(fragment: Fragment) {
        disposables?.dispose()
        disposables = IDisposablesImpl()
        this.fragment = fragment
        this.activity = null
    }

    open fun attachActivity(activity: FragmentActivity) {
        disposables?.dispose()
        disposables = IDisposablesImpl()
        this.activity = activity
        this.fragment = null
    }

    /**
     * Clears both hosts, disposes subscriptions and dismisses dialogs; startTakePhoto and context
     * will throw until something is attached again.
     */
    fun detach() {
        this.fragment = null
        this.activity = null
        disposables?.dispose()
        disposables = null
        dialogCompose.dismissAll()
    }

    companion object {
        /**
         * Passed to startActivityForResult in launchCamera and compared against in getPhotoResult.
         */
        const val REQUEST_CODE_CAMERA = 544
    }
}
