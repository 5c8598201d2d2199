/*
 * Declares how a payment outcome is reported. The presenter submits a device id, a plan id, a
 * PayResult and a payment-method string, and the view shows status and String data.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowDataView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.PayResult

interface PortalPayContract {

    interface IView : ShowStatusView, ShowDataView<String>

    interface Presenter : BaseSimplePresenter {

        fun submitPayResult(
            deviceId: String,
            planId: Long,
            payResult: PayResult,
            paymentMethod: String
        )

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val portalPaySuccessTag = "PortalPaySuccess"
        /**
         * String comparison is case-sensitive, so any match must use "PortalPayFAIL" exactly, not
         * the casing of the constant's name.
         */
        const val portalPayFailTag = "PortalPayFAIL"

    }

}
