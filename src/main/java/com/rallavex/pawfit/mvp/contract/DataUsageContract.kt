/*
 * Declares a presenter that loads data usage for a tracker, and a view that receives the usage as
 * a single String.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface DataUsageContract {
    interface Presenter:BaseSimplePresenter{
        fun loadDataUsage(tracker:TrackerRecord)
    }

    interface IView{
        fun showUsage(data:String)
    }

    interface View:BaseSimpleView<Presenter>,IView
}
