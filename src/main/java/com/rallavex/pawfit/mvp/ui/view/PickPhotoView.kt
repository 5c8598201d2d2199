/*
 * Lets a screen pick one image from the device gallery and read back its Uri. A host attaches
 * either an activity or a fragment, and attaching one clears the other. It then calls pickPhoto.
 * On API 29 and up this opens the picker directly; below that it first requests
 * WRITE_EXTERNAL_STORAGE through an Rx stream and shows a permission dialog if the request is
 * denied or fails. The result arrives in the host's onActivityResult, which passes it to
 * parseResultUri or parseResultUris. detach drops both host references, cancels a pending
 * permission request and dismisses dialogs held by dialogCompose.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import io.reactivex.disposables.Disposable

/**
 * 用于从相册里面选取图片的辅助方法
 */
public open class PickPhotoView {

    /**
     * At most one of activity and fragment is non-null after an attach call, and launchPickIntent
     * starts the picker from whichever is set.
     */
    protected var activity: FragmentActivity? = null
    protected var fragment: Fragment? = null
    /**
     * Subscription to the permission request; each pickPhoto call below API 29 overwrites it, and
     * detach disposes it.
     */
    private var disposable: Disposable? = null
    private val dialogCompose = DialogCompose()

    public open fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
        this.activity = null
    }

    public open fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        this.fragment = null
    }

    public fun detach() {
        activity = null
        fragment = null
        disposable?.dispose()
        disposable = null
        dialogCompose.dismissAll()
    }


    /**
     * [Fragment.onActivityResult] 或者 [Activity.onActivityResult] 中调用该方法以解析结果
     */
    public fun parseResultUri(requestCode: Int, resultCode: Int, data: Intent?): Uri? {
        AppLog.debugWithTag(TAG, "parseResult: $requestCode, $resultCode, $data")
        // Returns a Uri only for an OK result carrying REQUEST_PICK_PHOTO; a null Intent, a
        // cancelled pick or another request code gives null.
        return when {
            data == null -> {
                null
            }
            resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_PHOTO -> {
                data.data
            }
            else -> {
                null
            }
        }
    }

    /**
     * [Fragment.onActivityResult] 或者 [Activity.onActivityResult] 中调用该方法以解析结果
     */
    public fun parseResultUris(requestCode: Int, resultCode: Int, data: Intent?): List<Uri> {
        AppLog.debugWithTag(TAG, "parseResult: $requestCode, $resultCode, $data")
        // Applies the same checks as parseResultUri; the list holds at most one Uri, because only
        // data.data is read.
        return when {
            data == null -> {
                emptyList()
            }
            resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_PHOTO -> {
                data.data?.let { listOf(it) }.orEmpty()
            }
            else -> {
                emptyList()
            }
        }
    }

    /**
     * count is not read. An attach call must come first: with no activity attached and no fragment
     * activity available, the !! below throws.
     */
    public fun pickPhoto(count: Int? = null) {
        val activity: FragmentActivity = activity ?: fragment?.activity!!
        // Resolved only when the dialog is shown: the attached activity's supportFragmentManager,
        // otherwise the fragment's childFragmentManager.
        val fragmentManagerLazy by lazy {
            when {
                this.activity != null -> {
                    this.activity!!.supportFragmentManager
                }
                fragment != null -> {
                    fragment!!.childFragmentManager
                }
                else -> {
                    throw IllegalStateException("Not attach to activity or fragment")
                }
            }
        }
        // From API 29 the picker opens without asking for storage permission.
        if (Build.VERSION.SDK_INT >= 29) {
            launchPickIntent()
        } else {
            disposable = activity
                .allowPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ grant ->
                    if (grant) {
                        launchPickIntent()
                    } else {
                        PermissionDialog
                            .photoDialog(activity)
                            .show(fragmentManagerLazy, "PhotoPermissionDialog")
                    }
                }, {
                    // An error from the permission stream is handled the same as a denial.
                    PermissionDialog
                        .photoDialog(activity)
                        .show(fragmentManagerLazy, "PhotoPermissionDialog")
                })
        }
    }

    private fun launchPickIntent() {
        AppLog.debugWithTag(TAG, "startPickPhotoIntent")
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pick.type = "image/*"
        // Only one of the next two calls does anything, because the other host is null.
        try {
            activity?.startActivityForResult(pick, REQUEST_PICK_PHOTO)
            fragment?.startActivityForResult(pick, REQUEST_PICK_PHOTO)
        } catch (throwable: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString(throwable))
            // When no app handles ACTION_PICK, it falls back to ACTION_GET_CONTENT with the same
            // request code, so the parse methods still accept the result. Other failures are only
            // logged.
            if (throwable is ActivityNotFoundException) {
                try {
                    val getContent = Intent(Intent.ACTION_GET_CONTENT)
                    getContent.type = "image/*"
                    activity?.startActivityForResult(getContent, REQUEST_PICK_PHOTO)
                    fragment?.startActivityForResult(getContent, REQUEST_PICK_PHOTO)
                } catch (throwable: Throwable) {
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString(throwable))
                }
            }
        }
    }

    public companion object {
        private const val TAG = "PickPhotoView"
        private const val REQUEST_PICK_PHOTO = 0x1101
    }
}
