/*
 * Passes fail messages through PaymentErrorDialogHolder for the current pet; if it handles one,
 * the base is given a null message instead.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.holder.PaymentErrorDialogHolder

open class TemperatureSettingFragment : BaseTemperatureSettingFragment() {

    override fun showFail(tag: String, msg: String?) {
        if (PaymentErrorDialogHolder.handleErrorMessage(msg, act2, listOf(pet))) {
            super.showFail(tag, null)
        }else{
            super.showFail(tag, msg)
        }
    }


}
