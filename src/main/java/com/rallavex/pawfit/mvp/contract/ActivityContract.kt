/*
 * Declares the activity record contract: the presenter loads a pet's activities between a start
 * day and an end day, and the view shows progress, an empty state or the records grouped by day.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

interface ActivityContract {

    companion object {
        /**
         * String key for a failed activity load.
         */
        const val LOAD_ERROR = "LoadActivityError"
    }

    interface Presenter : BaseSimplePresenter {
        fun loadActivities(pet: BasePetRecord, startDay: Day, endDay: Day, withAni: Boolean)
    }

    interface IView : ShowStatusView {
        fun showProgress()
        fun hideLoading()
        fun showEmpty()
        /**
         * Each Day key maps to that day's list of activity records.
         */
        fun showDailyRecords(dailyRecords: Map<Day, List<ActivityRecord>>)
    }

    interface View : BaseSimpleView<Presenter>, IView
}
