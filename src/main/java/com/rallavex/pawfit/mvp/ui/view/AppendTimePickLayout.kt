/*
 * A picker for a day offset, hour and minute, built from three wheels in an inflated layout.
 * initWithTime fills the wheels, preselects values from the given triple and adds listeners that
 * write each later selection back into that same triple, so the caller reads the result from the
 * object it passed in. It then calls applyTheme to color the titles and wheels from the current
 * dark-mode palette.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutAppendTimePickerBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.MutableTriple
import com.rallavex.pawfit.mvp.ui.view.whellview.WheelView

class AppendTimePickLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle), IThemeView, IThemeExclude{

    companion object{
        const val TAG = "TimePickLayout"
    }

    /**
     * Inflated with attachToParent true, so the picker layout becomes this view's child as soon as
     * the view is constructed.
     */
    private val binding:LayoutAppendTimePickerBinding = LayoutAppendTimePickerBinding.inflate(LayoutInflater.from(context),this,true)

    override fun applyTheme(isInit: Boolean) {
        binding.tvTitleDay.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTitleHour.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTitleMinute.setTextColor(getDarkUtils().getTextPrimaryColor())
        val theme = getDarkUtils().getBackgroundColor()
        // 拆出背景色的 RGB 分量，再配上不同透明度
        val red = theme shr 16 and 0xff
        val green = theme shr 8 and 0xff
        val blue = theme and 0xff
        // Alpha is 192 for the plain color and 212 for the selected one, and all three wheels get
        // the same five colors.
        val color = Color.argb(192, red, green, blue)
        val selected = Color.argb(212, red, green, blue)
        binding.wvDate.setThemeColors(getColorForView(R.color.colorPrimaryDark), getDarkUtils().getTextSecondaryColor(), getDarkUtils().getTextPrimaryColor(), selected, color)
        binding.wvHour.setThemeColors(getColorForView(R.color.colorPrimaryDark), getDarkUtils().getTextSecondaryColor(), getDarkUtils().getTextPrimaryColor(), selected, color)
        binding.wvMinute.setThemeColors(getColorForView(R.color.colorPrimaryDark), getDarkUtils().getTextSecondaryColor(), getDarkUtils().getTextPrimaryColor(), selected, color)
    }

    /**
     * Bounds a value to min..max, for example 30.clamp(0, 23) gives 23 and -2.clamp(0, 23) gives
     * 0.
     */
    fun Int.clamp(min: Int, max: Int): Int {
        return Math.min(max, Math.max(min, this))
    }

    /**
     *
     * @param selectedMinute 先天数，小时，再分钟
     * @param maxDay 日期滚轮可选的最大值，可选范围为 0..maxDay
     */
    fun initWithTime(selectedMinute: MutableTriple<Int, Int, Int>, maxDay: Int) {
        var dayMax = maxDay
        var day = selectedMinute.first
        var hour = selectedMinute.second
        var minute = selectedMinute.third
        // Labels run from 0 to dayMax, so a wheel index equals the day value itself; that is why
        // the clamped day goes straight to setDefault and the selected index is stored as the day.
        binding.wvDate.setData(ArrayList((0 .. dayMax).map { "$it" }))
        // Only the wheel is clamped; an out-of-range day stays in the triple until the wheel is
        // moved.
        binding.wvDate.setDefault(day.clamp(0,dayMax))
        binding.wvDate.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                // Reads the wheel's selected index rather than the callback arguments.
                selectedMinute.first = binding.wvDate.selected
            }

            override fun onSelecting(id: Int, text: String?) {}
        })
        // Hours 0 to 23, so here too the index equals the value.
        binding.wvHour.setData(ArrayList((0 until 24).map { String.format("%d", it) }))
        binding.wvHour.setDefault(hour.clamp(0,23))
        binding.wvHour.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                selectedMinute.second = binding.wvHour.selected
            }

            override fun onSelecting(id: Int, text: String?) {}
        })
        // 分钟只可选 0 或 30
        binding.wvMinute.setData(ArrayList((listOf(0, 30).map { String.format("%d", it) })))
        // Only exactly 30 preselects the second item; any other minute, such as 15 or 45, shows 0,
        // though the triple keeps its old value until this wheel is moved.
        binding.wvMinute.setDefault(if (minute == 30) 1 else 0)
        binding.wvMinute.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onItemSelected(id: Int, text: String) {
                // Maps the index back to minutes: 0 stays 0 and 1 becomes 30.
                selectedMinute.third = if (binding.wvMinute.selected == 0) 0 else 30
            }

            override fun onSelecting(id: Int, text: String?) {}
        })
        // Runs after the data is set, so the wheels are themed with their items in place.
        applyTheme(true)
    }
}
