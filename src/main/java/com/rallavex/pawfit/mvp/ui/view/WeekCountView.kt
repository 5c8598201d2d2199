/*
 * Draws a weekly bar chart of daily values against a six-row grid, with a dashed goal line marked
 * by a star and one gradient bar per weekday. The grid scale comes from the pet's daily goal and
 * the week's firstPace. Callers set activityStatistics and then week. Only the week setter
 * triggers a redraw, and onDraw returns early while either value is null. onSizeChanged stores the
 * width that spreads the seven bar slots, and applyTheme recolors the text and grid paints when
 * the theme changes.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.decodeBitmap
import com.rallavex.pawfit.ext.drawTextCenterVertical
import com.rallavex.pawfit.ext.drawTextRight
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.ext.measureTextWidth
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.Week

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

class WeekCountView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle), IThemeView {

    /**
     * Read only in onDraw. Assigning it does not invalidate the view, so set it before week or
     * redraw manually.
     */
    var activityStatistics : ActivityStatistics? = null
    var week: Week? = null
        set(value) {
            field = value
            // Each new week redraws the chart; no other property change does.
            invalidate()
        }
    private val minHeight by lazy {
        viewDpToPxEdit(4f).toFloat()
    }
    private val rawTextWidth by lazy {
        // Reserved width for the right-aligned y-axis labels, measured from a sample string so the
        // grid's left edge does not move with the label values.
        tableRawTextPaint.measureTextWidth("999,9999")
    }
    private val leftTextWidth by lazy {
        tableRawTextPaint.measureTextWidth("9")
    }
    private val startLeft by lazy {
        // The label column starts at 38dp minus the width of one digit.
        viewDpToPxEdit(38f) - leftTextWidth
    }
    private val spaceLeft by lazy {
        viewDpToPxEdit(4f).toFloat()
    }
    private val spaceBottom by lazy {
        viewDpToPxEdit(9f).toFloat()
    }
    private val rowHeight by lazy {
        viewDpToPxEdit(24f).toFloat()
    }
    private val splitLineHeight by lazy {
        1f
    }
    private val round by lazy {
        viewDpToPxEdit(2.5f).toFloat()
    }
    private val lineWidth by lazy {
        viewDpToPxEdit(12f).toFloat()
    }
    private val textHeight by lazy {
        // Height of the box each y-axis label is vertically centred in, around its grid line.
        viewDpToPxEdit(14f).toFloat()
    }

    private val weekTextPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = viewDpToPxEdit(12f).toFloat()
            color = darkUtils.getTextPrimaryColor()
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
    }

    private val tableRawTextPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = viewDpToPxEdit(10f).toFloat()
            color = darkUtils.getTextSecondaryColor()
            textAlign = Paint.Align.RIGHT
            letterSpacing = 0f
        }
    }

    private val weekBgTextPaint by lazy {
        // Carries no colour of its own; onDraw gives it a new gradient shader for each bar.
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val rawLinePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = darkUtils.getTextSecondaryColor()
        }
    }
    private val star by lazy {
        decodeBitmap(R.drawable.ic_star)
    }
    private val weekChars by lazy {
        getStringArray(R.array.weeks)
    }
    private val dashPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView( R.color.colorPrimaryDark)
            strokeWidth = viewDpToPxEdit( 1f).toFloat()
            style = Paint.Style.STROKE
            //线长度 间距
            pathEffect = DashPathEffect(floatArrayOf(viewDpToPxEdit(6f).toFloat(), viewDpToPxEdit(2f).toFloat()), 0f)
        }
    }
    private val colorFinishTop by lazy {
        getColorForView( R.color.colorFinishTop)
    }
    private val colorFinishBottom by lazy {
        getColorForView( R.color.colorFinishBottom)
    }
    private val colorUnFinishTop by lazy {
        getColorForView( R.color.colorUnFinishTop)
    }
    private val colorUnFinishBottom by lazy {
        getColorForView( R.color.colorUnFinishBottom)
    }
    private val colorUnFinishDark by lazy { Color.parseColor("#777370") }
    /**
     * These are getters, so the dark check runs on every draw and the unfinished bars follow theme
     * changes without applyTheme touching them.
     */
    private val colorUnFinishTopAuto get() = if(darkUtils.isDark()) colorUnFinishDark else colorUnFinishTop
    private val colorUnFinishBottomAuto get() = if(darkUtils.isDark()) colorUnFinishDark else colorUnFinishBottom

    private var viewWidth = 0
    private var viewHeight = 0

    override fun applyTheme(isInit: Boolean) {
        // On the initial call nothing is recolored; the lazy paints read the current theme colours
        // when they are first created.
        if(isInit) return
        weekTextPaint.color = darkUtils.getTextPrimaryColor()
        tableRawTextPaint.color = darkUtils.getTextSecondaryColor()
        rawLinePaint.color = darkUtils.getTextSecondaryColor()
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val week = week ?: return
        //row :  0 ~ 5
        val rowHeightMain = rowHeight * 6

        val activityStatistics = activityStatistics ?: return
        // weekGoal may be null. The scale then uses 0 for its pace, and no bars are drawn, only
        // the grid, labels and goal line.
        val weekGoal = activityStatistics.getWeekGoal(week)
        val dailyGoal = activityStatistics.pet.goal
        val maxWeekDailyPace = weekGoal?.firstPace ?: 0
        // Taking at least 10 keeps log10 at 1 or more, so pow is never below 10.
        val max = arrayOf(dailyGoal, maxWeekDailyPace, 10).maxOrNull() ?: 10
        val log10 = log10(max.toDouble())
        var div = floor(log10)
        var pow = 10.0.pow(div)
        // div1 is the value that the full six-row height stands for: 1.5 times the largest power
        // of ten not above max.
        var div1 = (pow * 6 / 4).toInt()
        val f = (max) * 1.0 / pow
        //5 / 4 = 1.25
        if(f > 1.25) {
            // When max exceeds 1.25 of that power, the scale grows by the next step of 2, 4, 5, 8
            // or 10. For example, max 8000 gives pow 1000, div1 1500, f 8 and f1 6.4, so div1
            // becomes 12000.
            val f1 = f / 1.25
            div1 *= when {
                f1 <= 2 -> 2
                f1 <= 4 -> 4
                f1 <= 5 -> 5
                f1 <= 8 -> 8
                else -> {
                    10
                }
            }
        }
        // The top labelled line holds five sixths of div1. Continuing the example, areaHeight is
        // 10000 and rowValue is 2000, so the labels run from 10,000 down to 0.
        val areaHeight = div1 / 6 * 5
        val rowValue = areaHeight / 5
        // Integer division could leave zero here, and then nothing is drawn.
        if(areaHeight == 0) {
            return
        }

        //draw row lines and their labels
        var y = rowHeight
        // Six lines are drawn at rowHeight through 6 × rowHeight; the last one is the baseline
        // rowHeightMain, labelled 0.
        repeat(6) {
            canvas.drawRect(
                    RectF(
                            rawTextWidth + spaceLeft + startLeft,
                            y,
                            viewWidth.toFloat(),
                            y + splitLineHeight
                    ),
                    rawLinePaint
            )
            // A fixed US locale keeps comma grouping whatever the device language is.
            val text = NumberFormat.getNumberInstance(Locale.US).format((5 - it) * rowValue)
            val rect = RectF(startLeft, y - textHeight / 2, rawTextWidth + startLeft, y + textHeight / 2)
            canvas.drawTextRight(text, rect, tableRawTextPaint)
            y += rowHeight
        }
        if(dailyGoal > 0) {
            // A value's height is its share of div1 times rowHeightMain, measured up from the
            // baseline, and never less than minHeight. With goal 6000 and div1 12000, the line
            // sits three rows above the baseline.
            val top = rowHeightMain - max(dailyGoal * rowHeightMain * 1f / div1, minHeight)
            // The dashed line starts just right of the star, which sits at the grid's left edge,
            // centred vertically on the line.
            val left = startLeft + rawTextWidth + spaceLeft + star.width + viewDpToPxEdit(1f).toFloat()
            canvas.drawLine(
                    left,
                    top,
                    viewWidth.toFloat(),
                    top,
                    dashPaint
            )
            canvas.drawBitmap(
                    star,
                    startLeft + rawTextWidth + spaceLeft,
                    top - star.height / 2,
                    dashPaint
            )
        }
        // The width left after the label column is split into seven equal gaps, one beside each
        // bar.
        val margin = (viewWidth - (rawTextWidth + startLeft + spaceLeft + lineWidth * 7)) / 7
        // The first bar centre sits half a gap in; each loop step adds one bar width plus one gap.
        var x = startLeft + rawTextWidth + spaceLeft + margin / 2 + lineWidth / 2
        for (i in 1..7) {
            // Days are looked up by index 1 to 7. A missing day gets no bar but still gets its
            // weekday label.
            val dailyPace = weekGoal?.dailyPaces?.get(i)
            if(dailyPace != null) {
                // Meeting or exceeding the daily goal selects the finished gradient; otherwise the
                // unfinished one is used.
                val top = if(dailyPace >= dailyGoal) colorFinishTop else colorUnFinishTopAuto
                val bottom =
                        if(dailyPace >= dailyGoal) colorFinishBottom else colorUnFinishBottomAuto
                // A zero pace gives a bar of zero height. Any other value gets at least minHeight
                // so small days stay visible.
                val weekRect = RectF(
                        x - lineWidth / 2,
                        //dailyPace == 0 时，显示为直线
                        if(dailyPace == 0) rowHeightMain else rowHeightMain - max(dailyPace * rowHeightMain * 1f / div1, minHeight),
                        x + lineWidth / 2,
                        rowHeightMain
                )
                with(canvas) {
                    // save and restore limit the clip to this bar, so later bars and labels are
                    // not cut off.
                    save()
                    val roundRect = RectF(weekRect).apply {
                        this.bottom += round
                    }
                    // The gradient runs vertically from the rounded top, in the top colour, to the
                    // bar's bottom, in the bottom colour.
                    val shader = LinearGradient(
                            0f, roundRect.top, 0f, weekRect.bottom,
                            intArrayOf(top, bottom), null, Shader.TileMode.CLAMP
                    )
                    weekBgTextPaint.shader = shader
                    clipRect(
                            weekRect.left, weekRect.top, weekRect.right, weekRect.bottom,
                            Region.Op.INTERSECT
                    )
                    //the rect reaches below the clip, so only the top corners stay rounded
                    drawRoundRect(
                            roundRect,
                            round,
                            round,
                            weekBgTextPaint
                    )
                    restore()
                }
            }
            // The weekday name at weekChars[i - 1] is centred under its bar, spaceBottom below the
            // baseline.
            canvas.drawTextCenterVertical(
                    weekChars[i - 1],
                    RectF(
                            x - lineWidth / 2,
                            rowHeightMain + spaceBottom,
                            x + lineWidth / 2,
                            rowHeightMain + spaceBottom + lineWidth
                    ),
                    weekTextPaint
            )
            x += lineWidth + margin
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stored width sets where the grid lines end and how the bars are spaced.
        viewWidth = w
        viewHeight = h
    }

}
