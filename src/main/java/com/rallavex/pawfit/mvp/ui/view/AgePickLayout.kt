/*
 * An age picker built from two wheels, with years 0–29 and months 0–11. Selections on the wheels
 * update the public selectedYear and selectedMonth fields. Each update also switches the unit
 * labels between a form for 0 and 1 and a form for 2 and up. Every path that changes the age,
 * whether a wheel selection or setAge, runs applyDefaultMonthIfEmpty, so 0 years and 0 months is
 * turned into 0 years and 1 month. setAge lets callers preset both wheels and labels.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutAgePickerBinding
import com.rallavex.pawfit.mvp.ui.view.whellview.WheelView

@StabilityInferred(parameters = 0)
class AgePickLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {


    /**
     * Assigned first thing in init, before any listener or label code reads it.
     */
    private lateinit var binding: LayoutAgePickerBinding
    var selectedYear = 0
    /**
     * Starts at 1, so the initial age is 0 years 1 month rather than 0/0.
     */
    var selectedMonth = 1

    init {
        binding =
            LayoutAgePickerBinding.inflate(LayoutInflater.from(context), this, true)
        // Each entry's text equals its position, "0" to "29", so the text parsed in onItemSelected is
        // the year itself.
        binding.wvPetAgeYear.setData(ArrayList<String>(MAX_YEAR).apply {
            (0 until MAX_YEAR).forEach {
                add(it.toString())
            }
        })
        // Each month entry's text also equals its position, from "0" to "11".
        binding.wvPetAgeMonth.setData(ArrayList<String>(MAX_MONTH).apply {
            (0 until MAX_MONTH).forEach {
                add(it.toString())
            }
        })

        binding.wvPetAgeYear.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                selectedYear = text.toInt()
                // Years 0 and 1 use one string, and 2 or more use the other.
                binding.tvAgeYear.setText(if (selectedYear < 2) R.string.age_year else R.string.years)
                applyDefaultMonthIfEmpty()
            }

            override fun onSelecting(id: Int, text: String) {
            }
        })
        binding.wvPetAgeMonth.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                selectedMonth = text.toInt()
                binding.tvAgeMonth.setText(if (selectedMonth < 2) R.string.age_month else R.string.age_months)
                applyDefaultMonthIfEmpty()
            }

            override fun onSelecting(id: Int, text: String) {
            }
        })

        // Both wheels start at the initial fields, year 0 and month 1, and the labels are set to
        // match.
        binding.wvPetAgeYear.setDefault(selectedYear)
        binding.wvPetAgeMonth.setDefault(selectedMonth)
        binding.tvAgeYear.setText(if (selectedYear < 2) R.string.age_year else R.string.years)
        binding.tvAgeMonth.setText(if (selectedMonth < 2) R.string.age_month else R.string.age_months)
    }

    // An age of 0 years and 0 months is not allowed; fall back to 1 month
    private fun applyDefaultMonthIfEmpty() {
        // For example, the month wheel is scrolled to 0 while the year is 0. onItemSelected stores
        // 0, then this resets the value to 1 and moves the wheel back. The month label stays
        // correct because 0 and 1 share a string.
        if (selectedYear == 0 && selectedMonth == 0) {
            selectedMonth = 1
            binding.wvPetAgeMonth.setDefault(selectedMonth)
        }
    }

    /**
     * The values go straight to the wheels. A 0/0 age is still corrected afterwards.
     */
    fun setAge(year: Int, month: Int) {
        selectedYear = year
        selectedMonth = month
        binding.wvPetAgeYear.setDefault(selectedYear)
        binding.wvPetAgeMonth.setDefault(selectedMonth)
        binding.tvAgeYear.setText(if (selectedYear < 2) R.string.age_year else R.string.years)
        binding.tvAgeMonth.setText(if (selectedMonth < 2) R.string.age_month else R.string.age_months)
        applyDefaultMonthIfEmpty()
    }

    companion object {
        /**
         * These are entry counts, so the highest selectable values are year 29 and month 11.
         */
        const val MAX_YEAR = 30
        const val MAX_MONTH = 12
    }
}
