/*
 * Draws a seven-day strip ending on currentDay and lets the user choose how far the selected range
 * reaches. Column 0 is always six days before currentDay and is the fixed start; endIndex (0 to 6)
 * is the end, with 6 meaning currentDay itself. onSizeChanged splits the width into seven columns.
 * onDraw paints a rounded pill from column 0 to endIndex, a handle bitmap on the end column, and
 * day numbers with weekday labels. onTouchEvent moves endIndex either by a tap or by dragging the
 * handle, then reports through onSeletedRefreshListener whether the end changed since the finger
 * went down.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.drawTextCenterVertical
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.dayOfWeek
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.R
import java.util.Calendar
import kotlin.math.sqrt

/**
 * 最近7天的日期范围选择控件, 最后一天为今天
 */
class DayRangeLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attr, defStyle) {

    companion object {
        const val TAG = "DaySelectedLayout"
    }

    var isActive: Boolean = false
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Width of one of the seven equal columns, w / 7, used both to lay out drawing and to map
     * touch x to a column index.
     */
    private var dayWidth: Float = 0f

    /**
     * Setting a new day goes through the endIndex setter, so the range snaps back to a full week
     * and the view redraws.
     */
    var currentDay: Calendar? = null
        set(value) {
            field = value
            endIndex = 6
        }

    // xy为手指当前的点 lastX Y为上次记录的点
    var lastX = 0f
    var lastY = 0f
    private var downX = 0f
    private var downY = 0f
    var scrollMode = false

    //点击的Index 如果和上次记录的Index一样则进入滑动模式
    var touchIndex = -1

    //按下时的下标 用于判断选择是否发生改变
    var lastSelectedIndex = 6
    /**
     * Called on finger up with true only when endIndex differs from its value at ACTION_DOWN.
     */
    var onSeletedRefreshListener: ((Boolean) -> Unit)? = null

    /**
     * Built fresh on every read. Example: currentDay on the 10th with endIndex 4 gives start on
     * the 4th and end on the 8th.
     */
    val startAndEnd: StartAndEnd
        get() {
            val calendar = getCalendar3(0)
            val day = Day.fromCalendar(calendar)
            val calendar2 = getCalendar3(endIndex)
            val day2 = Day.fromCalendar(calendar2)
            return StartAndEnd(day, day2)
        }

    /**
     * Maps a column to a date by copying currentDay and shifting it by position - 6 days, so 6 is
     * currentDay and 0 is six days earlier. It throws if currentDay is null, which is why onDraw
     * and onTouchEvent return early in that case.
     */
    private fun getCalendar3(position: Int): Calendar {
        val current = currentDay!!
        val calendar = calendarFromMillis(current.timeInMillis)
        calendar.add(Calendar.DATE, position - 6)
        return calendar
    }

    data class StartAndEnd(var start: Day, var end: Day)

    //0-6 参与运算的末尾下标 默认为6 控制下标
    var endIndex = 6
        set(value) {
            // Every assignment, including those from the currentDay setter and from touch
            // handling, triggers a redraw.
            field = value
            if (currentDay != null) {
                this.startAndEnd.end = Day.fromCalendar(getCalendar3(value))
            }
            invalidate()
        }

    /**
     * The range no longer ends on the current day (index 6, where a new currentDay puts it).
     */
    fun isRangeChanged(): Boolean = endIndex != 6

