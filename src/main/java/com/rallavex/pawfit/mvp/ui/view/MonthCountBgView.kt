/*
 * Draws the header row of seven weekday labels for a month grid, using the same side padding and
 * cell width as the day grid so each label sits above its day column. The width comes from
 * onSizeChanged, and applyTheme recolors the label paint and redraws after a theme change.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.drawTextCenterVertical
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.ext.viewDpToPxEdit

class MonthCountBgView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle), IThemeView {
    private val padding: Int by lazy { viewDpToPxEdit(56f) }
    private val circleW: Int by lazy { viewDpToPxEdit(22f) }

    private val weekH: Int by lazy { viewDpToPxEdit(44f) }

    private val weekTextPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = viewDpToPxEdit(11f).toFloat()
            color = getDarkUtils().getTextPrimaryColor()
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
    }

    private val weeks by lazy {
        getStringArray(R.array.weeks)
    }

    private var viewWidth = 0

    private var viewHeight = 0

    private var gridWidth = 0


    /**
     * On the initial call nothing is recolored, because the lazy paint reads the current text
     * color when it is first created.
     */
    override fun applyTheme(isInit: Boolean) {
        if (isInit) {
            return
        }
        weekTextPaint.color = getDarkUtils().getTextPrimaryColor()
        invalidate()

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The width left after seven cells is split into six equal gaps; with gridWidth 300 px and
        // circleW 22 px the gap is (300 - 154) / 6 ≈ 24.3 px.
        val space = (gridWidth - circleW * 7) / 6f
        var l = padding.toFloat()
        gridWidth = viewWidth - padding * 2
        // Labels are read from index 0 to 6, so the weeks array must hold at least seven entries.
        for (i in 0..6) {
            val r = l + circleW
            canvas.drawTextCenterVertical(
                weeks[i], RectF(l, 0f, r, weekH.toFloat()), weekTextPaint
            )
            l = r + space
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        gridWidth = viewWidth - padding * 2
        viewHeight = h
    }
}
