/*
 * Draws one calendar month as a grid of day numbers seven columns wide, laid out under the header
 * drawn by MonthCountBgView with the same padding, cell size and gap. Each day gets a colored
 * circle when goal data exists for it. Setting month triggers a redraw, but setting
 * activityStatistics on its own does not. Sizes come from onSizeChanged, and applyTheme refreshes
 * the theme-dependent paints.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.drawTextCenterVertical
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.dayOfWeekMondayFirst
import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.Month
import java.util.Calendar

class MonthCountView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle), IThemeView {
    private val spaceH: Int by lazy { viewDpToPxEdit(5f) }

    private val circleW: Int by lazy { viewDpToPxEdit(22f) }

    private val weekH: Int by lazy { viewDpToPxEdit(36f) }

    private val padding: Int by lazy { viewDpToPxEdit(56f) }

    private val dayTextPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = viewDpToPxEdit(11f).toFloat()
            color = getColorForView(R.color.white)
            textAlign = Paint.Align.CENTER
            letterSpacing = 0f
        }
    }

    private val unloadDayTextPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = viewDpToPxEdit(11f).toFloat()
            color = getDarkUtils().getTextSecondaryColor()
            textAlign = Paint.Align.CENTER
            letterSpacing = 0f
        }
    }


    private val dayFinishBgTextPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.colorPrimaryDark)
        }
    }


    /**
     * One of two fixed colors is chosen through pickColor, so the circle for a missed day follows
     * the current theme.
     */
    private fun getDayUnFinishBgTextColor(): Int {
        return getDarkUtils().pickColor(Color.parseColor("#697185"), Color.parseColor("#3C3936"))
    }

    private val dayUnFinishBgTextPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getDayUnFinishBgTextColor()
        }
    }


    private var viewWidth = 0

    private var viewHeight = 0

    private var gridWidth = 0

    var month: Month? = null
        set(value) {
            field = value
            invalidate()
        }
    var activityStatistics: ActivityStatistics? = null

    override fun applyTheme(isInit: Boolean) {
        dayUnFinishBgTextPaint.color = getDayUnFinishBgTextColor()
        unloadDayTextPaint.color = getDarkUtils().getTextSecondaryColor()
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until a month has been set.
        val month = this.month ?: return
        // This gap matches the header's gap: with gridWidth 300 and circleW 22 it is (300 - 154) /
        // 6 ≈ 24.33 px.
        val space = (gridWidth - circleW * 7) / 6f
        val firstC = now()
        firstC.set(month.year, month.month, 1)
        // This gives the column of the 1st of the month, counted from 0. For example, a
        // dayOfWeekMondayFirst value of 3 places the 1st in column 2.
        var weekOfDay = firstC.dayOfWeekMondayFirst - 1
        val dayC = firstC.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The left edge of the first cell is shifted by whole cell-plus-gap steps. With padding
        // 56, column 2, a cell of 22 and a gap of 24.33, this gives 56 + 2 × 46.33 ≈ 148.67.
        var l = (padding + weekOfDay * (circleW + space))
        var t = weekH.toFloat()
        var r = l + circleW
        var b = t + circleW
        val circleCR = circleW / 2f
        // The value is half the cell size, so midL and midT give the center of the square cell for
        // the circle.
        var baseLineCircle = circleCR
        for (day in 1..dayC) {
            val midL = l + baseLineCircle
            val midT = t + baseLineCircle
            val dayStr = day.toString()
            val rectF = RectF(l, t, r, b)

            // There are three cases. With no goal map for the month, or no entry for this day,
            // only the number is drawn in the secondary text color. With an entry, a filled circle
            // is drawn first, in the primary-dark color if the goal was reached and the themed
            // color if not. The number is then drawn on top of the circle in white.
            val dailyGoalReached = activityStatistics?.getMonthGoal(month)?.dailyGoalReached
            if (null == dailyGoalReached) {
                canvas.drawTextCenterVertical(
                    dayStr,
                    rectF,
                    unloadDayTextPaint
                )
            } else {
                val isDailyGoalReached = dailyGoalReached[day]
                if (null == isDailyGoalReached) {
                    canvas.drawTextCenterVertical(
                        dayStr,
                        rectF,
                        unloadDayTextPaint
                    )
                } else {
                    if (isDailyGoalReached) {
                        canvas.drawCircle(
                            midL,
                            midT,
                            circleCR,
                            dayFinishBgTextPaint
                        )
                    } else {
                        canvas.drawCircle(
                            midL,
                            midT,
                            circleCR,
                            dayUnFinishBgTextPaint
                        )
                    }
                    canvas.drawTextCenterVertical(
                        dayStr,
                        rectF,
                        dayTextPaint
                    )
                }
            }

            // After column 6 the column wraps to 0, the cursor returns to the left padding and
            // moves down one cell plus spaceH. Otherwise it steps right by one cell plus the gap.
            // For example, a day in column 6 gives 7, and 7 % 7 becomes 0.
            weekOfDay++
            if (weekOfDay > 6) {
                weekOfDay %= 7
                l = padding.toFloat()
                t += circleW + spaceH
                b = t + circleW
            } else {
                l += circleW + space
            }
            // The right edge is recomputed after either branch, while the bottom edge changes only
            // on a new row, since every row has the same height.
            r = l + circleW
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        gridWidth = viewWidth - padding * 2
        viewHeight = h
    }
}
