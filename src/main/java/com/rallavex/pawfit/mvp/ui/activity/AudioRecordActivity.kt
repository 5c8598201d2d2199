/*
 * Gives a payment-error dialog holder the failure message and the current pet, then shows the
 * failure through the base class whatever it returns.
 */
package com.rallavex.pawfit.mvp.ui.activity

import com.rallavex.pawfit.mvp.holder.PaymentErrorDialogHolder

class AudioRecordActivity : BaseAudioRecordActivity() {

    override fun showFail(tag: String, msg: String?) {
        if (PaymentErrorDialogHolder.handleErrorMessage(msg,this,listOf(pet))) {
            super.showFail(tag, msg)
        }else{
            super.showFail(tag, msg)
        }
    }

}
