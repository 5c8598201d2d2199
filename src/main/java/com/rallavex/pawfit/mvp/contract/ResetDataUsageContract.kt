/*
 * Declares resetDataUsage and a separate confirmResetDataUsage, both taking a TrackerRecord. The
 * view is shown a ResetDataRecord, with loading and status display.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

interface ResetDataUsageContract {

    interface IView : ShowStatusView, ILoadingDialogView {

        fun showResetResult(record: ResetDataRecord)

    }

    interface Presenter : BaseSimplePresenter {

        fun resetDataUsage(tracker: TrackerRecord)

        /**
         * Nothing in the interface orders this call after resetDataUsage, so any required sequence
         * is left to the implementation.
         */
        fun confirmResetDataUsage(tracker: TrackerRecord)

    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {

        const val resetDataUsageSuccessTag = "ResetDataUsageSuccess"
        const val resetDataUsageFailTag = "ResetDataUsageFail"

    }

}
