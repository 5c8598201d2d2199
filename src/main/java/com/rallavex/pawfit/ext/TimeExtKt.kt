/*
 * Each function returns a date-time format string resource, picking the "_a" variant when
 * is12HourFormat() is true. The text is read through getStringValue.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.R

fun getHourMinPattern(): String {
	return getStringValue(if (is12HourFormat()) R.string.hour_min_a else R.string.hour_min)
}

fun getMonthDayHourMinPattern(): String {
	return getStringValue(if (is12HourFormat()) R.string.month_day_hour_min_a else R.string.month_day_hour_min)
}

fun getMonthDayWeekHourMinPattern(): String {
	return getStringValue(if (is12HourFormat()) R.string.month_day_week_hour_min_a else R.string.month_day_week_hour_min)
}

fun getYearMonthDayHourMinPattern(): String {
	return getStringValue(if (is12HourFormat()) R.string.year_month_day_hour_min_a else R.string.year_month_day_hour_min)
}
