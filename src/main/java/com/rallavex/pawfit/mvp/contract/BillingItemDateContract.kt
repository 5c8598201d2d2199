/*
 * Declares the billing item expiry contract: the presenter queries billing history and calculates
 * expiry over a list of items, and the view receives a map from each billing item to an Int.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord

interface BillingItemDateContract {

    companion object{
        const val QUERY_DATA_SUCCESS="QueryBillingItemDataSuccess"

        const val QUERY_ITEM_SUCCESS="QueryBillingItemDataSuccess"
    }

    interface IView: ShowStatusView {
        /**
         * Each billing item key is paired with exactly one Int value.
         */
        fun showExpireItems(expireItems:Map<BillingItemRecord,Int>)
    }

    interface Presenter: BaseSimplePresenter{
        fun queryBillingHistory()
        fun calculateExpired(items:List<BillingItemRecord>)
    }

    interface View: BaseSimpleView<Presenter>,IView
}
