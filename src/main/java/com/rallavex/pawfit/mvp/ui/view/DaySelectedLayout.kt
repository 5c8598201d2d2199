/*
 * Draws a strip of seven day cells ending at lastDay, each showing a two-digit date above a
 * weekday label, and lets the user move a highlighted selection among them. Cell indices 0 to 6
 * map to dates through getCalendar, with index 6 being lastDay itself, and endIndex holds the
 * selected cell. onSizeChanged supplies the cell width that both onDraw and onTouchEvent use to
 * convert between pixels and indices. Each gesture records the selection at press and, on release,
 * tells onSeletedRefreshListener whether it changed. lastDay must be set before anything is drawn
 * or selectedDay is read.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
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
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.drawTextCenterVertical
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.dayOfWeek
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import java.util.Calendar
import kotlin.math.sqrt

@Suppress("DEPRECATION")
@SuppressLint("ClickableViewAccessibility")
class DaySelectedLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle),IThemeView,IThemeExclude{

    companion object{
        const val TAG  = "DaySelectedLayout"
    }

    /**
     * Invoked on ACTION_UP with true when endIndex differs from its value at the preceding
     * ACTION_DOWN; a tap cancelled by movement does not invoke it.
     */
    var onSeletedRefreshListener : ((hasChange:Boolean)->Unit)? = null

    /**
     * 设置最后一天时，选中项重置为最后一天
     */
    var lastDay : Calendar? = null
        set(value) {
            field = value
            // Assigning endIndex also invalidates the view, and matching lastSelectedIndex keeps
            // this reset from counting as a change.
            endIndex = 6
            lastSelectedIndex = endIndex
        }

    private var width = 0
    private var height = 0
    /**
     * Width of one of the seven cells, set in onSizeChanged; a 700 px wide view gives 100.
     */
    private var dayWidth = 0F

    var lastX = 0F
    var lastY = 0F

    private var downX = 0F
    private var downY = 0F

    /**
     * Not set inside this class; when true, dragging moves the selection instead of cancelling the
     * tap.
     */
    var scrollMode = false
    var isActive = false

    /**
     * Counts back from lastDay: position 6 is lastDay and position 0 is six days earlier, so with
     * lastDay on the 10th, position 2 is the 6th. The non-null assertion throws if lastDay is
     * null.
     */
    private fun getCalendar(position : Int) : Calendar{
        val calendar = calendarFromMillis(lastDay!!.timeInMillis)
        calendar.add(Calendar.DAY_OF_MONTH ,position - 6)
        return calendar
    }
    /**
     * The initial apply skips redrawing; later theme changes only need a redraw because colors are
     * looked up on every onDraw.
     */
    override fun applyTheme(isInit: Boolean) {
        if (!isInit) invalidate()
    }
    val selectedDay : Day
        get() {
            val calendar = getCalendar(endIndex)
            return Day.fromCalendar(calendar)
        }

    private val secondColor by lazy { getColorForView( R.color.colorTripSecond) }

    /**
     * The layout is inflated once and captured as a bitmap, which is then drawn centred in the
     * selected cell.
     */
    private val selectedBmp by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_day_selected,null,false).toBitmap()
    }


    /**
     * Index of the selected cell, 0 to 6; each assignment triggers a redraw.
     */
    var endIndex = 6
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The selection was moved off the last day (index 6, where a new lastDay puts it).
     */
    fun isSelectionChanged(): Boolean = endIndex != 6

    private val weeks by lazy {
        getStringArray(R.array.full_weeks)
    }

    private val dayRect = RectF()
    private val bitmapRect = RectF()
    private val highlightRect = RectF()
    private val primaryPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val secondlyPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = secondColor
        }
    }
    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create("sans-serif-medium",Typeface.NORMAL)
        }
    }

    private val weekPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER

        }
    }

    /**
     * 用于判断选中项是否改变
     */
    var lastSelectedIndex = endIndex


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (width == 0 || height == 0)
            return
        if (lastDay == null)
            return

        val weekHeight = spToPx(11)
        val bitmapHeight = viewDpToPxEdit(36F)
        // Splits the leftover height equally above and below, so the date row and the weekday row
        // sit vertically centred as a pair.
        val remain =  (height - bitmapHeight - weekHeight) / 2
        val bitmapTop = remain
        val weekTop = bitmapTop + bitmapHeight

        val discMargin = viewDpToPxEdit(28F)
        textPaint.textSize = spToPx(11).toFloat()
        val textWidth = textPaint.measureText("00")
        val radiusWidth = textWidth + viewDpToPxEdit(15F)
        val left2 = (dayWidth - radiusWidth) / 2
        val right2 = dayWidth * endIndex + left2 + radiusWidth
        val top2 = bitmapTop + (bitmapHeight - discMargin) / 2
        val bottom2 = top2 + discMargin

        highlightRect.set(left2,top2.toFloat(),right2,bottom2.toFloat())

        // Centres the bitmap horizontally in the selected cell: with dayWidth 100, a 60 px bitmap
        // and endIndex 3, left is 300 + 20 = 320.
        val left = endIndex * dayWidth + (dayWidth - selectedBmp.width) / 2F
        val top = bitmapTop + (bitmapHeight - selectedBmp.height) / 2F
        canvas.drawBitmap(selectedBmp,     left,
            top ,
            primaryPaint)
        bitmapRect.set(left,left + selectedBmp.width,top,top + selectedBmp.height)

        for (i in 0 until 7) {

            AppLog.debugWithTag(TAG,"position = $i")
            dayRect.set(dayWidth * i, bitmapTop.toFloat(), dayWidth * (i + 1), (bitmapTop + bitmapHeight).toFloat())

            val isDarkMode = getDarkUtils()
                .isDark()

            //绘制日期数字
            if (i != endIndex) {
                textPaint.color = getDarkUtils().getTextPrimaryColor()
            } else {
                textPaint.color = Color.WHITE
            }

            val thisDay = getCalendar(i)

            textPaint.textSize = spToPx(11).toFloat()
            // Day of month padded to two digits, so the 5th shows as 05.
            val text = String.format("%02d", thisDay.date)
            canvas.drawTextCenterVertical(text,dayRect,textPaint)

            //绘制星期文字
            if (i != endIndex) {
                weekPaint.color =  getColorForView( if(isDarkMode) R.color.colorTextPrimaryWhite else R.color.colorTextPrimaryBlackAlpha40)
            } else {
                weekPaint.color =  getColorForView( if(isDarkMode) R.color.colorPrimaryDark else R.color.colorTextPrimaryBlack)
            }

            dayRect.set(i * dayWidth, weekTop.toFloat(), dayWidth * (i + 1), (weekTop + weekHeight).toFloat())

            // The last cell shows the today string instead of a weekday name; the other cells
            // index weeks with dayOfWeek minus one.
            val weekText = if(i ==6) getString2(R.string.today) else weeks[thisDay.dayOfWeek-1]

            // 二分查找能放进格子宽度的最大字号
            var a = 2f
            var b = weekHeight.toFloat()
            // Bisects between 2 px and the weekday row height, raising the lower bound when the
            // label fits the cell width less 4 dp, until the bounds are within 0.5 px; the last
            // size tried stays on weekPaint for drawing.
            while (b - a > 0.5f){
                val c = (a + b) / 2f
                weekPaint.textSize = c
                val measureText = weekPaint.measureText(weekText)
                val desireWidth = dayRect.width() - viewDpToPxEdit(4F)
                if (measureText < desireWidth){
                    a = c
                }else{
                    b = c
                }
            }
            canvas.drawTextCenterVertical(weekText,dayRect,weekPaint)

        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
        dayWidth = w /7F
    }
    /**
     * 按下位置对应的索引，移动距离超过touchSlop后置为-1
     */
    var touchIndex = -1
    /**
     * Always returns true, so the view keeps receiving MOVE and UP events for the gesture it
     * accepted on DOWN.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Snapshot compared on UP to report whether the selection moved during this
                    // gesture.
                    lastSelectedIndex = endIndex
                    scrollMode = false
                    downX = x
                    downY = y

                    // Touch x divided by cell width gives the pressed cell; for example, x 250
                    // with dayWidth 100 is cell 2.
                    touchIndex = (x / dayWidth).toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    val disX = x - downX
                    val disY = y - downY
                    if (scrollMode) { //滑动模式
                        // In scroll mode the selection follows the cell under the finger and
                        // redraws as it moves.
                        endIndex = (x / dayWidth).toInt()
                        invalidate()
                    } else {
                        // Distance is measured from DOWN. Beyond the
                        // touch slop, the tap is cancelled.
                        if (sqrt((disX * disX + disY * disY).toDouble()) > getTouchSlop()){
                            touchIndex = -1
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (scrollMode) {

                        onSeletedRefreshListener?.invoke(lastSelectedIndex
                                != endIndex)
                    } else {
                        // A tap whose movement stayed within the touch slop selects the pressed
                        // cell; a cancelled tap leaves the selection unchanged.
                        if (touchIndex != -1) {
                            endIndex = touchIndex
                            onSeletedRefreshListener?.invoke(lastSelectedIndex
                                    != endIndex)

                        }
                    }
                }
            }
            // Updated after handling, so lastX and lastY hold the latest event.
            lastX = event.x
            lastY = event.y
        }
        return true
    }


}
