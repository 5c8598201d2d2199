/*
 * Declares the billing list contract: the presenter builds billing items for an identity,
 * refreshes the list or queries it by device ID, and the view shows the resulting items.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord

/**
 * 续订管理模块合约
 */

interface BillingListContract {

    companion object{
        const val QUERY_ITEMS_SUCCESS="QueryItemsSuccess"

        const val QUERY_ITEMS_FAIL="QueryItemsFail"
    }

    interface IView:ShowStatusView{

        fun showItems(items:List<BillingItemRecord>)
    }

    interface Presenter:BaseSimplePresenter{
        /**
         * callback defaults to null, so callers may omit it; when given, it receives a Throwable
         * or null.
         */
        fun makeBillingItems(identity:String,callback:((Throwable?)->Unit)?=null)
        fun refreshBillingList()
        fun queryBillingByDevice(deviceID:String)
    }

    interface View:BaseSimpleView<Presenter>,IView
}
