/*
 * Works out each tracked pet's activity total for today and reports progress through goalCount.
 * refreshTodayPetGoal gets daily activity records from the pet's request cache when the cache
 * covers the range from the earliest shown day to today, and from the repository otherwise. It
 * then sums today's pace values into the pet's tracker extras. After each pet is updated, that
 * pet's pid is pushed to goalCount so observers know which pet changed.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.mapToAwaitAll
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * 拉取每日活动宠物 目标的进度
 * 监听 goalCount 即可
 */
class ActivityGoalViewModel(private val activityDataRepository: ActivityDataRepository) :
    ViewModel() {

    /**
     * Stops refreshTodayPetGoal from running twice at once; it is set before launching and cleared
     * only after every pet has been handled.
     */
    private var refreshing: Boolean = false

    private val user: UserRecord by lazy { getCurrentUserRecord() }

    /**
     * 更新目标的 指针
     */
    val goalCount: NoLiveData<Long> = NoLiveData()


    /**
     * 刷新今日活动 宠物 目标的进度条数据
     */
    fun refreshTodayPetGoal() {
        if (refreshing) return
        refreshing = true
        viewModelScope.launch {
            // Pets without a tracker are skipped and never emit to goalCount.
            val tracks = user.getAllPets().filter { it.hasTracker() }
            tracks.mapToAwaitAll(4) { pet ->
                val requestCache = pet.requestCache

                val records = ActivityStatistics(pet).let { activityStatistics ->
                    val startDay = activityStatistics.showMinDay
                    val endDay = activityStatistics.today
                    // When the cache already covers startDay through endDay, no request is made.
                    if (!requestCache.shouldRequestRange(startDay, endDay)) {
                        requestCache.copyActivityRecords()
                    } else {
                        // A response that is not Content gives an empty map, which is not cached,
                        // so today's count becomes 0.
                        val response = activityDataRepository
                            .queryDailyActivityStat(user, pet, startDay, endDay)
                            .toSuspendRequestSingle()
                        (response as? HttpResponse.Content)?.value
                            ?.also { pet.requestCache.putActivityRecords(it, startDay, endDay) }
                            ?: HashMap()
                    }
                }

                val calendar = now()
                val days = Day.fromCalendar(calendar)
                pet.trackerExtras?.lastGoalCountTime = calendar.timeInMillis

                // Adds up pace over today's entries; for example, paces of 120 and 80 give a
                // realCount of 200, and no entry for today leaves 0.
                var count = 0
                records[days]?.forEach {
                    count += it.pace
                }
                pet.trackerExtras?.realCount = count
                AppLog.debug("queryGoal ${pet.name} ${pet.trackerExtras?.realCount}")
                goalCount.setNoLiveValue(pet.pid)
            }
            refreshing = false
        }
    }

}
