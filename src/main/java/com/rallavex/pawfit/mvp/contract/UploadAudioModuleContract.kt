/*
 * Declares callbacks, on top of ILoadingDialogView, that a screen implements to show each stage of
 * an audio upload.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

/**
 * 上传音频统一封装
 */
interface UploadAudioModuleContract {
    interface Shower :ILoadingDialogView{
        fun showUploadStart()

        fun showUploadProgress(process: Int)

        fun refreshQuota()

        fun showUploadDone()

        fun setUploadEnabled(enable: Boolean)

        /**
         * success is a nullable Boolean, so implementations handle null as well as true and false.
         */
        fun showUploadResult(queryQuota: Boolean,success: Boolean?)

        fun showUploadReady()

        fun showPowerLess()
    }
}
