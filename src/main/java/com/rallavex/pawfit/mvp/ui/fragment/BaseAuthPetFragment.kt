/*
 * Lets the user choose a start time and a duration for a pet authorization, then shows the
 * formatted start and end times and enables or disables the confirm button. A subclass sets its
 * starting values in onPrepareView. initView then wires the two time rows and shows the result.
 * The start time comes from a date picker and then a time picker, each awaited as a suspended
 * coroutine, while the duration comes from a bottom sheet. endTime is never picked directly:
 * updateDurationText always recomputes it from startTime plus duration, and refreshTimeViews then
 * redraws the text and button state.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentAcceptBindPetBinding
import com.rallavex.pawfit.ext.clearSecondsMillis
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.hour
import com.rallavex.pawfit.ext.minute
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.is12HourFormat
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.MutableTriple
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetAppendTimeDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

open class BaseAuthPetFragment : BaseSimpleFragment() {
    protected lateinit var binding: FragmentAcceptBindPetBinding
    /**
     * Set when the fragment is constructed, so it is the creation moment until a subclass or the
     * start-time picker replaces it.
     */
    protected var startTime: Long = System.currentTimeMillis()
    /**
     * Only a placeholder, because updateDurationText overwrites it with startTime plus duration
     * before anything displays or validates it.
     */
    protected var endTime: Long = System.currentTimeMillis()
    /**
     * The 12- or 24-hour pattern is chosen once, on first use, and is not re-read if the device
     * setting changes later.
     */
    protected val df: SimpleDateFormat by lazy {
        val s = if (is12HourFormat()) {
            getString2(R.string.year_month_day_hour_min_a)
        } else {
            getString2(R.string.year_month_day_hour_min)
        }
        newFormat(s)
    }
    /**
     * With the default (0, 0, 30), endTime comes out 30 minutes after startTime.
     */
    protected var duration: MutableTriple<Int, Int, Int> = MutableTriple(0, 0, 30)//天  小时  分钟
    override fun getLayoutId(): Int = R.layout.fragment_accept_bind_pet
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentAcceptBindPetBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Hook that runs first in initView, before the time views are drawn, so a subclass can set
     * startTime and duration here.
     */
    protected open fun onPrepareView() {

    }

    override fun initView( view: View,savedInstanceState: Bundle?) {
        onPrepareView()
        AppLog.debugWithTag(
            "AuthFragment",
            "startTime = ${startTime}, endTime = $endTime"
        )
        // Must come after onPrepareView so the first duration text and end time use the subclass
        // values.
        initTimeView()
        dispatchInit(true)
    }

    private fun initTimeView() {
        with(binding) {
            clStartTime.onClick {
                lifecycleScope.launch {
                    // The earliest selectable date is the current moment after clearSecondsMillis,
                    // so the picker offers no day before today.
                    val currentCalendar = now()
                    val currentCalendar0 = currentCalendar.clearSecondsMillis()
                    val endTime0 = calendarFromMillis(endTime)
                    endTime0.clearSecondsMillis()
                    val minCalendar = currentCalendar0.timeInMillis


                    val millis = selectedDataTime(
                        minCalendar,
                        startTime
                    )
                    // A null result means a dialog was dismissed without choosing, and the old
                    // start time stays in place.
                    millis?.let {
                        startTime = it
                        // Recomputes endTime first, because refreshTimeViews reads it.
                        updateDurationText()
                        refreshTimeViews()
                    }
                }

            }
            clEndTime.onClick {
                lifecycleScope.launch {
                    // The dialog receives the current duration so it opens on the existing values.
                    BottomSheetAppendTimeDialog.newInstance(
                        "",
                        duration,
                        10,
                    ).run {
                        showDialog(childFragmentManager)
                        // The confirmed triple replaces duration, and endTime shifts from the
                        // unchanged startTime.
                        onConfirmListener = { t ->
                            duration = t
                            updateDurationText()
                            refreshTimeViews()
                        }
                    }
                }

                // Makes the click lambda return Unit rather than the Job from launch.
                Unit
            }
            // showReject chooses between the reject/agree pair and the single send-request button;
            // only the visible one is later enabled or disabled.
            if (showReject) {
                tvSendRequest.visibility = View.GONE
                tvReject.visibility = View.VISIBLE
                tvAgree.visibility = View.VISIBLE
            } else {
                tvSendRequest.visibility = View.VISIBLE
                tvReject.visibility = View.GONE
                tvAgree.visibility = View.GONE
            }
            updateDurationText()
            refreshTimeViews()
        }
    }

    /**
     * Also sets endTime as a side effect. Example: start 10:00 with (1, 2, 0) gives 12:00 the next
     * day. A part that is zero is left out of the text, so (0, 0, 0) shows only the label and
     * leaves endTime equal to startTime.
     */
    private fun updateDurationText() {
        val day = duration.first
        val hours = duration.second
        val min = duration.third
        val c = calendarFromMillis(startTime)
        c.add(Calendar.DAY_OF_MONTH, day)
        // Calendar.add with HOUR moves by whole hours, just as HOUR_OF_DAY would.
        c.add(Calendar.HOUR, hours)
        c.add(Calendar.MINUTE, min)
        endTime = c.timeInMillis
        val sb = StringBuilder()
        sb.append(getString2(R.string.Duration))
        sb.append(": ")
        if (day != 0) {
            val format = getString2(R.string.format_day).format(day)
            sb.append(format)
            sb.append(" ")
        }
        if (hours != 0) {
            val format = getString2(R.string.format_hours).format(hours)
            sb.append(format)
            sb.append(" ")
        }
        if (min != 0) {
            val format = getString2(R.string.format_minute).format(min)
            sb.append(format)
        }
        val result = sb.toString()
        binding.tvDuration.text = result
    }

    /**
     * The button is enabled only when the end is after the start and still in the future. Example:
     * start 10:00 with the default 30 minutes gives 10:30, and if it is now 10:40 the button turns
     * grey and disabled.
     */
    private fun refreshTimeViews() {
        val nowTime = System.currentTimeMillis()
        with(binding) {
            tvStartTimeFormat.text = df.format(startTime)
            tvEndTimeFormat.text = df.format(endTime)
            val textView = if (showReject) {
                tvAgree
            } else {
                tvSendRequest
            }
            if (endTime > startTime && endTime > nowTime) {
                textView.setBackgroundResource(R.drawable.bg_dialog_positive_button)
                textView.isEnabled = true
            } else {
                textView.setBackgroundResource(R.drawable.bg_dialog_negative_button)
                textView.isEnabled = false
            }
        }
    }


    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)

        // Each colour and background comes from getDarkUtils, so the screen follows the current
        // light or dark setting.
        with(binding) {
            clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
            tvUserName.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvTitleStartTime.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvStartTimeFormat.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvEndTimeFormat.setTextColor(getDarkUtils().getTextPrimaryColor())

            tvTitleEndTime.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvDuration.setTextColor(getDarkUtils().getTextPrimaryColor())
            tvTipInfo.setTextColor(getDarkUtils().getTextPrimaryColor())
            vLoading.setBackgroundColor(getDarkUtils().getBackgroundColor())
            tvReject.setTextColor(getDarkUtils().getTextSecondaryColor())
            // selectRes picks one of the two rounded backgrounds for the time rows.
            clStartTime.setBackgroundResource(
                getDarkUtils().selectRes(
                    R.drawable.bg_grey_round_4dp,
                    R.drawable.bg_black_round_4dp,
                )
            )
            clEndTime.setBackgroundResource(
                getDarkUtils().selectRes(
                    R.drawable.bg_grey_round_4dp,
                    R.drawable.bg_black_round_4dp,
                )
            )
        }
    }

    /**
     * Returns the epoch millis of the chosen date and time, or null if either dialog ends without
     * a choice. The calendar starts at currentTime, so the hour and minute stay as they were until
     * the time dialog sets them.
     */
    private suspend fun selectedDataTime(
        minTime: Long,
        currentTime: Long
    ): Long? {
        val currentCalendar = now()
        currentCalendar.timeInMillis = currentTime
        // Pick the date first; dismissing the dialog cancels the selection
        val ok = suspendCancellableCoroutine<Boolean> { cont ->
            val contination = ContinuationWrapper(cont)
            val dateDialog = DatePickerDialog(
                requireContext(),
                getDarkUtils().getDialogStyle(),
                { _, year: Int, month: Int, dayOfMonth: Int ->
                    currentCalendar.set(year, month, dayOfMonth)
                    contination.resumeWith(Result.success(true))
                },
                currentCalendar.year,
                currentCalendar.month,
                currentCalendar.date
            )
            // Only the date picker is limited. A past hour on today's date can still be chosen,
            // and refreshTimeViews then disables the button.
            dateDialog.datePicker.minDate = minTime
            dateDialog.setOnDismissListener {
                contination.resumeWith(Result.success(false))
            }
            dateDialog.show()
        }
        if (!ok) {
            return null
        }
        // Runs only after a date was chosen, so the two dialogs never show together.
        val timeSet = suspendCancellableCoroutine<Boolean> { cont ->
            val contination = ContinuationWrapper(cont)
            val timeDialog = TimePickerDialog(
                requireContext(),
                getDarkUtils().getDialogStyle(),
                { _, hour: Int, minute: Int ->
                    currentCalendar.hour = hour
                    currentCalendar.minute = minute
                    contination.resumeWith(Result.success(true))
                },
                currentCalendar.hour,
                currentCalendar.minute,
                !is12HourFormat()
            )
            timeDialog.setOnDismissListener {
                contination.resumeWith(Result.success(false))
            }

            timeDialog.show()
        }
        if (!timeSet) {
            return null
        }
        return currentCalendar.timeInMillis
    }

    /**
     * The callback receives (startTime, endTime) only when the end is in the future and after the
     * start. Otherwise the views are refreshed so the disabled button shows why nothing happened.
     */
    protected fun validateTimeRange(onCheckFinish: (Long, Long) -> Unit) {
        //检查时间范围
        if (endTime > System.currentTimeMillis()) {
            if (endTime > startTime) {
                onCheckFinish.invoke(startTime, endTime)
            } else {
                refreshTimeViews()
            }
        } else {
            refreshTimeViews()
        }
    }
    /**
     * Read in initTimeView and refreshTimeViews. A subclass overrides it to false to show the
     * send-request button instead of reject and agree.
     */
    protected open val showReject: Boolean = true
}
