/*
 * Calendar helpers for day boundaries, day differences, same-day checks, per-hour lists and field
 * accessors. Most of them build fresh calendars through now() or calendarFromMillis, so the
 * receiver is left alone. startOfDay, clearSecondsMillis, setDateOnly, setDateTime and the field
 * setters do modify their receiver. Day counts divide milliseconds by 86400000 and truncate toward
 * zero. The hour lists depend on todayHourCount, so a day with a clock shift gives 23 or 25
 * entries instead of 24.
 */
package com.rallavex.pawfit.ext

import java.util.Calendar
import kotlin.math.absoluteValue

/**
 * 将时间返回到当天零时, 更精细的时间会被清除
 */
fun Calendar.startOfDay() = run {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    // This mutates the receiver and returns its new midnight millis, not the calendar.
    timeInMillis
}

/** 计算当前日期距离给定日期的天数 */
fun Calendar.dayDiff(other: Calendar): Int = ((timeInMillis - other.timeInMillis) / 86400000).toInt()

/** 当前日期是否为给定的日期 */
fun Calendar.isSameDay(other: Calendar): Boolean =
    other[Calendar.DATE] == get(Calendar.DATE)
            && other[Calendar.MONTH] == get(Calendar.MONTH)
            && other[Calendar.YEAR] == get(Calendar.YEAR)

/** 当前日期年份是否为给定的年份 */
fun Calendar.isSameYear(other: Calendar): Boolean = other[Calendar.YEAR] == get(Calendar.YEAR)

/** 当前日期是否为今天 */
val Calendar.isToday: Boolean get() = isSameDay(now())

/** 当前日期是否为昨天 */
val Calendar.isYesterday: Boolean get() = isSameDay(now().apply { add(Calendar.DATE, -1) })

/** 当前日期是否为今年 */
val Calendar.isThisYear: Boolean get() = isSameYear(now())

/** 返回当前日期距离给定日期的天数, 负数抹除为正数 */
fun Calendar.daysBetweenDates(other: Calendar): Int = now().apply { setDateOnly(this@daysBetweenDates) }.absDayDiff(now().apply { setDateOnly(other) })

/** 返回当前日期距离给定日期的天数, 负数抹除为正数 */
fun Calendar.absDayDiff(other: Calendar): Int {
    // The difference is truncated before abs, so 36 hours either way gives 1.
    val diff = ((other.timeInMillis - timeInMillis) / 86400000).toInt()
    return diff.absoluteValue
}

val Calendar.isAm: Boolean get() = get(Calendar.HOUR_OF_DAY) < 12

/** 返回今天每个小时的小时数 */
val Calendar.todayHours: List<Int> get() {
    // The work happens on a copy so the receiver's time is not moved to midnight.
    val now = calendarFromMillis(timeInMillis)
    now.startOfDay()
    val hours = mutableListOf<Int>()
    repeat(todayHourCount) {
        // Hours are read back from the calendar after each one-hour step. On a normal day the
        // result is 0..23.
        hours.add(now.get(Calendar.HOUR_OF_DAY))
        now.add(Calendar.HOUR, 1)
    }
    return hours
}

/** 返回今天每个小时的时间戳 */
val Calendar.todayHoursMillis: List<Long> get() {
    val now = calendarFromMillis(timeInMillis)
    now.startOfDay()
    val millis = mutableListOf<Long>()
    repeat(todayHourCount) {
        millis.add(now.timeInMillis)
        now.add(Calendar.HOUR, 1)
    }
    return millis
}

/** 获取给定时间戳的日历对象 */
fun calendarFromMillis(timeInMillis: Long) = now().apply {
    // The parameter shadows the property, so the calendar's own field is assigned through this.
    this.timeInMillis = timeInMillis
}

/** 时间对齐到分钟 */
fun floorToMinute(timeInMillis: Long): Long = timeInMillis - timeInMillis % 60000

/** 清除秒和毫秒的精度 */
fun Calendar.clearSecondsMillis(): Calendar = apply {
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** 周一为1,周日为7 */
val Calendar.dayOfWeekMondayFirst: Int
    get() {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Monday is 2, and (2+6)%7 = 1. Sunday is 1,
        // and (1+6)%7 = 0, which becomes 7 below.
        var dayOfWeek = (get(Calendar.DAY_OF_WEEK) + 6) % 7
        if (dayOfWeek == 0) {
            dayOfWeek = 7
        }
        return dayOfWeek
    }

/** 当天有多少个小时 */
val Calendar.todayHourCount: Int
    get() {
        // The length of the day is measured from this midnight to the next midnight, then
        // converted to whole hours.
        val calendar = calendarFromMillis(timeInMillis)
        calendar.startOfDay()
        val dayStartMillis = calendar.timeInMillis
        calendar.add(Calendar.DATE, 1)
        val dayEndMillis = calendar.timeInMillis
        return ((dayEndMillis - dayStartMillis) / 1000 / 60 / 60).toInt()
    }

/** 当前时间戳按每5小时分段后的序号, 转为string */
fun currentTimeBucket(): String {
    val currentMillis = now().timeInMillis
    // 1000*60*30*10 = 18,000,000 ms, which is 5 hours. Buckets are counted from the epoch, not
    // from local midnight, so the string changes every 5 hours of epoch time.
    val bucket = currentMillis / (1000 * 60 * 30 * 10)
    return bucket.toString()
}


/**
 * Each call returns a new calendar for the current moment in the default time zone and locale.
 */
fun now() = Calendar.getInstance()

/** date操作工具 */
var Calendar.month: Int
    get() = get(Calendar.MONTH)
    set(value) = set(Calendar.MONTH, value)

var Calendar.date: Int
    get() = get(Calendar.DATE)
    set(value) = set(Calendar.DATE, value)

var Calendar.year: Int
    get() = get(Calendar.YEAR)
    set(value) = set(Calendar.YEAR, value)

var Calendar.hour: Int
    get() = get(Calendar.HOUR_OF_DAY)
    set(value) = set(Calendar.HOUR_OF_DAY, value)

var Calendar.minute: Int
    get() = get(Calendar.MINUTE)
    set(value) = set(Calendar.MINUTE, value)

var Calendar.second: Int
    get() = get(Calendar.SECOND)
    set(value) = set(Calendar.SECOND, value)

var Calendar.millisecond: Int
    get() = get(Calendar.MILLISECOND)
    set(value) = set(Calendar.MILLISECOND, value)

var Calendar.dayOfWeek: Int
    get() = get(Calendar.DAY_OF_WEEK)
    set(value) = set(Calendar.DAY_OF_WEEK, value)

/**
 * Calendar.set(year, month, date) leaves the receiver's hour, minute, second and millisecond
 * unchanged.
 */
fun Calendar.setDateOnly(other: Calendar) {
    set(other.year, other.month, other.date)
}

/**
 * Seconds and milliseconds of the receiver are kept, not copied from other.
 */
fun Calendar.setDateTime(other: Calendar) {
    set(other.year, other.month, other.date, other.hour, other.minute)
}
