/*
 * Draws the selected day as a row of rounded bars, one per hour, with heights scaled against the
 * largest hourly count in data, and lets the user drag across the bars to pick an hour. onDraw
 * rebuilds currentHours from selectDay, and selectHourAt reads that list to turn a touch position
 * into an hour. The touch listener claims a gesture only when ACTION_DOWN lands in the bar area,
 * reports every hour it reaches through onItemTouchListener, and calls onScrollEndListener on
 * ACTION_UP.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.hour
import com.rallavex.pawfit.ext.todayHourCount
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.ext.is12HourFormat
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.ext.startOfDay
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import java.util.Calendar

class DayCountTableView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle), IThemeView {
    var selectDay: Day? = null
        set(value) {
            field = value
            // Clearing data also redraws through data's setter, so callers must assign new counts
            // after changing the day, not before.
            data = emptyMap()
        }
    var onItemTouchListener: ((x: Float, hour: Calendar, count:Int) -> Unit)? = null

    private var width = 0f
    private var height = 0f
    private val tableWidth by lazy {
        viewDpToPxEdit(248f).toFloat()
    }
    private val tableHeight by lazy {
        viewDpToPxEdit(72f).toFloat()
    }
    private val lineWidth by lazy {
        viewDpToPxEdit(4f).toFloat()
    }
    private val minLh by lazy {
        viewDpToPxEdit(10f).toFloat()
    }
    private val maxLh by lazy {
        viewDpToPxEdit(60f).toFloat()
    }
    private val minHeight by lazy {
        viewDpToPxEdit(4f).toFloat()
    }
    private val textBottomToTable by lazy {
        viewDpToPxEdit(14f).toFloat()
    }
    var handleTouch = false
    var haveScroll = false
    var onScrollEndListener: (()->Unit)? = null
    private val tableRect: RectF = RectF()

    /**
     * Keys must equal the exact millisecond start of an hour as computed in onDraw; any other key
     * is never looked up.
     */
    var data: Map<Long,Int> = emptyMap()
        set(value){
            field = value
            invalidate()
        }
    var lastTouchIndex :Int? = null

    lateinit var currentHours : List<Calendar>

    private val mPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.colorPrimaryDark)
        }
    }
    private val gPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = inCompleteColor
        }
    }
    /**
     * A getter rather than a stored value, so applyTheme reads the current dark-mode state each
     * time.
     */
    private val inCompleteColor get() = if (getDarkUtils().isDark()) Color.parseColor("#A8A5A3") else
        getColorForView(R.color.colorIncomplete)

    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getDarkUtils().getTextPrimaryColor()
            textSize = spToPx(9).toFloat()
        }
    }
    override fun applyTheme(first: Boolean) {
        // The paints read the theme when first created, so the first call has nothing to update.
        if (first) return
        textPaint.color = getDarkUtils().getTextPrimaryColor()
        gPaint.color = inCompleteColor
        invalidate()
    }

    /**
     * Only hours 0, 6, 12, 18 and 23 get text; noon uses one string in both 12- and 24-hour
     * formats.
     */
    private fun getHourLabel(hour: Int) : String{
        val is12 = is12HourFormat()
        return when(hour){
            0 -> getStringValue(if (is12) R.string.am12 else R.string.am12_24)
            6 -> getStringValue(if (is12) R.string.am6 else R.string.am6_24)
            12 -> getStringValue(R.string.pm_12)
            18 -> getStringValue(if (is12) R.string.pm6 else R.string.pm6_24)
            23 -> getStringValue(if (is12) R.string.pm11 else R.string.pm11_24)
            else -> ""
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val day = selectDay ?: return
        // Largest hourly count, or 0 when data is empty, which sends every bar down the grey
        // branch below.
        val count = data.values.maxOrNull() ?: 0
        val hour = day.toCalendar().todayHourCount

        // Gap between bars, e.g. 24 hours with a 248dp table and 4dp bars gives (248 - 96) / 23,
        // about 6.6dp.
        val spacing = (tableWidth - hour * lineWidth)/(hour-1)
        var preHour = -1
        val leftPadding = (width - tableWidth)/2
        // Each entry starts from a fresh calendar for the day, moved to its start and then forward
        // i hours.
        val startTime = (0 until hour).map {
            day.toCalendar().apply {
                startOfDay()
                add(Calendar.HOUR,it)
            }
        }
        currentHours = startTime.toList()
        for (i in 0 until hour){
            val c = getCount(startTime[i].timeInMillis)
            val left = i* lineWidth + leftPadding+ i*spacing
            // Hours without a count, or a day with no counts at all, get a fixed-height stub in
            // the incomplete colour.
            if (c == 0 || count == 0){
                tableRect.set(left, tableHeight-minLh,lineWidth+left,tableHeight)
                canvas.drawRoundRect(tableRect,lineWidth, lineWidth,gPaint)
            }else{
                // Height is proportional to the day's maximum, e.g. 3 of 6 with a 60dp maximum
                // gives 30dp; 1 of 100 gives 0.6dp, raised to the 4dp floor.
                tableRect.set(left, tableHeight-(c*maxLh/count).coerceAtLeast(minHeight),lineWidth+left,tableHeight)
                canvas.drawRoundRect(tableRect, lineWidth, lineWidth,mPaint)
            }
            val currentHour = startTime[i].hour
            val label = when (currentHour){
                0, 6, 12, 18, 23 -> {
                    // preHour stops the same label being drawn twice when consecutive entries
                    // report the same clock hour.
                    val text = if (preHour != currentHour){
                        getHourLabel(currentHour)
                    }else{
                        null
                    }
                    preHour = currentHour
                    text
                }
                else ->{
                    null
                }
            }
            label?.let {
                val labelWidth = textPaint.measureText(it)
                // Centred on the bar just drawn, with the baseline set textBottomToTable below the
                // table's bottom.
                canvas.drawText(it, tableRect.centerX()-labelWidth/2, tableHeight + textBottomToTable, textPaint)
            }

        }

    }

    private fun getCount(time : Long) : Int{
        val d = data[time]
        return d ?: 0
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stored width is used to centre the table horizontally in both drawing and hit
        // testing.
        this.width  = w.toFloat()
        this.height = h.toFloat()
    }

    val touchPadding by lazy {
        viewDpToPxEdit(8f)
    }
    init {
        setOnTouchListener { v, event ->
            AppLog.debug("onTouchDay $event")
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    // Per-gesture state is reset, and the return value decides whether the view
                    // receives the rest of the gesture.
                    lastTouchIndex = null
                    haveScroll = false
                    handleTouch = selectHourAt(event.x, event.y)
                    if (handleTouch){
                        // Keeps a scrolling parent from taking the drag over while the user moves
                        // between bars.
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    handleTouch
                }
                MotionEvent.ACTION_MOVE -> {
                    if (handleTouch){
                        selectHourAt(event.x, event.y)
                    }
                    handleTouch
                }
                MotionEvent.ACTION_UP -> {
                    if (handleTouch){
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                    // Fires on every ACTION_UP, whether or not this view handled the gesture.
                    onScrollEndListener?.invoke()
                    handleTouch
                }else->{
                    false
                }
            }
        }
    }

    // Each bar's hit area spans half the spacing on both sides, widened by touchPadding at the ends
    private fun selectHourAt(x : Float, y: Float) : Boolean {
        val day = selectDay ?: return false
        val hour = day.toCalendar().todayHourCount
        val spacing = (tableWidth - hour * lineWidth)/(hour-1)
        val leftPadding = (width - tableWidth)/2
        // Hit testing begins half a gap before the first bar, so each bar owns one bar plus one
        // gap width, e.g. x = left + 1.5 steps gives index 1.
        val left = leftPadding - spacing/2
        val right = leftPadding + tableWidth + spacing/2
        if (x < left-touchPadding || x > right + touchPadding) return false
        // Clamping maps touches in the padded margins to the first or last bar.
        val index = ((x-left)/(lineWidth+spacing)).toInt().coerceAtMost(minOf(hour, currentHours.size)-1).coerceAtLeast(0)
        AppLog.debug("onTouchDay $x,$y  $index")
        val time = currentHours[index]
        lastTouchIndex?.let {
            if (it != index){
                // haveScroll becomes true once the finger reaches a bar different from the
                // previous one and stays true until the next ACTION_DOWN.
                haveScroll = true
            }
        }
        lastTouchIndex = index
        // This x works out to leftPadding + index * (lineWidth + spacing), the left edge of the
        // touched bar.
        onItemTouchListener?.invoke(left+index*(lineWidth+spacing)+spacing/2, time,getCount(time.timeInMillis))

        return true
    }
}
