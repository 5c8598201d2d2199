package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.rallavex.pawfit.mvp.ui.activity.WalkRecordVideoActivity
import java.io.File

/**
 * Records a walk video through [WalkRecordVideoActivity] for the fragment it is bound to, and
 * reads the recorded file back from the result.
 */
class RecordVideoView {

    private var fragment: Fragment? = null

    fun bind(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Opens the recorder; does nothing while not bound.
     */
    fun startRecordVideo() {
        val host = fragment ?: return
        host.startActivityForResult(
            WalkRecordVideoActivity.newIntent(host.requireContext()),
            REQUEST_CODE_RECORD_VIDEO
        )
    }

    /**
     * The recorded file for this view's request when the recorder finished with RESULT_OK,
     * otherwise null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): File? {
        if (requestCode != REQUEST_CODE_RECORD_VIDEO || resultCode != Activity.RESULT_OK) {
            return null
        }
        return WalkRecordVideoActivity.getRecordedFile(data)
    }

    fun release() {
        fragment = null
    }

    companion object {
        const val REQUEST_CODE_RECORD_VIDEO = 545
    }
}
