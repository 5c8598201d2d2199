/*
 * Shows three wheels for year, month and day, limited to a range between two Calendars.
 * setupWheels must run first: it fills yearItem, monthItem and dateItem, clamps the start time
 * into the range, selects it and installs one listener per wheel. While a wheel scrolls, its
 * onSelecting disables the other two. When it stops, onItemSelected reads all three selections
 * into currentYear, currentMonth and currentDate, rebuilds the day list if the month length
 * changed, and snaps every wheel to the crossed bound when findBoundaryDate reports one.
 * Selections are strings in the item lists, parsed back to Int by wheel index.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.databinding.LayoutDatePickerBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.mvp.ui.view.whellview.WheelView
import java.util.ArrayList
import java.util.Calendar
import kotlin.properties.Delegates

class DatePickLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val binding = LayoutDatePickerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Delegates.notNull throws if these are read before setupWheels assigns them; currentMonth is
     * 1-based (12 for December), unlike Calendar's 0-based month.
     */
    var currentYear by Delegates.notNull<Int>()
    var currentMonth by Delegates.notNull<Int>()
    var currentDate by Delegates.notNull<Int>()

    /**
     * Rows shown by wvYear; getSelectedYear indexes this list with the wheel's selection, so it
     * must match the data the wheel was given.
     */
    var yearItem: List<String> = listOf()

    var monthItem: List<String> = listOf()

    var dateItem: List<String> = listOf()

    /**
     * Moves each wheel to the position of the given calendar's year, month and day, calling
     * setDefault only on wheels whose selection differs.
     */
    private fun selectWheels(years: List<String>, months: List<String>, calendar: Calendar) {
        AppLog.debugWithTag(
            TAG,
            "${calendar.year} ${calendar.month + 1}  ${years.indexOf(calendar.year.toString())} ${
                months.indexOf(
                    (calendar.month + 1).toString()
                )
            }"
        )
        val year = years.indexOf(calendar.year.toString())
        binding.wvYear.apply {
            if (this.selected != year) {
                setDefault(year)
            }
        }
        val month = months.indexOf((calendar.month + 1).toString())
        binding.wvMonth.apply {
            if (this.selected != month) {
                setDefault(month)
            }
        }
        // 日期列表从 1 开始，下标为日期减一
        val date = calendar.date - 1
        binding.wvDate.apply {
            if (this.selected != date) {
                setDefault(date)
            }
        }
    }


    private fun enableWheels() {
        binding.wvYear.setEnable(true); binding.wvMonth.setEnable(true); binding.wvDate.setEnable(
            true
        )
    }

    /**
     * @param defDate Int? 为空时使用当前选中的日期
     * @return Calendar? null 表示没超过边界
     */
    private fun findBoundaryDate(
        minTime: Calendar,
        maxTime: Calendar,
        defDate: Int?
    ): Calendar? {
        // Compares year, then 0-based month, then day against maxTime first and minTime second.
        // Example: selected 2024-03-31 with maxTime 2024-03-15 has equal year and month and 31 >
        // 15, so maxTime is returned. defDate lets a caller pass the day it read before the day
        // list was rebuilt.
        val currentYear: Int = getSelectedYear()
        val currentMonth: Int = getSelectedMonth() - 1
        val currentDate = defDate ?: getSelectedDate()
        if (currentYear > maxTime.year) {
            return maxTime
        }
        if (currentYear == maxTime.year) {
            if (currentMonth > maxTime.month) {
                return maxTime
            }
            if (currentMonth == maxTime.month) {
                if (currentDate > maxTime.date) {
                    return maxTime
                }
            }
        }
        if (currentYear < minTime.year) {
            return minTime
        }
        if (currentYear == minTime.year) {
            if (currentMonth < minTime.month) {
                return minTime
            }
            if (currentMonth == minTime.month) {
                if (currentDate < minTime.date) {
                    return minTime
                }
            }
        }
        return null
    }

    /**
     * month is 1-based and uses the Gregorian leap rule: 2000 gives 29, 1900 gives 28, 2024 gives
     * 29.
     */
    private fun getDaysInMonth(year: Int, month: Int): Int {
        return when (month) {
            1, 3, 5, 7, 8, 10, 12 -> 31

            4, 6, 9, 11 -> 30

            2 -> if (year % 400 == 0 || year % 100 != 0 && year % 4 == 0) 29 else 28

            else -> 30
        }
    }

    /**
     * Bounds the receiver to [min, max], e.g. 15.clampValue(1, 12) is 12.
     */
    private fun Int.clampValue(min: Int, max: Int): Int {
        return Math.min(max, Math.max(min, this))
    }

    /**
     * Parses the row at the wheel's selected index; these getters need the lists that setupWheels
     * fills.
     */
    fun getSelectedDate(): Int {
        return dateItem[binding.wvDate.selected].toInt()
    }

    fun getSelectedMonth(): Int {
        return monthItem[binding.wvMonth.selected].toInt()
    }

    fun getSelectedYear(): Int {
        return yearItem[binding.wvYear.selected].toInt()
    }


    fun setupWheels(currentTime: Calendar, minTime: Calendar, maxTime: Calendar) {
        // The count is a difference, so the loop below runs 0..count inclusive: min 2020 and max
        // 2025 give 6 years.
        val yearItemCount: Int = maxTime.year - minTime.year
        val safeTime =
            calendarFromMillis(Math.min(Math.max(currentTime.timeInMillis, minTime.timeInMillis), maxTime.timeInMillis))
        // yearItem：从 minTime.year 到 maxTime.year
        val rangeYears = mutableListOf<String>()
        for (i in 0..yearItemCount) {
            rangeYears += (minTime.year + i).toString()
        }
        yearItem = rangeYears


        // mutableListOf yields a java.util.ArrayList on the JVM, which lets this cast succeed.
        binding.wvYear.setData(rangeYears as ArrayList<String>)
        currentYear = safeTime.year

        val currentYearString = safeTime.year.toString()

        binding.wvYear.setDefault(
            yearItem.indexOf(currentYearString)
        )



        // monthItem：固定 1..12
        val rangeMonths = mutableListOf<String>()
        for (i in 1..12) rangeMonths += i.toString()
        monthItem = rangeMonths
        binding.wvMonth.setData(rangeMonths as ArrayList<String>)
        currentMonth = safeTime.month + 1


        val currentMonthString = (safeTime.month + 1).toString()

        binding.wvMonth.setDefault(
            monthItem.indexOf(currentMonthString)
        )

        // dateItem：按当前年/月计算天数
        val daysInMonth = getDaysInMonth(currentYearString.toInt(), currentMonthString.toInt())
        val rangeDays = mutableListOf<String>()
        for (i in 1..daysInMonth) rangeDays += i.toString()
        dateItem = rangeDays
        binding.wvDate.setData(rangeDays as ArrayList<String>)
        // Day of month of the clamped time, matching a row of dateItem (1 is row 0).
        currentDate = safeTime.date.toString().toInt()

        val currentDateString = safeTime.date.toString()

        binding.wvDate.setDefault(
            dateItem.indexOf(currentDateString)
        )

        // Each listener captures minTime and maxTime, so calling setupWheels again replaces the
        // listeners and their bounds.
        binding.wvYear.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String?) {
                currentYear = getSelectedYear()
                currentMonth = getSelectedMonth()
                currentDate = getSelectedDate()

                val maxDate = getDaysInMonth(currentYear, currentMonth)
                // Read before the day list is refreshed, so the boundary check sees the day the
                // user had before the list length changed.
                val innerDate = getSelectedDate()
                // The list is rebuilt only when the length changes: going from January to February
                // 2023 turns 1..31 into 1..28 and clamps currentDate from 31 to 28.
                if (maxDate != dateItem.size) {
                    val rangeDays = mutableListOf<String>()
                    for (i in 1..maxDate) rangeDays += i.toString()
                    dateItem = rangeDays
                    currentDate = currentDate.coerceAtMost(maxDate)
                    binding.wvDate.refreshData(dateItem as ArrayList<String>)
                }

                // A non-null result is the crossed bound; its month is converted to 1-based before
                // it is stored, and all wheels jump to it.
                findBoundaryDate(minTime, maxTime, innerDate)?.let {
                    currentYear = it.year
                    currentMonth = it.month + 1
                    currentDate = it.date
                    selectWheels(yearItem, monthItem, it)
                }
                // Re-enables the wheels that onSelecting disabled.
                enableWheels()
            }

            override fun onSelecting(id: Int, text: String?) {
                // Freezes the other wheels while this one scrolls so no getter reads a half-moved
                // selection; onItemSelected re-enables them through enableWheels.
                binding.wvMonth.setEnable(false); binding.wvDate.setEnable(false)
            }


        })
        // Uses the same steps as the year listener, since a month change can also alter the month
        // length.
        binding.wvMonth.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String?) {
                currentYear = getSelectedYear()
                currentMonth = getSelectedMonth()
                currentDate = getSelectedDate()

                val maxDate = getDaysInMonth(currentYear, currentMonth)

                val innerDate = getSelectedDate()

                if (maxDate != dateItem.size) {


                    val rangeDays = mutableListOf<String>()
                    for (i in 1..maxDate) rangeDays += i.toString()
                    dateItem = rangeDays

                    currentDate = currentDate.coerceAtMost(maxDate)

                    binding.wvDate.refreshData(dateItem as ArrayList<String>)


                }

                findBoundaryDate(minTime, maxTime, innerDate)?.let {
                    currentYear = it.year
                    currentMonth = it.month + 1
                    currentDate = it.date
                    selectWheels(yearItem, monthItem, it)
                }
                enableWheels()
            }

            override fun onSelecting(id: Int, text: String?) {
                // Freezes the day and year wheels while the month wheel scrolls, mirroring the
                // year wheel.
                binding.wvDate.setEnable(false); binding.wvYear.setEnable(false)

            }

        })





        // A day change cannot alter the month length, so no rebuild is needed and the boundary
        // check reads the live day (null).
        binding.wvDate.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String?) {
                currentYear = getSelectedYear()
                currentMonth = getSelectedMonth()
                currentDate = getSelectedDate()




                findBoundaryDate(minTime, maxTime, null)?.let {
                    currentYear = it.year
                    currentMonth = it.month + 1
                    currentDate = it.date
                    selectWheels(yearItem, monthItem, it)
                }
                enableWheels()
            }

            override fun onSelecting(id: Int, text: String?) {
                binding.wvMonth.setEnable(false); binding.wvYear.setEnable(false)

            }

        })


    }

    companion object {
        /**
         * Tag for the debug line logged by selectWheels.
         */
        const val TAG = "DatePickLayout"
    }


}
