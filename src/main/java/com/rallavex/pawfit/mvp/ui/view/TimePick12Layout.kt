/*
 * Shows a picker of four wheels (date, 12-hour hour, minute, AM/PM) and edits a caller-supplied
 * Calendar in place. The wheels hold no data until initWithTime fills them and places each one
 * from currentTime. Each wheel gets a listener that writes the new value into currentTime and then
 * runs the max clamp followed by the min clamp. The clamps pull both the wheels and currentTime
 * back inside maxTime and minTime. The companion's private extensions hold the clamp and
 * hour-conversion logic and reach the private binding through getBinding.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutTimePicker12Binding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.formatDate
import com.rallavex.pawfit.ext.hour
import com.rallavex.pawfit.ext.minute
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSameDay
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.setDateOnly
import com.rallavex.pawfit.mvp.ui.view.whellview.WheelView
import java.util.Calendar

class TimePick12Layout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {
    companion object {
        const val TAG = "TimePickLayout"

        private fun TimePick12Layout.getBinding(): LayoutTimePicker12Binding {
            return this.binding
        }

        /**
         * Date limits are compared as date-wheel indices, not as Calendars. Past the max day, the
         * date is first snapped back to that day. On the max day itself, only the hour and minute
         * are checked.
         */
        private fun TimePick12Layout.applyMaxLimit(
            maxDate: Int,
            currentTime: Calendar,
            maxTime: Calendar
        ) {
            if (getBinding().wvDate.getSelected() >= maxDate) {
                if (getBinding().wvDate.getSelected() > maxDate) {
                    currentTime.setDateOnly(maxTime)
                    getBinding().wvDate.setDefault(maxDate)
                }
                // Minutes are checked only when the hour is at or above the max hour. With maxTime
                // 18:30, a choice of 18:45 becomes 18:30, while 17:45 is left alone.
                if (getSelectedHour() >= maxTime.hour) {
                    if (getSelectedHour() > maxTime.hour) {
                        setSelectedHour(maxTime.hour)
                        currentTime.hour = maxTime.hour
                    }
                    if (getBinding().wvMinute.getSelected() > maxTime.minute) {
                        currentTime.minute = maxTime.minute
                        getBinding().wvMinute.setDefault(maxTime.minute)
                    }
                }
            }
        }

        /**
         * Mirror of applyMaxLimit with every comparison reversed, so earlier days, hours or
         * minutes are raised to minTime.
         */
        private fun TimePick12Layout.applyMinLimit(
            minDate: Int,
            currentTime: Calendar,
            minTime: Calendar
        ) {
            if (getBinding().wvDate.getSelected() <= minDate) {
                if (getBinding().wvDate.getSelected() < minDate) {
                    currentTime.setDateOnly(minTime)
                    getBinding().wvDate.setDefault(minDate)
                }
                if (getSelectedHour() <= minTime.hour) {
                    if (getSelectedHour() < minTime.hour) {
                        setSelectedHour(minTime.hour)
                        currentTime.hour = minTime.hour
                    }
                    if (getBinding().wvMinute.getSelected() < minTime.minute) {
                        currentTime.minute = minTime.minute
                        getBinding().wvMinute.setDefault(minTime.minute)
                    }
                }
            }
        }

        /**
         * Hour-wheel index i shows i+1. Index 11 ("12") with PM gives 12 % 12 + 12 = 12. Index 2
         * ("03") with AM gives 3. Index 11 with AM gives 0.
         */
        private fun TimePick12Layout.getSelectedHour(): Int {
            val selectedHour = getBinding().wvHour.getSelected().clamp(0, 11) + 1
            // "12" on the hour wheel is hour 0 of its half day (12 AM = 0, 12 PM = 12)
            val hour = selectedHour % 12 + getBinding().wvAa.getSelected() * 12
            return hour
        }

        /**
         * Inverse of getSelectedHour for a 0–23 hour. 15 becomes index 2 ("03") with PM. 12
         * becomes index 11 ("12") with PM.
         */
        private fun TimePick12Layout.setSelectedHour(value: Int) {
            // Midnight is shown as "12" AM.
            if (value == 0) {
                getBinding().wvHour.setDefault(11)
                getBinding().wvAa.setDefault(0)
            } else {
                val isAM = value / 12 < 1
                val hour = value % 12
                getBinding().wvHour.setDefault(if (hour == 0) 11 else hour - 1)
                getBinding().wvAa.setDefault(if (isAM) 0 else 1)
            }
        }
    }

    private val binding =
        LayoutTimePicker12Binding.inflate(LayoutInflater.from(context), this, true)

    private val monthDayFormat = newFormat(getString2(R.string.month_day))
    fun initWithTime(
        now: Calendar,
        currentTime: Calendar,
        minTime: Calendar,
        maxTime: Calendar,
        maxDate: Int = 7
    ) {
        // Builds maxDate+1 days ending on now's date. Index 0 is maxDate days before now, and the
        // last index is now. With the default of 7, the wheel holds eight days.
        val availableDates = (0..maxDate).map { index ->
            calendarFromMillis(now.timeInMillis).apply {
                add(Calendar.DATE, index - maxDate)
            }
        }

        // If minTime's day is not in the list, the limit falls back to index 0.
        val minDate = availableDates.indexOfFirst { it.isSameDay(minTime) }.let {
            if (it == -1) 0 else it
        }

        // This index shadows the day-count parameter, and the listeners below use the index. A
        // maxTime outside the list also falls back to index 0.
        val maxDate = availableDates.indexOfLast { it.isSameDay(maxTime) }.let {
            if (it == -1) 0 else it
        }

        // A currentTime outside the list starts at the min index if it is earlier than minTime,
        // and at the max index otherwise.
        val defaultDate = availableDates.indexOfLast { it.isSameDay(currentTime) }.let {
            if (it == -1) {
                if (currentTime.timeInMillis < minTime.timeInMillis) minDate else maxDate
            } else it
        }
        binding.wvDate.setData(availableDates.map {
            if (it.isSameDay(now)) {
                getString2(R.string.today)
            } else {
                monthDayFormat.formatDate(it.time)
            }
        })
        binding.wvDate.setDefault(defaultDate)
        binding.wvDate.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                // The day is rebuilt as the first listed day plus the selected index, so index 3
                // means three days after availableDates[0]. Only the date fields of currentTime
                // are replaced.
                val newDate = calendarFromMillis(availableDates.get(0).timeInMillis).apply {
                    add(Calendar.DATE, getBinding().wvDate.getSelected())
                }
                currentTime.setDateOnly(newDate)
                // The min clamp runs last, so where both limits move the same wheel, the min
                // limit's value is the one kept.
                applyMaxLimit(maxDate, currentTime, maxTime)
                applyMinLimit(minDate, currentTime, minTime)
            }

            override fun onSelecting(id: Int, text: String?) {

            }

        })
        binding.wvHour.setData((1..12).map { "%02d".format(it) })
        binding.wvHour.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                // The hour and AM/PM wheels together make one 0–23 hour, so a change to either
                // re-reads both.
                currentTime.hour = getSelectedHour()
                applyMaxLimit(maxDate, currentTime, maxTime)
                applyMinLimit(minDate, currentTime, minTime)
            }

            override fun onSelecting(id: Int, text: String?) {

            }

        })
        binding.wvAa.setData(listOf(getString2(R.string.AM), getString2(R.string.PM)))
        binding.wvAa.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                currentTime.hour = getSelectedHour()
                applyMaxLimit(maxDate, currentTime, maxTime)
                applyMinLimit(minDate, currentTime, minTime)
            }

            override fun onSelecting(id: Int, text: String?) {

            }

        })
        // Positions the hour and AM/PM wheels from currentTime's 0–23 hour.
        setSelectedHour(currentTime.hour)
        binding.wvMinute.setData((0..59).map { "%02d".format(it) })
        // The minute-wheel index equals the minute, so clamping keeps the default within the 60
        // entries.
        binding.wvMinute.setDefault(currentTime.minute.clamp(0, 59))
        binding.wvMinute.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                currentTime.minute = getBinding().wvMinute.getSelected().clamp(0, 59)
                applyMaxLimit(maxDate, currentTime, maxTime)
                applyMinLimit(minDate, currentTime, minTime)
            }

            override fun onSelecting(id: Int, text: String?) {

            }

        })
    }

    /**
     * Limits a value to min..max: 14.clamp(0, 11) is 11, and -2.clamp(0, 11) is 0.
     */
    fun Int.clamp(min: Int, max: Int): Int {
        return Math.min(max, Math.max(min, this))
    }
}
