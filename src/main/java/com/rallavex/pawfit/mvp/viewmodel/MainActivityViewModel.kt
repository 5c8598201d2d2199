/*
 * Loads a pet's daily activity records and publishes them, with success or error tags, through
 * NoLiveData holders. loadActivities queues a request and launches a coroutine that, under a
 * mutex, keeps only the queued request with the earliest showMinDay and runs it through
 * queryActivities before posting the outcome. queryActivities moves the start day based on the
 * repository's stored time range, then answers from the pet's request cache or fetches from the
 * repository and merges into that cache. Switching pets or clearing the view model calls
 * cancelJobs, which empties the queue, cancels the launched jobs and forgets the current pet and
 * query.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.cancelSafely
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.WrapperThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class MainActivityViewModel(
    private val activityDataRepository: ActivityDataRepository,
) : TagStatusNoLiveViewModel() {

    /**
     * The user record is resolved on first access, which happens inside queryActivities.
     */
    private val userLazy = lazy { getCurrentUserRecord() }
    private val user: UserRecord
        get() = userLazy.value

    private val activitiesLiveData = NoLiveData<Map<Day, List<ActivityRecord>>>()
    val activities: NoLiveData<Map<Day, List<ActivityRecord>>>
        get() = activitiesLiveData
    /**
     * Holds every coroutine launched by loadActivities so cancelJobs can cancel it; entries leave
     * this list only in cancelJobs.
     */
    private val jobs = arrayListOf<Job>()

    private var currentPet: BasePetRecord? = null
    private var currentQuery: QueryData? = null
    /**
     * Pending requests; a worker runs only the one with the earliest showMinDay and drops the
     * others.
     */
    private val queryQueue: LinkedList<QueryData> = LinkedList()

    /**
     * Each launched worker holds this lock while it drains the queue, so a later worker waits and
     * often finds the queue already empty.
     */
    private var mutex: Mutex = Mutex()
    private suspend fun queryActivities(
        pet: BasePetRecord,
        showMinDay: Day,
        startDay: Day,
        endDay: Day
    ): HttpResponse<HashMap<Day, List<ActivityRecord>>> {
        val requestCache = pet.getRequestCache()
        val timeRange = withContext(Dispatchers.IO) { activityDataRepository.queryTimeRange(user, pet) }
        val start = timeRange?.let { Day.fromTimeMillis(it.start) }
        val end = timeRange?.let { Day.fromTimeMillis(it.end) }
        AppLog.debugWithTag(TAG, "timeRange = $start ~ $end")
        var resultStart = startDay
        // When the stored range covers all of showMinDay and begins after startDay, the range's
        // first day is used only if it is the 1st of a month; otherwise, or when there is no
        // covering range, showMinDay is used. Example: startDay March 1 and a range starting April
        // 1 gives April 1, while a range starting April 5 gives showMinDay.
        if (timeRange != null
            && timeRange.end >= showMinDay.endTime && timeRange.start <= showMinDay.startTime
        ) {
            if (timeRange.start > startDay.startTime) {
                resultStart = Day.fromTimeMillis(timeRange.start)
                if (resultStart.dayOfMonth != 1) {
                    resultStart = showMinDay
                }
            }
        } else {
            resultStart = showMinDay
        }
        // When the cache reports that resultStart..endDay needs no request, a copy of the cached
        // records is returned with no network call.
        if (!requestCache.shouldRequestRange(resultStart, endDay))
            return HttpResponse.Content(requestCache.copyActivityRecords())
        AppLog.infoWithTag(TAG, "pet = ${pet.name} from = $resultStart ,end = $endDay")

        val single = activityDataRepository.queryDailyActivityStat(user, pet, resultStart, endDay)
        val response = single.toSuspendRequestSingle()
        return when (response) {
            is HttpResponse.Content -> {
                AppLog.infoWithTag(TAG, "_queryActivities response.value = ${response.value.size}")
                // The fetched records are merged into the cache, and the whole cache is returned
                // as a copy rather than only the fetched days.
                requestCache.putActivityRecords(response.value, resultStart, endDay)
                HttpResponse.Content(requestCache.copyActivityRecords())
            }

            is HttpResponse.Error -> {
                // Cancellation is still returned as an Error but is not logged.
                if(response.error !is CancellationException)
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(response.error))
                HttpResponse.Error(response.error)
            }
        }
    }

    override fun onCleared() {
        cancelJobs()
        super.onCleared()
    }

    fun cancelJobs() {
        queryQueue.clear()
        // Removing through the iterator lets each job leave the list while it is walked; a failing
        // cancel is ignored so the job is still removed and the loop continues.
        val register = jobs.iterator()
        try {
            while (register.hasNext()) {
                val job = register.next()
                try {
                    job.cancelSafely()
                } catch (e: Throwable) {

                }
                register.remove()
            }
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, "cancel activity viewmodel fail: ${AppLog.getStackTraceString2(e)}")
        }
        currentQuery = null
        currentPet = null
    }

    /**
     * 切换宠物时取消所有任务, 取 showMinDay 最早的查询
     */
    fun loadActivities(pet: BasePetRecord, showMinDay: Day, startDay: Day, endDay: Day) {
        AppLog.infoWithTag(TAG, "pet = ${pet.name} showMinDay = $showMinDay ,endDay = $endDay")
        // A null currentPet counts as a different pet, so the first call also runs cancelJobs.
        val isSamePet = currentPet?.let { currentPet -> currentPet.pid == pet.pid } ?: false
        if (!isSamePet) {
            //new pet
            cancelJobs()
        }
        currentPet = pet
        synchronized(queryQueue) {
            queryQueue.add(QueryData(pet, showMinDay, startDay, endDay))
        }
        jobs.add(viewModelScope.launch {
            mutex.withLock {
                while (true) {
                    // Takes the request with the earliest showMinDay and clears the rest; with
                    // queued showMinDays of January 1 and March 1, only the January 1 request
                    // runs.
                    val queryData = synchronized(queryQueue) {
                        val waitQueryData =
                            queryQueue.minByOrNull { queryData -> queryData.showMinDay.startTime }
                        queryQueue.clear()
                        waitQueryData
                    }
                    if (queryData == null) break
                    AppLog.debugWithTag(TAG, "minQueryData = $queryData")
                    val start = System.currentTimeMillis()
                    val response =
                        queryActivities(pet, queryData.showMinDay, queryData.startDay, queryData.endDay)
                    // Pads each pass to at least 500 ms: a 120 ms query waits 380 ms more, while a
                    // 700 ms query gives max(-200, 0) = 0.
                    val delayTime = max(500L - (System.currentTimeMillis() - start), 0L)
                    AppLog.debug("delayTime = $delayTime")
                    if (delayTime > 0L) {
                        delay(delayTime)
                    }
                    // A job cancelled during the query or the wait stops here and posts nothing.
                    if(!isActive) return@launch
                    when (response) {
                        is HttpResponse.Content -> {
                            // The success tag is posted first and the records 500 ms later.
                            tagSuccess.setNoLiveValue(TagSuccess(SUCCESS_TAG))
                            delay(500)
                            activitiesLiveData.setNoLiveValue(response.value)
                            AppLog.debugWithTag(TAG, "response.value = ${response.value.size}")
                        }

                        is HttpResponse.Error -> {
                            // Error code 121 wraps the error together with the pet; any error ends
                            // this worker, so requests queued after this point wait for the next
                            // launch.
                            tagError.setNoLiveValue(
                                TagThrowable(
                                    ERROR_TAG,
                                    if (response.error.errorCode == 121) WrapperThrowable(
                                        response.error,
                                        pet
                                    ) else response.error
                                )
                            )
                            return@launch
                        }
                    }
                }
            }
        })
    }

    companion object {
        const val TAG = "MainActivityViewModel"
        const val SUCCESS_TAG = "QueryActivitySuccess"
        const val ERROR_TAG = "QueryActivityError"
    }

}
