/*
 * Declares the plan list contract. loadPlans takes no arguments, and the view receives a List of
 * PricePlanDataPair through ShowDataView, with loading-dialog and status display.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowDataView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanDataPair
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PricePlanContract {

    interface IView : ILoadingDialogView, ShowStatusView, ShowDataView<List<PricePlanDataPair>>

    interface Presenter : BaseSimplePresenter {

        fun loadPlans()

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        /**
         * These are compile-time constants, so each reference is inlined as the literal string.
         */
        const val queryPlanSuccessTag = "QueryPlanSuccess"
        const val queryPlanFailTag = "QueryPlanFAIL"

    }

}
