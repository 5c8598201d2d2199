/*
 * Declares a callback-based presenter for billing items: each method reports its outcome through
 * its own lambda rather than through the view, whose interface adds nothing beyond ShowStatusView.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord

interface BillingItemCheckContract {

    companion object{
        const val OUT_SIZE="OutSize"
        const val PENDING="Pending"
        const val RECURRING="Recurring"
    }

    interface Presenter:BaseSimplePresenter{
        /**
         * The callback's argument is nullable, so callers must handle a missing payment status
         * record.
         */
        fun checkBillingItem(identity:String,index:Int,callback:(PaymentStatusRecord?)->Unit)
        fun updatePaymentState(identity:String,paymentId:Long,state:String, callback:(Boolean)->Unit)
        fun queryPaymentDetail(identity:String,paymentId:Long, callback:(String?)->Unit)
        /**
         * The callback gets a Boolean result together with an optional String.
         */
        fun verifyBillingItem(identify:String, fromRemote:Boolean, callback:(Boolean,String?)->Unit)
        /**
         * Unlike the other methods, the result here is only a Boolean.
         */
        fun confirmBillingItem(identity: String, onResult:(Boolean)->Unit)
    }
    interface IView:ShowStatusView{
    }

    interface View:BaseSimpleView<Presenter>,IView

}
