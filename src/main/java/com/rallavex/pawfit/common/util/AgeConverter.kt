/*
 * Converts between yyyyMMdd birthday integers, calendar dates and ages in years and months, with
 * calendar months handled zero-based.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.year
import java.util.Calendar

object AgeConverter {

    /**
     * 把yyyyMMdd格式的生日拆成年、月、日
     */
    fun splitBirthday(birthday: Int): Triple<Int, Int, Int> {
        // Example: 20190315 splits into year 2019, month 3 and day 15; the month stays one-based
        // here.
        val day = birthday % 100
        val month = birthday / 100 % 100
        val year = birthday / 10000
        return Triple(year, month, day)
    }

    /**
     * 根据生日计算年龄（年、月）
     */
    fun birthdayToAge(birthday: Int): Pair<Int, Int> {
        val birth = now()
        birth.year = birthday / 10000
        val monthDay = birthday % 10000
        birth.month = monthDay / 100 - 1
        birth.date = monthDay % 100
        val now = now()
        val yearDiff = now.year - birth.year
        // The day of month is not compared, so the age changes at the start of the birthday month.
        val monthDiff = now.month - birth.month
        // 月份差为负时向年份借一年
        val years = yearDiff + (monthDiff - 11) / 12
        val months = if (monthDiff < 0) monthDiff % 12 + 12 else monthDiff
        return Pair(years, months)
    }

    fun birthdayToMillis(birthday: Int): Long {
        val calendar = now()
        val (year, month, day) = splitBirthday(birthday)
        calendar.set(year, month - 1, day)
        return calendar.let {
            it.startOfDay()
            it.timeInMillis
        }
    }

    /**
     * 根据年龄（年、月）推算yyyyMMdd格式的生日
     */
    fun ageToBirthday(year: Int, month: Int): Int {
        val now = now()
        now.add(Calendar.YEAR, -year)
        // Calendar.add borrows across years. For example, on 10 March 2024 an age of 1 year 5
        // months gives 10 October 2022, which returns 20221010.
        now.add(Calendar.MONTH, -month)
        return now.year * 10000 + (now.month + 1) * 100 + now.date
    }

    fun timeToBirthday(time: Long): Long {
        return calendarFromMillis(time).let {
            it.year * 10000L + (it.month + 1) * 100 + it.date
        }
    }

}
