/*
 * Defines the gift-code screen contract: the view shows a status key and PaymentStatusRecord data,
 * and the presenter submits a code for an identity.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowDataView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord

interface GiftCodeContract {
    companion object {
        /**
         * GiftCodePresenter sends once for server error code 328 and expire for 327.
         */
        const val success = "GiftCodeSuccess"
        const val error = "GiftCodeError"
        const val expire = "GiftCodeExpire"
        const val once = "GiftCodeOnce"
    }


    interface IView : ShowStatusView, ShowDataView<PaymentStatusRecord>

    interface Presenter : BaseSimplePresenter {
        fun submitCode(identity: String, code: String)
    }

    interface View : BaseSimpleView<Presenter>, IView
}
