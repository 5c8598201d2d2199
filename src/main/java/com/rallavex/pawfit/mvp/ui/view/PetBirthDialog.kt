/*
 * Opens a themed date picker for a pet's birthday and returns the chosen date as one yyyymmdd
 * integer. The picker starts on the stored birthday, or on today when none is set. Dates are
 * limited to the range from 1 January 1970 to the current moment.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.now
object  PetBirthDialog {

    private fun dispatchDateSet(
        onBirthdayUpdate: Function1<Int, Unit>,
        picker: DatePicker?,
        year: Int,
        month: Int,
        day: Int
    ) {
        // Packs the date as yyyymmdd, with the picker's zero-based month shifted up by one; for
        // example 2021, month 2 (March), day 5 gives 20210000 + 300 + 5 = 20210305.
        val y = year * 10000
        val m = ((month+1) * 100)
        val birthday = y + m + day
        onBirthdayUpdate(birthday)
    }

    fun showBirthDialog(
        context: Context,
        currentBirthDay: Int,
        onBirthdayUpdate: Function1<Int, Unit>
    ) {
        // Lower bound of the picker; only the date is reset, so it keeps the current time of day.
        val baseBirthday = now().apply { set(1970,0,1) }
        val target = now()

        // Zero means no birthday is stored, so the picker opens on today.
        if (currentBirthDay != 0) {
            val triple = AgeConverter.splitBirthday(currentBirthDay)
            // The stored month is one-based while the calendar's is zero-based, hence the minus
            // one.
            target.set(triple.first,triple.second-1,triple.third)
        }

        val birthdayMax = now()


        val dialog = DatePickerDialog(
            context,
            getDarkUtils().getDialogStyle()
            , { picker, year: Int, month: Int, day: Int ->
                dispatchDateSet(
                    onBirthdayUpdate,
                    picker,
                    year,
                    month,
                    day
                )
            }, target.year, target.month, target.date
        ).apply {
                datePicker.maxDate = birthdayMax.timeInMillis
                datePicker.minDate = baseBirthday.timeInMillis
            }

        dialog.show()
    }
}
