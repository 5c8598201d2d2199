/*
 * Declares a presenter that queries the activity goal and a view that is handed a Long pid to show
 * it.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface ActivityGoalContract {

    interface Presenter : BaseSimplePresenter {
        fun queryActivityGoal()
    }

    interface IView {
        fun showActivityGoal(pid: Long)
    }

    interface View : BaseSimpleView<Presenter>, IView
}
