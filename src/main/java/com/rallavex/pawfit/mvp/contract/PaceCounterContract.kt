/*
 * Pairs a presenter that starts pace for the tid it is given with a view that only inherits status
 * display. The two constants name the success and failure outcomes.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView

interface PaceCounterContract {
    interface Presenter :BaseSimplePresenter{
        fun startPace(tid:Long)
    }

    interface IView:ShowStatusView {

    }

    interface View:BaseSimpleView<Presenter>,IView{

    }

    companion object {
        const val paceSuccess = "PaceSuccess"

        const val paceFail = "PaceFail"
    }
}
