/*
 * A bottom dialog for picking a time, which inflates a 12-hour or a 24-hour layout. onDialogCreate
 * fills the header and builds a limit range. The lower limit is never earlier than maxDate days
 * before now and the upper limit never later than now, and both have their seconds cleared. It
 * then initializes whichever picker type the layout holds. The positive button clamps the
 * selection into that range and reports it through the listener from setOnTimeSelected, while the
 * negative button calls the one from setOnCancel. Both listeners must be set before the user taps.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomTime12Binding
import com.rallavex.pawfit.databinding.DialogBottomTimeBinding
import com.rallavex.pawfit.databinding.RvHeaderBottomDialogBinding
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.clearSecondsMillis
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.is12HourFormat
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.setDateTime
import java.util.Calendar

/**
 * 时间选择对话框
 *
 * @param currentTime 当前时间,用于判断滚轮选择的状态
 * @param minTime 最小时间限制.默认是当前时间往前maxDate天.
 * @param maxTime 最大时间限制,默认是当前时间.
 * @param maxDate 默认最小时间距离当前时间的天数
 */
class BottomTimeDialog(
    val title: String,
    val currentTime: Calendar,
    private val minTime: Calendar? = null,
    private val maxTime: Calendar? = null,
    private val maxDate: Int = 7
) :
    BottomDialog() {

    /**
     * Evaluated once, when the dialog is constructed. createContentView checks the format again at
     * inflation time.
     */
    private val layoutRes =
        if (is12HourFormat()) R.layout.dialog_bottom_time_12 else R.layout.dialog_bottom_time

    private var timeListener: ((selected: Long, minTime: Long, maxTime: Long) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    override fun getContentViewId(): Int = layoutRes

    /**
     * Assigned in createContentView and read in onDialogCreate, so inflation must run first.
     * Otherwise reading this lateinit property throws.
     */
    lateinit var headerBinding: RvHeaderBottomDialogBinding
    override fun createContentView(context: Context): View? {
        return if (is12HourFormat()) {
            val view = DialogBottomTime12Binding.inflate(LayoutInflater.from(context))
            headerBinding = view.includeHeaderBottomDialog
            view.root
        } else {
            val view = DialogBottomTimeBinding.inflate(LayoutInflater.from(context))
            headerBinding = view.includeHeaderBottomDialog
            view.root
        }
    }

    override fun onDialogCreate(view: View, dialog: Dialog) {
        headerBinding.tvTitle.text = title
        headerBinding.tvNegative.text = getString2(R.string.choice_cancel)
        headerBinding.tvPositive.text = getString2(R.string.choice_ok)
        // This local shadows the constructor property, and every later step, including the
        // clamping on confirm, uses the local.
        val currentTime = calendarFromMillis(currentTime.timeInMillis)
        val now = now()
        val outMinTime = calendarFromMillis(now.timeInMillis)
        // With the default maxDate of 7, the lower bound is exactly seven days before now, at the
        // same time of day.
        outMinTime.add(Calendar.DAY_OF_MONTH, -maxDate)
        val outMaxTime = calendarFromMillis(now.timeInMillis)
        //最小时间不能早于默认范围(当前时间往前maxDate天)
        val minTime =
            (this.minTime ?: outMinTime).run {
                // A null or earlier minTime falls back to the bound. For example, a caller minimum
                // ten days back with maxDate 7 becomes seven days back.
                if (timeInMillis < outMinTime.timeInMillis) outMinTime else this
            }.clearSecondsMillis()
        //最大时间不能晚于当前时间
        val maxTime =
            (this.maxTime ?: outMaxTime).run {
                // A null maxTime, or one in the future, is replaced by now.
                if (timeInMillis > outMaxTime.timeInMillis) outMaxTime else this
            }.clearSecondsMillis()
        val layoutTime = view
            .findViewById<View>(R.id.layout_time)
        // The picker is matched by type. If layout_time is neither picker type, no picker is
        // initialized.
        if (layoutTime is TimePick12Layout) {
            layoutTime.initWithTime(
                now, currentTime,
                minTime,
                maxTime
            )
        } else if (layoutTime is TimePickLayout) {
            layoutTime.initWithTime(
                now, currentTime,
                minTime,
                maxTime
            )
        }
        headerBinding.tvPositive.onClick {
            // Moves the selection to the nearest limit when it lies outside the range, so the
            // reported value always falls between minTime and maxTime.
            if (currentTime.timeInMillis < minTime.timeInMillis) {
                currentTime.setDateTime(minTime)
            }
            if (currentTime.timeInMillis > maxTime.timeInMillis) {
                currentTime.setDateTime(maxTime)
            }
            // Reports the selection with seconds cleared, followed by the two limits, all in epoch
            // milliseconds.
            timeListener?.invoke(
                currentTime.clearSecondsMillis().timeInMillis,
                minTime.timeInMillis,
                maxTime.timeInMillis
            )
            // Any exception from dismiss is ignored.
            try {
                dialog.dismiss()
            }catch (e:Exception){}
        }
        headerBinding.tvNegative.onClick {
            try {
                // The cancel listener runs first. If it throws, the dismiss in the same try block
                // is skipped.
                cancelListener?.invoke()
                dialog.dismiss()
            }catch (e: Exception){}
        }
    }

    fun setOnCancel(listener: () -> Unit) {
        cancelListener = listener
    }

    fun setOnTimeSelected(listener: (selected: Long, minTime: Long, maxTime: Long) -> Unit) {
        timeListener = listener
    }

}
