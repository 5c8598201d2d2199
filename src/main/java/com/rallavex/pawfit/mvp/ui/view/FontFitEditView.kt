/*
 * Shrinks the hint of an edit field so that its widest line fits the view's inner width. On each
 * size change, onSizeChanged passes the hint text to fitTextToWidth. That method measures lines on
 * a private copy of the view's paint and binary-searches a pixel size between 2 and the first-read
 * size. It then rebuilds the hint through TextStyleBuilder with the found size, or, if the hint
 * already fits, resets the text size to that first size.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.ext.pxToDpOfView
import kotlin.math.max

class FontFitEditView : AppCompatEditText {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        android.R.attr.editTextStyle
    )

    private val testPaint by lazy {
        Paint().apply {
            set(paint)
        }
    }
    /**
     * Read once, on the first fit, so every later fit starts again from the view's original size
     * and text can grow back after shrinking.
     */
    private val defaultTextSize by lazy {
        textSize
    }

    /**
     * 计算文本最宽那行的宽度
     */
    private fun measureMaxLineWidth(text: String): Float {
        // Lines are split on newlines and trailing empty lines are dropped: for "ab\ncd\n" the
        // final empty piece goes, and empty text measures 0.
        return text
            .split("\n")
            .dropLastWhile(String::isEmpty)
            .toTypedArray()
            .fold(initial = 0f) { acc, s ->
                max(testPaint.measureText(s), acc)
            }
    }

    private fun fitTextToWidth(text: String, textWidth: Int) {
        val width = textWidth - paddingLeft - paddingRight
        // Zero widths, an empty hint and an inner width of 2px or less return before any
        // measuring.
        if (textWidth <= 0 || text.isEmpty() || width <= 2) return
        testPaint.set(paint)
        testPaint.textSize = defaultTextSize
        val defaultMaxWidth = measureMaxLineWidth(text)
        if (defaultMaxWidth <= width) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize)
            return
        }
        // binary search
        var fromTextSize = 2f
        var toTextSize = defaultTextSize
        val targetTextSize: Float
        // Each pass halves the range, so a search from 2 to 40 takes 7 measurements before the gap
        // is 0.5 or less.
        while (toTextSize - fromTextSize > 0.5f) {
            val testTextSize = (fromTextSize + toTextSize) / 2
            testPaint.textSize = testTextSize
            val textSize = measureMaxLineWidth(text)
            if (textSize >= width) {
                toTextSize = testTextSize
            } else {
                fromTextSize = testTextSize
            }
        }
        // fromTextSize is the last tested size that measured narrower than the width, or 2 if none
        // did.
        targetTextSize = fromTextSize
        hint = TextStyleBuilder()
            .append(text)
            .textSize(pxToDpOfView(targetTextSize.toInt()).toInt())
            .build()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw || h != oldh) {
            fitTextToWidth(hint.toString(), w)
        }
    }

}
