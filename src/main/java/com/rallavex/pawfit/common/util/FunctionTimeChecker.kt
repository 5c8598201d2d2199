/*
 * Measures whole seconds elapsed since a millisecond timestamp and checks them against windows
 * taken from Const. Each check accepts only 0 up to, but not including, the limit.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.common.base.Const

object FunctionTimeChecker {
    // 检查时间是否在十分钟内
    fun isWithinTenMinutes(time: Long): Boolean {
        val seconds = elapsedSeconds(time)
        return seconds in 0..<Const.TEN_MINUTES_SECONDS
    }

    // 检查时间是否在限定时间内
    fun isWithinLimit(isTr3orAbove: Boolean, time: Long): Boolean {
        val seconds = elapsedSeconds(time)
        return seconds in 0..<Const.getTrackerPeriod(isTr3orAbove)
    }

    // 检查时间是否在4秒内
    fun isWithinFourSeconds(time: Long): Boolean {
        val seconds = elapsedSeconds(time)
        return seconds in 0..<Const.FOUR_SECONDS
    }

    // 检查时间是否在限定时间内
    fun isWithinLimitOrAbove(isTr3orAbove: Boolean, time: Long): Boolean {
        val seconds = elapsedSeconds(time)
        return seconds in 0..<Const.getTrackerPeriod(isTr3orAbove)
    }

    fun elapsedSeconds(time: Long): Long {
        val currentTime = System.currentTimeMillis()
        // Integer division truncates toward zero. 1999 ms ago gives 1, and 500 ms in the future
        // gives 0, which still passes the window checks.
        return (currentTime - time) / 1000 // 转换为秒
    }

    fun remainingTime(time: Long): Long {
        // Goes negative once more than ten minutes have passed.
        return Const.TEN_MINUTES_SECONDS - elapsedSeconds(time)
    }
}
