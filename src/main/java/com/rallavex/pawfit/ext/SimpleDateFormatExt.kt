/*
 * Builds a SimpleDateFormat in the current language's locale and formats milliseconds, Calendar or
 * Date values with it. Each newFormat call creates a new formatter.
 */
package com.rallavex.pawfit.ext

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun newFormat(str: String?): SimpleDateFormat {
    return SimpleDateFormat(str, currentLanguage.locale)
}

@JvmName("newFormatOf")
fun String?.newFormat(): SimpleDateFormat = newFormat(this)

fun SimpleDateFormat.formatMillis(time: Long): String {
    return format(time)
}

fun SimpleDateFormat.formatCalendar(time: Calendar): String {
    return format(time.time)
}

fun SimpleDateFormat.formatDate(time: Date): String {
    return format(time)
}
