/*
 * Subclasses the upload-audio holder so each failure message goes first to
 * PaymentErrorDialogHolder for the current pet. If that call returns true, the parent gets a null
 * message. Otherwise the parent gets the original text unchanged.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.mvp.contract.UploadAudioModuleContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class UploadAudioModuleHolder(
    ctx: BaseSimpleActivity,
    app: App,
    shower: UploadAudioModuleContract.Shower,
    user: UserRecord,
    pet: PetRecord,
    isRegister: Boolean
) : IUploadAudioModuleHolder(ctx, app, shower, user, pet, isRegister) {

    override fun showFail(tag: String, msg: String?) {
        if (PaymentErrorDialogHolder.handleErrorMessage(msg, ctx, listOf(pet))) {
            super.showFail(tag, null)
        } else {
            super.showFail(tag, msg)
        }
    }

    /**
     * Audio failures follow the same rule, keyed by tid instead of tag.
     */
    override fun onAudioFailed(tid: Long, msg: String?) {
        if (PaymentErrorDialogHolder.handleErrorMessage(msg, ctx, listOf(pet))) {
            super.onAudioFailed(tid, null)
        } else {
            super.onAudioFailed(tid, msg)
        }
    }
}
