/*
 * Shows a fixed strip of DAY_COUNT days that ends on currentDay and labels the last one as today.
 * getCalendar computes each position's date on demand from currentDay, and both bind and
 * selectedDay use it. A tap only reports the position through onDaySelected; selected is not
 * changed here, so the caller must update it and refresh for the highlight to move.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemTripDayBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.dayOfWeek
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.ui.view.baselinearadapter.BaseLinearAdapter
import java.util.Calendar

class TripDayAdapter() : BaseLinearAdapter<TripDayAdapter.ViewHolder>() {

    var onDaySelected: ((position: Int) -> Unit)? = null

    /**
     * 每周所有天数
     */
    private val weeks by lazy {
        getStringArray(R.array.full_weeks)
    }

    /**
     * 今天,其余位置的日期由它推算
     */
    var currentDay: Calendar = now().apply {
        startOfDay()
    }

    /**
     * 选中的位置,默认是今天
     */
    var selected = DAY_COUNT - 1

    fun getCalendar(position: Int): Calendar {
        // Works on a copy so that add does not shift currentDay itself.
        val calendar = calendarFromMillis(currentDay.timeInMillis)
        // Offsets run from -(DAY_COUNT - 1) to 0: with 7 days, position 0 is six days before
        // currentDay and position 6 is currentDay.
        calendar.add(Calendar.DATE, position - DAY_COUNT + 1)
        return calendar
    }

    val selectedDay: Day
        get() {
            val calendar = getCalendar(selected)
            return Day.fromCalendar(calendar)
        }


    override fun getItemCount(): Int {
        return DAY_COUNT
    }


    override fun onBindViewHolder(holder: ViewHolder?, position: Int, viewType: Int) {
        holder?.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val rootBinding = ItemTripDayBinding.inflate(
            LayoutInflater.from(parent?.context), parent, false
        )
        return ViewHolder(rootBinding)
    }

    inner class ViewHolder(val binding: ItemTripDayBinding) :
        BaseLinearAdapter.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val thisDay = getCalendar(position)
            // Zero-padded to two digits, so day 5 shows as 05.
            binding.tvDay.text = String.format("%02d", thisDay.date)

            binding.tvWeek.text = if (position == DAY_COUNT - 1) {
                getString2(R.string.today)
            } else {
                weeks[thisDay.dayOfWeek - 1]
            }

            if (selected == position) {
                binding.tvDay.setTextColor(getColor2(R.color.white))
                binding.tvWeek.setTextColor(getColor2(R.color.colorTextPrimaryBlack))
                binding.tvDay.setBackgroundResource(R.drawable.bg_trip_day_selected)
            } else {
                binding.tvDay.setTextColor(getColor2(R.color.colorTextPrimaryBlack))
                binding.tvWeek.setTextColor(getColor2(R.color.colorTextPrimaryBlackAlpha40))
                // Clearing the background matters because a recycled holder may still carry the
                // selected style.
                binding.tvDay.background = null
            }
            binding.root.onClick {
                onDaySelected?.invoke(position)
            }
        }

    }


    companion object {

        /**
         * Drives the item count, the date offset in getCalendar, the today label and the default
         * selection.
         */
        const val DAY_COUNT = 7

    }
}
