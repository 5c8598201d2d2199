/*
 * Pairs a breed and type with goals indexed by age in years, and picks one using a birthday
 * integer split by AgeConverter.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.now
data class RecomedGoalData(
    val breedAndType: BreedAndType,
    val goals: List<Int>
) {

    fun getGoalByBirthday(birthday: Int): Int? {
        val (year, month, day) = AgeConverter.splitBirthday(birthday)
        val now = now()
        val nowYear = now.year
        var nowMonth = now.month
        // Counts one more month once today's day of month has reached the birth day.
        if (now.date >= day) {
            nowMonth++
        }
        var nowYear2 = nowYear
        // Borrows a year when the month difference would go negative, adding 12 months.
        if (nowMonth < month) {
            nowYear2--
            nowMonth += 12
        }
        val m = nowMonth - month

        var y = nowYear2 - year

        // Rounds years plus months to the nearest year and clamps at zero: y=4, m=6 gives
        // (4+0.5+0.5).toInt()=5. getOrNull then returns null when the age is past the end of
        // goals.
        val age = (y + m / 12.0 + 0.5f).toInt().coerceAtLeast(0)
        AppLog.debugWithTag("RecomedGoalData", "nowYear = $nowYear2, year =$year, nowMonth = $nowMonth, month = $month,age = $age")
        return goals.getOrNull(age)
    }

}
