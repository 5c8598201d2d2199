/*
 * Each pet with a tracker gets its own repository query over the same window, from local midnight
 * to now. Results come back on the main thread, where they update that pet's tracker extras and
 * notify the view for that pet alone. Every subscription is held by the presenter's disposables,
 * so they can all be dropped together.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.contract.ActivityGoalContract
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import java.util.Calendar

/**
 * Sums today's pace of every pet with a tracker into its realCount and reports each pet once its
 * count is known.
 */
class ActivityGoalPresenter(
    private val view: ActivityGoalContract.IView,
    private val activityDataRepository: ActivityDataRepository
) : ActivityGoalContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun queryActivityGoal() {
        val user = getCurrentUserRecord()
        val end = System.currentTimeMillis()
        // Midnight of the current day in the device's default time zone. For example, a call at
        // 14:35:12.500 gives 00:00:00.000 of the same date, so the window covers today up to the
        // call.
        val start = Calendar.getInstance().apply {
            timeInMillis = end
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        user.getAllPets().filter { it.hasTracker() }.forEach { pet ->
            activityDataRepository.queryActivityStat2(user, pet, start, end)
                .observeOnMainThread()
                .subscribe({ records ->
                    pet.trackerExtras?.realCount = records.sumOf { it.pace }
                    // The stamp is the window end, taken before the request was sent, not the time
                    // the answer arrived.
                    pet.trackerExtras?.lastGoalCountTime = end
                    view.showActivityGoal(pet.pid)
                }, {
                    // A failed pet keeps its last count; the others are still reported.
                    AppLog.errorWithTag("ActivityGoalPresenter", AppLog.getStackTraceString2(it))
                })
                .also { add(it) }
        }
    }
}
