/*
 * Declares one presenter call that updates a pet's audio, and a view whose three callbacks all
 * default to empty bodies.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface UpdateAudioContract {
    interface Presenter : BaseSimplePresenter {
        /**
         * @param isRegister 是否是开启短按测试
         */
        fun updateAudio(pet: PetRecord,isRegister: Boolean)
    }

    /**
     * onAudioDeleted and onAudioFailed identify the audio by tid, while onAudioSaved takes no
     * arguments.
     */
    interface IView {
        /**
         * 上传成功
         */
        fun onAudioSaved() {

        }

        /**
         * 删除成功
         */
        fun onAudioDeleted(tid: Long) {

        }

        /**
         * tid 错误
         */
        fun onAudioFailed(tid: Long, msg: String?) {

        }

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

    }
}
