/*
 * Launches the UCrop screen for a picked image and turns its result back into the cropped file's
 * Uri. A host fragment or activity must be attached first. Attaching one clears the other, and
 * with neither attached the start methods do nothing. The host's onActivityResult is expected to
 * pass its values to handleCropResult, which shows a toast on crop errors.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getDimenPixelSize
import com.rallavex.pawfit.ext.showToastRes
import com.yalantis.ucrop.UCrop

open class CropPhotoView {
    protected var fragment: Fragment? = null
    protected var activity: FragmentActivity? = null

    open fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
        this.activity = null
    }

    open fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        this.fragment = null
    }

    fun startCrop(uri: Uri) {
        val ucrop = UCrop.of(uri, Uri.fromFile(StoreConstant.tempPhotoFile())).withOptions(UCrop.Options())
        activity?.let {
            ucrop.start(it)
        } ?: run {
            fragment?.let {
                // From a fragment, the fragment itself starts the intent with REQUEST_CROP so the
                // result reaches its own onActivityResult.
                it.startActivityForResult(ucrop.getIntent(it.context!!), UCrop.REQUEST_CROP)
            }
        }
    }

    fun startCropAvatar(uri: Uri) {
        val width = getDimenPixelSize(R.dimen.pet_header_width)
        val ucrop = UCrop.of(uri, Uri.fromFile(StoreConstant.tempPhotoFile()))
        val options = UCrop.Options().apply {
            setHideBottomControls(true)
            setFreeStyleCropEnabled(false)
        }
        // Square crop with a fixed frame, scaled down to at most pet_header_width pixels on each
        // side.
        val uCrop = ucrop.withOptions(options).withAspectRatio(1f, 1f).withMaxResultSize(width, width)
        activity?.let {
            uCrop.start(it)
        } ?: run {
            fragment?.let {
                it.startActivityForResult(uCrop.getIntent(it.requireContext()), UCrop.REQUEST_CROP)
            }
        }
    }

    fun reset() {
        activity = null
        fragment = null
    }

    /**
     * return null if not applicable
     */
    fun handleCropResult(requestCode: Int, resultCode: Int, data: Intent?): Uri? {
        // Without an Intent no output Uri can be read, so null is returned for any request or
        // result code.
        if (data == null) return null
        when {
            requestCode != UCrop.REQUEST_CROP -> return null
            resultCode == UCrop.RESULT_ERROR -> {
                activity?.showToastRes(R.string.not_support_mime_type)
                // Falls back to the fragment's activity only when no activity is attached, so the
                // toast shows once.
                activity ?: fragment?.activity?.showToastRes(R.string.not_support_mime_type)
                return null
            }
            // -1 is Activity.RESULT_OK; any other code, such as a cancel, yields null.
            resultCode != -1 -> return null
        }
        return UCrop.getOutput(data)
    }

    companion object {
        const val TAG = "CropPhotoView"
    }
}
