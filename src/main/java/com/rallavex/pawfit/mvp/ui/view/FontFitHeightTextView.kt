/*
 * Shrinks a text view's font until one line's height fits the inner height. On a size change, and
 * on every text change, fitTextToHeight binary-searches a pixel size between 2 and the size read
 * in the constructor, using a private copy of the view's paint, and applies it with setTextSize.
 * An optional fitText from XML stands in as the measured text during a size change. With
 * fitOnlyOnce, size changes stop refitting once a fit has run, but text changes still refit.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.rallavex.pawfit.R
import kotlin.math.max

class FontFitHeightTextView : AppCompatTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FontFitTextView,
            defStyleAttr,
            0
        ).apply {
            fitOnlyOnce = getBoolean(R.styleable.FontFitTextView_fitOnlyOnce, false)
            //支持另外决定拟合文本
            fitText = getString(R.styleable.FontFitTextView_fitText)
            fitting = false
        }.also {
            // Touching the lazy value here stores the text size from XML before any fit can change
            // it.
            defaultTextSize
            it.recycle()
        }
    }

    private var overrideText: String? = null
    private var fitOnlyOnce = false
    private var fitText: String? = null
    /**
     * Set to true by the first fit that passes its checks and never cleared afterwards.
     */
    private var fitting = false //判断当前view是否正在适配
    private val testPaint by lazy {
        Paint().apply {
            set(paint)
        }
    }
    private val defaultTextSize by lazy {
        textSize
    }

    /**
     * 测量文本高度
     */
    private fun measureTextHeight(text: String): Float {
        // Height comes only from the paint's ascent and descent, so it depends on the text size,
        // not on the characters passed in.
        val fontMetrics = testPaint.fontMetrics
        return (fontMetrics.descent - fontMetrics.ascent)
    }

    private fun fitTextToHeight(text: String, height: Int) {
        val viewHeight = max(0, height)
        val height = viewHeight - paddingTop - paddingBottom
        // Before layout the height is 0, so fits triggered by text set during construction return
        // here.
        if (viewHeight <= 0 || text.isEmpty() || height <= 2) return
        fitting = true
        testPaint.set(paint)
        testPaint.textSize = defaultTextSize
        val defaultHeight = measureTextHeight(text)
        if (defaultHeight <= height) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize)
            return
        }
        // binary search
        var fromTextSize = 2f
        var toTextSize = defaultTextSize
        val targetTextSize: Float
        while (toTextSize - fromTextSize > 0.5f) {
            val testTextSize = (fromTextSize + toTextSize) / 2
            testPaint.textSize = testTextSize
            val textSize = measureTextHeight(text)
            if (textSize >= height) {
                toTextSize = testTextSize
            } else {
                fromTextSize = testTextSize
            }
        }
        // Example: with an inner height of 30 and a default of 40, the search ends on the largest
        // tested size whose metrics height stayed under 30.
        targetTextSize = fromTextSize
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != 0 && h != 0 && (w != oldw || h != oldh) && !(fitOnlyOnce && fitting)) {
            fitText?.let {
                if (it.isNotEmpty()) {
                    // The shown text is saved, fitText is set only for the fit and then restored;
                    // each setText also runs onTextChanged.
                    val text = text
                    setText(it)
                    fitTextToHeight(getText().toString(), h)
                    setText(text)
                } else {
                    fitTextToHeight(getText().toString(), h)
                }
            } ?: fitTextToHeight(getText().toString(), h)
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        // Uses the current height, which is 0 before layout, so early text changes do nothing.
        fitTextToHeight(overrideText ?: text.toString(), height)
    }
}
