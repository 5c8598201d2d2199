/*
 * Holds a day offset plus hour and minute, orders values by day, then hour, then minute, and
 * projects them onto a base calendar date.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.ext.hour
import com.rallavex.pawfit.ext.minute
import java.util.Calendar

data class SelectedTime(
    var dateOffset: Int = 0,
    var hour: Int = 0,
    var minute: Int = 0,
) : Comparable<SelectedTime> {

    override fun compareTo(other: SelectedTime): Int {
        // The day offset decides first, so (1, 0, 0) sorts after (0, 23, 59); on equal hours, (0,
        // 10, 5) against (0, 10, 30) gives -25.
        return if (other.dateOffset == this.dateOffset) {
            if (other.hour == this.hour) {
                this.minute - other.minute
            } else {
                this.hour - other.hour
            }
        } else {
            this.dateOffset - other.dateOffset
        }
    }

    fun applyToCalendar(time: Calendar): Calendar {
        // A new Calendar takes the source instant, so the caller's calendar is left unchanged;
        // seconds and smaller fields stay as the source had them.
        val c = Calendar.getInstance()
        c.time = time.time
        c.add(Calendar.DATE, dateOffset)
        c.hour = hour
        c.minute = minute
        return c
    }
}
