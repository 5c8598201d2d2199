/*
 * Shrinks a text view's font so that its widest line fits the width, and reports each resulting
 * size. fitTextToWidth subtracts an XML maxPadding and the view's padding from the width. It
 * binary-searches on a private copy of the view's paint between 2px and the first-read size,
 * floors the result at maxTextSize, and applies it. Size changes, text changes and setFitText all
 * run it and then pass textSize to onRefitCallback. fitText can replace the text measured on a
 * size change, and the text given to setFitText replaces it on later text changes.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.rallavex.pawfit.R
import kotlin.math.max

class FontFitTextView : AppCompatTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FontFitTextView,
            defStyleAttr,
            0
        ).apply {
            maxPadding = getDimension(R.styleable.FontFitTextView_maxPadding, 0f)
            // Read as whole pixels; a value of 0 never raises anything, since a searched size is
            // at least 2.
            maxTextSize = getDimensionPixelOffset(R.styleable.FontFitTextView_maxTextSize, 0)
            fitOnlyOnce = getBoolean(R.styleable.FontFitTextView_fitOnlyOnce, false)
            //支持另外决定拟合文本
            fitText = getString(R.styleable.FontFitTextView_fitText)
            fitting = false
        }.also {
            it.recycle()
        }
    }

    /**
     * Invoked with the current text size in pixels after each fit attempt, including attempts that
     * returned early without changing the size.
     */
    var onRefitCallback: ((Float) -> Unit)? = null

    private var maxPadding = 0f //拟合前从宽度中扣除的额外长度
    private var maxTextSize = 0 //限定最小字号
    private var overrideText: CharSequence? = null
    private var fitOnlyOnce = false //只拟合一次
    private var fitText: CharSequence? = null //拟合文本
    private var fitting = false //判断当前view是否正在适配

    private val testPaint by lazy {
        Paint().apply {
            set(paint)
        }
    }
    /**
     * Read on the first fit, before any setTextSize, so every fit restarts from the original size.
     */
    private val defaultTextSize by lazy {
        textSize
    }

    /**
     * 计算文本最宽那行的宽度
     */
    private fun measureTextWidth(text: CharSequence): Float {
        // Splits on newlines and drops trailing empty lines; empty text measures 0.
        return text
            .split("\n")
            .dropLastWhile(String::isEmpty)
            .toTypedArray()
            .fold(initial = 0f) { acc, s ->
                max(testPaint.measureText(s), acc)
            }
    }

    private fun fitTextToWidth(text: CharSequence, width: Int) {
        // Example: a width of 300, maxPadding 20 and 10px padding on each side leave 260px to fit
        // into.
        val viewWidth = max(0f, (width - maxPadding))
        val width = viewWidth - paddingLeft - paddingRight
        // A width of 0 before layout, empty text, or 2px or less of room leaves the size
        // unchanged.
        if (viewWidth <= 0f || text.isEmpty() || width <= 2) return

        fitting = true
        testPaint.set(paint)
        testPaint.textSize = defaultTextSize

        val defaultWidth = measureTextWidth(text)
        if (defaultWidth <= width) {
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
            val textSize = measureTextWidth(text)
            if (textSize >= width) {
                toTextSize = testTextSize
            } else {
                fromTextSize = testTextSize
            }
        }
        targetTextSize = fromTextSize
        // The floor applies only after a search: a result of 12 with maxTextSize 14 gives 14.
        val fixTextSize = max(maxTextSize.toFloat(), targetTextSize)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fixTextSize)
    }

    fun setFitText(text: CharSequence?) {
        // Kept so that later onTextChanged calls fit this text instead of the new text; null falls
        // back to the current text.
        this.overrideText = text
        fitTextToWidth(text ?: getText(), width)
        onRefitCallback?.invoke(textSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != 0 && h != 0 && (w != oldw || h != oldh) && !(fitOnlyOnce && fitting)) {
            fitText?.let {
                if (it.isNotEmpty()) {
                    val text = text
                    // fitText is swapped in and the shown text is restored, then the width is
                    // measured against fitText. Both setText calls also run onTextChanged.
                    setText(it)
                    setText(text)
                    fitTextToWidth(it.toString(), w)
                } else {
                    fitTextToWidth(getText().toString(), w)
                }
            } ?: fitTextToWidth(getText().toString(), w)
            onRefitCallback?.invoke(textSize)
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        // With fitOnlyOnce and no fitText, text changes never refit; only size changes do, until
        // the first fit.
        if ((fitOnlyOnce && fitText.isNullOrEmpty())) return
        fitTextToWidth(overrideText ?: text.toString(), width)
        onRefitCallback?.invoke(textSize)
    }

}
