/*
 * Declares a pre-check of a price plan. The presenter takes an identity string with a
 * PricePlanData, and the view is shown a PricePlanData paired with a PlanPayable, alongside
 * loading-dialog and status display.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.PlanPayable
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface PlanPreCheckContract {

    interface IView : ILoadingDialogView, ShowStatusView {

        fun showPreCheckResult(
            plan: PricePlanData,
            payable: PlanPayable
        )

    }

    interface Presenter : BaseSimplePresenter {

        fun checkPlan(identity: String, plan: PricePlanData)

    }

    /**
     * Binds BaseSimpleView to this contract's Presenter type and adds the IView callbacks, while
     * IView on its own can be implemented without the base view.
     */
    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val preCheckFailTag = "PreCheckFail"

    }

}
