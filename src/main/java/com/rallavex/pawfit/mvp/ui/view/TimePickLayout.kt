/*
 * Builds a date, hour and minute wheel picker that edits a caller-supplied Calendar in place.
 * initWithTime fills the date wheel with the days from maxDate days ago through today, sets each
 * wheel from currentTime and registers its listener. Each listener writes its wheel into
 * currentTime, then runs two local clamp functions that pull the wheels and currentTime back to
 * maxTime or forward to minTime. The wheels get their data and listeners only in initWithTime, so
 * it must be called first.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutTimePickerBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.formatDate
import com.rallavex.pawfit.ext.hour
import com.rallavex.pawfit.ext.minute
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSameDay
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.setDateOnly
import com.rallavex.pawfit.mvp.ui.view.whellview.WheelView
import java.text.SimpleDateFormat
import java.util.Calendar

class TimePickLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Formats the date wheel labels with the pattern held in R.string.month_day.
     */
    private val dateFormat: SimpleDateFormat = newFormat(getString2(R.string.month_day))

    /**
     * Inflates the picker layout attached to this view.
     */
    private var binding = LayoutTimePickerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * initialize the time pick date
     * @param maxDate is the backward days from today
     */
    fun initWithTime(
        now: Calendar,
        currentTime: Calendar,
        minTime: Calendar,
        maxTime: Calendar,
        maxDate: Int = 7
    ) {
        // Yields maxDate + 1 days, oldest first: with maxDate = 7, index 0 is seven days before
        // now and index 7 is today.
        val dateCalendars = (0..maxDate).map {
            calendarFromMillis(now.timeInMillis).apply {
                add(Calendar.DAY_OF_MONTH, -maxDate + it)
            }
        }

        // When minTime or maxTime falls outside the listed days, its index falls back to 0.
        val minDateIndex = dateCalendars.indexOfFirst { it.isSameDay(minTime) }.takeIf { it != -1 } ?: 0
        val maxDateIndex = dateCalendars.indexOfLast { it.isSameDay(maxTime) }.takeIf { it != -1 } ?: 0
        // A currentTime outside the list is placed on minTime's day if it is earlier than minTime,
        // otherwise on maxTime's day.
        val currentDateIndex =
            dateCalendars.indexOfLast { it.isSameDay(currentTime) }.takeIf { it != -1 } ?: if (currentTime.timeInMillis < minTime.timeInMillis) {
                minDateIndex
            } else {
                maxDateIndex
            }

        // Used with maxDateIndex: a later date returns to maxTime's day, and on that day a later
        // hour or minute drops to maxTime's; e.g. with maxTime at 14:30 today, a selection of
        // 16:45 becomes 14:30.
        fun clampToMin(index: Int) {
            if (binding.wvDate.selected >= index) {
                if (binding.wvDate.selected > index) {
                    currentTime.setDateOnly(maxTime)
                    binding.wvDate.setDefault(index)
                }
                if (binding.wvHour.selected >= maxTime.hour) {
                    if (binding.wvHour.selected > maxTime.hour) {
                        currentTime.hour = maxTime.hour
                        binding.wvHour.setDefault(maxTime.hour)
                    }
                    if (binding.wvMinute.selected > maxTime.minute) {
                        currentTime.minute = maxTime.minute
                        binding.wvMinute.setDefault(maxTime.minute)
                    }
                }
            }
        }

        // Mirror image used with minDateIndex, raising an earlier date, hour or minute to
        // minTime's.
        fun clampToMax(index: Int) {
            if (binding.wvDate.selected <= index) {
                if (binding.wvDate.selected < index) {
                    currentTime.setDateOnly(minTime)
                    binding.wvDate.setDefault(index)
                }
                if (binding.wvHour.selected <= minTime.hour) {
                    if (binding.wvHour.selected < minTime.hour) {
                        currentTime.hour = minTime.hour
                        binding.wvHour.setDefault(minTime.hour)
                    }
                    if (binding.wvMinute.selected < minTime.minute) {
                        currentTime.minute = minTime.minute
                        binding.wvMinute.setDefault(minTime.minute)
                    }
                }
            }
        }

        // Today's entry is labelled with R.string.today instead of a formatted date.
        binding.wvDate.setData(dateCalendars.map { if (it.isSameDay(now)) getString2(R.string.today) else dateFormat.formatDate(it.time) })
        binding.wvDate.setDefault(currentDateIndex)
        binding.wvDate.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                // Oldest listed day plus the selected index, e.g. index 3 with maxDate 7 is four
                // days before now.
                currentTime.setDateOnly(calendarFromMillis(dateCalendars.first().timeInMillis).apply {
                    add(Calendar.DAY_OF_MONTH, binding.wvDate.selected)
                })
                clampToMin(maxDateIndex)
                clampToMax(minDateIndex)
            }

            override fun onSelecting(id: Int, text: String?) = Unit
        })

        // Entry i reads as hour i, so the selected index is the hour.
        binding.wvHour.setData(MutableList(24) { String.format("%02d", it) })
        binding.wvHour.setDefault(clamp(currentTime.hour, 0, 23))
        binding.wvHour.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                currentTime.hour = clamp(binding.wvHour.selected, 0, 23)
                clampToMin(maxDateIndex)
                clampToMax(minDateIndex)
            }

            override fun onSelecting(id: Int, text: String?) = Unit

        })
        binding.wvMinute.setData(MutableList(60) { String.format("%02d", it) })
        binding.wvMinute.setDefault(clamp(currentTime.minute, 0, 59))
        binding.wvMinute.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                currentTime.minute = clamp(binding.wvMinute.selected, 0, 59)
                clampToMin(maxDateIndex)
                clampToMax(minDateIndex)
            }

            override fun onSelecting(id: Int, text: String?) = Unit
        })
    }

    /**
     * Limits value to min..max, e.g. clamp(25, 0, 23) returns 23.
     */
    fun clamp(value: Int, min: Int, max: Int): Int = minOf(max, maxOf(min, value))


    companion object {
        const val TAG = "TimePickLayout"
    }
}
