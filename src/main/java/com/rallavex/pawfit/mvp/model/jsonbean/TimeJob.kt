package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A queued job on the item sid, taking time milliseconds; jobs with less time go first. Two jobs
 * on the same sid are equal, so queuing one again replaces the other. The empty job (time 0) only
 * wakes the queue up.
 */
class TimeJob<T>(
    val sid: Long,
    val data: T,
    val time: Long
) : Comparable<TimeJob<T>> {

    fun isEmpty(): Boolean = sid == EMPTY_SID

    override fun compareTo(other: TimeJob<T>): Int = time.compareTo(other.time)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeJob<*>) return false
        return sid == other.sid
    }

    override fun hashCode(): Int = sid.hashCode()

    companion object {
        private const val EMPTY_SID = Long.MIN_VALUE

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> empty(): TimeJob<T> = TimeJob(EMPTY_SID, null as T, 0L)
    }
}
