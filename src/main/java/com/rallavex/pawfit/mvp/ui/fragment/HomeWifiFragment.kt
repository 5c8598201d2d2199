/*
 * Offers each failure message for this pet to the payment error dialog holder first; when the
 * holder handles it, the base display receives null instead of the text.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.mvp.holder.PaymentErrorDialogHolder

open class HomeWifiFragment : BaseHomeWifiFragment() {

    override fun showFail(tag: String, msg: String?) {
        // 若支付错误已由弹窗处理，则不再显示原始信息
        if (PaymentErrorDialogHolder.handleErrorMessage(
                msg,
                act2,
                listOf(pet)
            )
        ) {
            super.showFail(tag, null)
        } else {
            super.showFail(tag, msg)
        }
    }
}
