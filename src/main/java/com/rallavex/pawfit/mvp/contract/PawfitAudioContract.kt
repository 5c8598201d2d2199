/*
 * Declares publishing, checking and deleting an audio clip on a tracker, where each presenter call
 * takes the TrackerRecord and AudioData. Only checkAudioUploaded reports back directly, through
 * onFinish with a nullable Throwable. Besides status display, the view has a dedicated call for an
 * unsupported voice format. The companion holds one string key for each upload and delete outcome,
 * plus one key for the unsupported format.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface PawfitAudioContract {

    interface Presenter: BaseSimplePresenter{

        /**
         * 发布音频
         */
        fun uploadAudio(trakcer:TrackerRecord, audio: AudioData)

        /**
         * 发布音频 onFinish回调(异常,成功)
         */
        fun checkAudioUploaded(trakcer:TrackerRecord, audio: AudioData, onFinish:(error:Throwable?)->Unit)
        /**
         * 删除音频
         */
        fun deleteAudio(trakcer:TrackerRecord, audio: AudioData)
    }

    interface IView : ShowStatusView{

        /**
         * 不支持的语音格式
         */
        fun showUnsupportedVoice()

    }

    interface View: BaseSimpleView<Presenter>,IView{

    }

    companion object {
        const val pawfitAudioUploadSuccess = "PawfitAudioUploadSuccess"

        const val pawfitAudioUploadFail = "PawfitAudioUploadFail"

        const val pawfitAudioDeleteSuccess = "PawfitAudioDeleteSuccess"

        const val pawfitAudioDeleteFail = "PawfitAudioDeleteFail"

        const val unsupportedPawfitVoice = "UnsupportedPawfitVoice"
    }
}
