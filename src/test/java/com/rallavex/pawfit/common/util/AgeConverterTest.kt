/*
 * Checks AgeConverter's yyyyMMdd birthday integers: splitting them, converting to local-midnight
 * millis and back, and the round trip through age in years and months.
 */
package com.rallavex.pawfit.common.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class AgeConverterTest {

    @Test
    fun birthdaysConvertToDatesAndBack() {
        assertEquals(Triple(2020, 3, 15), AgeConverter.splitBirthday(20200315))
        val millis = AgeConverter.birthdayToMillis(20200315)
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        assertEquals(listOf(2020, Calendar.MARCH, 15, 0, 0), listOf(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)))
        // One hour past midnight still maps to the same day, so timeToBirthday drops the time of
        // day.
        assertEquals(20200315L, AgeConverter.timeToBirthday(millis + 3_600_000))
    }

    @Test
    fun ageInYearsAndMonthsRoundTrips() {
        assertEquals(3 to 5, AgeConverter.birthdayToAge(AgeConverter.ageToBirthday(3, 5)))
        // A birthday later in the year than today borrows a year.
        assertEquals(0 to 11, AgeConverter.birthdayToAge(AgeConverter.ageToBirthday(0, 11)))
    }
}