    private val secondColor: Int by lazy { getColorForView(R.color.colorTripSecond) }
    /**
     * The layout is inflated and rendered to a bitmap once, then reused as the handle drawn on the
     * end column.
     */
    private val selectedBmp: Bitmap by lazy {
        val view = LayoutInflater.from(context).inflate(R.layout.view_day_selected, null, false)
        view.toBitmap()
    }
    private val weeks: Array<String> by lazy { getStringArray(R.array.full_weeks) }
    /**
     * These rects are fields so that each onDraw call reuses them.
     */
    private val textRect = RectF()
    private val selectedRect = RectF()
    private val pillRect = RectF()
    private val primaryPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val secondlyPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = secondColor }
    }
    private val textPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }
    private val weekPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing can be placed before onSizeChanged has supplied a size, and getCalendar3 needs
        // currentDay.
        if (viewWidth == 0 || viewHeight == 0) {
            return
        }
        if (currentDay == null) {
            return
        }

        // Height in px of the weekday label row under the pill. The pill area and this row are
        // centred together vertically.
        val mt = spToPx(11)
        val pillH = viewDpToPxEdit(36f)
        val pillRectTop = (viewHeight - pillH - mt) / 2

        val pillRectBottom = pillRectTop + pillH
        val buttonRectHeight = viewDpToPxEdit(28f)
        textPaint.textSize = spToPx(11).toFloat()
        // Pill height and width fit two digits plus 15dp of padding, matching the zero-padded day
        // numbers.
        val buttonRectWidth = (textPaint.measureText("00") + viewDpToPxEdit(15f))

        // The pill starts centred in column 0 and ends centred in column endIndex. With dayWidth
        // 100 and width 40, left is 30 and, at endIndex 6, right is 30 + 40 + 600 = 670, which is
        // the right edge of a 40-wide button centred in column 6.
        val buttonRectLeft = (dayWidth - buttonRectWidth) / 2
        val buttonRectRight = buttonRectLeft + buttonRectWidth + dayWidth * endIndex

        val tempTop = pillRectTop + (pillH - buttonRectHeight) / 2

        pillRect.set(
            buttonRectLeft,
            tempTop.toFloat(),
            buttonRectRight,
            (tempTop + buttonRectHeight).toFloat()
        )
        canvas.drawRoundRect(pillRect, buttonRectHeight / 2f, buttonRectHeight / 2f, secondlyPaint)

        // Centres the handle bitmap horizontally in the end column and vertically in the pill
        // area.
        val selectedLeft = endIndex * dayWidth + (dayWidth - selectedBmp.width) / 2f
        val selectedTop = pillRectTop + (pillH - selectedBmp.height) / 2f
        canvas.drawBitmap(
            selectedBmp,
            selectedLeft,
            selectedTop,
            primaryPaint
        )
        selectedRect.set(
            selectedLeft,
            selectedBmp.width + selectedLeft,
            selectedTop,
            selectedBmp.height + selectedTop
        )

        // 绘制7个日期数字
        for (i in 0..6) {
            AppLog.debugWithTag(TAG, "position = $i")
            val tempLeft = i * dayWidth
            val tempRight = (i + 1) * dayWidth
            textRect.set(tempLeft, pillRectTop.toFloat(), tempRight, pillRectBottom.toFloat())
            // ii.. 绘制日期的数字
            if (i > endIndex) {
                // Days inside the range sit on the pill and are drawn white. Days after endIndex
                // are drawn dark.
                textPaint.color = getColorForView(R.color.colorTextPrimaryBlack)
            } else {
                textPaint.color = Color.WHITE
            }
            val calendar = getCalendar3(i)
            textPaint.textSize = spToPx(11).toFloat()
            val dayText = String.format("%02d", calendar.date)
            canvas.drawTextCenterVertical(dayText, textRect, textPaint)

            // iii.. 绘制星期
            if (i > endIndex) {
                weekPaint.color = getColorForView(R.color.colorTextPrimaryBlackAlpha40)
            } else {
                weekPaint.color = getColorForView(R.color.colorTextPrimaryBlack)
            }
            textRect.set(
                tempLeft,
                pillRectBottom.toFloat(),
                tempRight,
                (pillRectBottom + mt).toFloat()
            )

            // Column 6 always shows the today string. Other columns index weeks with dayOfWeek -
            // 1, so the array needs one entry per value that dayOfWeek can return.
            val weekDay: String = if (i == 6) {
                getString2(R.string.today)
            } else {
                weeks[calendar.dayOfWeek - 1]
            }

            //采样二分法 找出最合适的文字大小
            var min = 2f
            var max = mt.toFloat()
            // Halves the size interval between 2 and mt until it is at most 0.5 px wide. For a
            // given label, it keeps the larger sizes that leave 4dp of margin in the column. With
            // mt = 33, the 31 px span needs six halvings.
            while (max - min > 0.5f) {
                val temp = (min + max) / 2
                weekPaint.textSize = temp
                val width = weekPaint.measureText(weekDay)
                if (width < textRect.width() - viewDpToPxEdit(4f)) {
                    min = temp
                } else {
                    max = temp
                }
            }
            canvas.drawTextCenterVertical(weekDay, textRect, weekPaint)
        }
    }

    /**
     * Column width is recomputed on every resize, and later touch mapping depends on it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        dayWidth = (w / 7f)
    }

    //为了避免无法拖动 需要return true
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true, even for ignored events, keeps this view as the target of the MOVE and
        // UP events that follow.
        if (event == null) {
            return true
        }

        if (currentDay == null) {
            return true
        }
        val x = event.x
        val y = event.y
        when (event.action) {
            // A touch counts only inside the pill's vertical band. Landing on the current end
            // column starts a drag. Landing on any other column is a pending tap.
            MotionEvent.ACTION_DOWN -> {
                lastSelectedIndex = endIndex
                downX = x
                downY = y

                val tempIndex = endIndex
                touchIndex = -1
                scrollMode = false
                if (y >= pillRect.top && y <= pillRect.bottom) {
                    touchIndex = (x / dayWidth).toInt()
                    if (touchIndex == tempIndex) {
                        scrollMode = true
                    }
                }
            }

            // A drag reports the result. A tap that survived the move checks assigns the tapped
            // column as the new end before reporting.
            MotionEvent.ACTION_UP -> {
                if (scrollMode) {
                    val hasChange = lastSelectedIndex != endIndex
                    onSeletedRefreshListener?.invoke(hasChange)
                } else {
                    if (touchIndex != -1) {
                        endIndex = touchIndex
                        val hasChange = lastSelectedIndex != endIndex
                        onSeletedRefreshListener?.invoke(hasChange)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // 非滑动模式下 移动距离超过touchSlop则取消点击
                val moveX = x - downX
                val moveY = y - downY
                if (scrollMode) {
                    // During a drag the end follows the finger, clamped to 0..6 so positions
                    // outside the view still give a valid column.
                    val tempIndex = (x / dayWidth).toInt().coerceIn(0, 6)
                    endIndex = tempIndex
                    invalidate()
                } else {
                    // The straight-line distance from the down point is compared with the system
                    // touch slop. Moving farther cancels the pending tap, so UP changes nothing.
                    val length = sqrt((moveX * moveX + moveY * moveY).toDouble())
                    if (length > getTouchSlop()) {
                        touchIndex = -1
                    }
                }
            }
        }
        lastX = event.x
        lastY = event.y
        return true
    }


}
