package com.rallavex.pawfit.common.util

object TimeUtils {

    // drops the remainder
    fun toHours(millisecond: Long): Long {
        // Each step truncates: 7,199,999 ms → 7,199 s → 119 min → 1 h.
        return toMinutes(millisecond) / 60
    }

    // drops the remainder
    fun toMinutes(millisecond: Long): Long {
        return toSeconds(millisecond) / 60
    }


    // drops the remainder
    fun toSeconds(millisecond: Long): Long {
        return millisecond / 1000
    }
}
