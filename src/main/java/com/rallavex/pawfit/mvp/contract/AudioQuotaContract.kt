/*
 * Declares a presenter that queries an audio quota and a view that shows it as an Int, with status
 * shown through ShowStatusView.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView

interface AudioQuotaContract {

    companion object{
        /**
         * QUERY_SUCCESS and QUERY_FAIL are distinct keys for the two outcomes of the query.
         */
        const val QUERY_SUCCESS="QuerySuccess"

        const val QUERY_FAIL="QueryFail"
    }

    interface Presenter:BaseSimplePresenter{
        fun queryQuota()
    }

    interface IView:ShowStatusView{

        fun showQuota(num:Int)
    }

    interface View:BaseSimpleView<Presenter>,IView
}
