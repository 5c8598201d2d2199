/*
 * Defines the contract for a tracker firmware upgrade: the presenter requests, starts, reports and
 * tracks an upgrade for a TrackerRecord, and the companion holds outcome strings for the request
 * step.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

interface FotaUpgradeContract {

    interface IView : ShowStatusView

    interface Presenter : BaseSimplePresenter {
        fun updateProgress(tracker: TrackerRecord, progress: Double, lastProgressCount: Long)
        fun reportCount(tracker: TrackerRecord, count: Long)
        /**
         * pidArray is a primitive LongArray, not a List<Long>, so callers pass longArrayOf or
         * toLongArray.
         */
        fun startUpgrade(tracker: TrackerRecord, newVersion: TrackerVersion, pidArray: LongArray)
        fun requestFota(tracker: TrackerRecord)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        const val fotaRequestSuccess = "FotaRequestSuccess"
        const val fotaRequestFail = "FotaRequestFail"
    }
}
