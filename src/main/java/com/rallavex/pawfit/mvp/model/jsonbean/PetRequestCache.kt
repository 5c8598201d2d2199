/*
 * Caches per-day pet data in memory: activity records for one covered day range, and trip lists
 * per day, each with its own fetch time. Callers check shouldRequestRange before fetching, then
 * pass results to putActivityRecords, which either merges into the current range or replaces it.
 * Activity freshness hangs on the single lastRequestTime, while each trip entry ages on its own
 * and getTripsForDay drops it once stale.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import java.util.Calendar

@StabilityInferred(parameters = 0)
class PetRequestCache {
    companion object {
        /**
         * 300,000 ms, the freshness window for activity data and for each trip entry.
         */
        const val REQUEST_EXPIRE_MILLIS: Long = 5 * 60 * 1000
        const val ONE_DAY_MILLIS: Long = 24 * 3600 * 1000
    }

    /**
     * Zero makes shouldRequestRange report expired for any covered range.
     */
    private var lastRequestTime: Long = 0
    private val activityRecordsByDay = HashMap<Day, List<ActivityRecord>>()
    private val tripsByDay = HashMap<Day, RequestTimeWithData>()
    /**
     * Null means no range is covered, so isRangeCached is false for every query.
     */
    private var requestRange: Pair<Day, Day>? = null

    fun shouldRequestRange(minDay:Day,maxDay: Day):Boolean{
        // Example: with a five-minute window, a covered range last filled 299,999 ms ago is still
        // fresh; at 300,000 ms it must be requested again.
        return if (!isRangeCached(minDay,maxDay)) {
            true
        } else {
            System.currentTimeMillis() - lastRequestTime >= REQUEST_EXPIRE_MILLIS
        }
    }

    fun clearCache(){
        activityRecordsByDay.clear()
        tripsByDay.clear()
        lastRequestTime = 0
    }

    fun putActivityRecords(result:Map<Day, List<ActivityRecord>>,startDay: Day,endDay: Day){
        // A covered range keeps its bounds and merges days; any other range discards all held days
        // and becomes the new range.
        if (isRangeCached(startDay,endDay)) {
            lastRequestTime = System.currentTimeMillis()
            this.activityRecordsByDay.putAll(result)
        }else{
            this.activityRecordsByDay.clear()
            this.activityRecordsByDay.putAll(result)
            lastRequestTime = System.currentTimeMillis()
            requestRange = startDay to endDay
        }
    }

    fun putTrips(trips: List<TripRecord>, day: Day) {
        tripsByDay[day] = RequestTimeWithData(System.currentTimeMillis(), trips)
    }

    /**
     * Returns every stored trip whatever its age, unlike getTripsForDay.
     */
    fun getAllTrips() = tripsByDay.map { (_,value) ->
        value.getTripList()
    }.flatten()

    fun getTripsForDay(day: Day): List<TripRecord>? {
        (tripsByDay[day] ?: return null).apply {
            // A fresh entry is returned as a new list; a stale one is removed, so reading also
            // prunes.
            return if (System.currentTimeMillis() - getRequestTimeMillis() < REQUEST_EXPIRE_MILLIS) {
                ArrayList<TripRecord>().apply {
                    addAll(getTripList())
                }
            } else {
                tripsByDay.remove(day)
                null
            }
        }

    }

    /**
     * Only the map is new; the record lists are the same instances the cache holds.
     */
    fun copyActivityRecords() = HashMap<Day, List<ActivityRecord>>().apply {
        putAll(activityRecordsByDay)
    }

    //把起始时间在24小时以内的Trips从缓存队列移除
    fun removeRecentTrips(){
        val now = System.currentTimeMillis()
        val iterator = tripsByDay.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Days starting up to 86,400,000 ms ago, and any day starting in the future, are
            // removed; a day that started 10 hours ago goes.
            if (now - entry.key.startTime <= ONE_DAY_MILLIS) {
                iterator.remove()
            }

        }
    }

    /**
     * 以6天前为起点，获取连续6天；
     * 只要其中有一天在缓存中没有数据就返回true，无论结果是空的还是非空的，都表示这一天有缓存
     */
    fun hasUncachedLastSixDays(): Boolean {
        // Starts six days back and takes six successive next() days, so the starting day itself is
        // not checked.
        val calendar = now().apply {
            add(Calendar.DATE,-6)
        }
        val lastSixDays = ArrayList<Day>(10).apply {
            var day = Day.fromCalendar(calendar)
            repeat(6){
                day =day.next().apply {
                    add(day)
                }

            }

        }

        if (lastSixDays.isEmpty()){
            return  false
        }
        for (day in lastSixDays) {
            // Each check goes through getTripsForDay, so stale days count as uncached and are
            // removed along the way.
            if (getTripsForDay(day) == null) {
                return true
            }
        }
        return false
    }
    fun isRangeCached(minDay: Day,maxDay:Day):Boolean{
        return (this.requestRange?.let {
            // Example: a range from Monday to Friday covers a query from Tuesday to Thursday, but
            // not one from Sunday to Wednesday.
            it.first.startTime<=minDay.startTime&&it.second.endTime>=maxDay.endTime
        }?:null)?:false
    }
    fun setRequestRange(range:Pair<Day,Day>?){
        this.requestRange = range
    }

    fun getRequestRange():Pair<Day,Day>?{
        return requestRange
    }

    /**
     * Trips are left in place; only activity data and the range are reset.
     */
    fun resetAll(){
        this.activityRecordsByDay.clear()
        this.lastRequestTime = 0
        this.requestRange = null
    }

    private data class RequestTimeWithData(
        private val requestTime: Long,
        private val data: List<TripRecord>
    ){
        fun getRequestTimeMillis() = requestTime
        fun getTripList() = data
    }
}
