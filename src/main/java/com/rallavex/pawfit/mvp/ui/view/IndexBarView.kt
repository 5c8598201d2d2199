/*
 * Shows a vertical column of index labels near the right edge and reports the label under the
 * finger while the user presses or drags. onDraw computes the layout values top and itemLeft, and
 * the touch listener reads them, so touches map correctly only after a draw. The chosen label also
 * appears as a large letter in a circle at the view center. When the finger lifts, that bubble
 * fades out over 600 ms through a ValueAnimator that invalidates only the bubble's bounds.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.drawTextCenterVertical
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.viewDpToPxEdit
import kotlin.math.floor

class IndexBarView : View {

    /**
     * Replacing the list triggers a redraw, which recomputes top so that touch mapping follows the
     * new item count.
     */
    var items = listOf<String>()
        set(value) {
            field = value
            invalidate()
        }
    private val rightInset by lazy {
        viewDpToPxEdit(4f)
    }
    private val leftInset by lazy {
        viewDpToPxEdit(4f)
    }
    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.colorPrimaryDark)
            textSize = viewDpToPxEdit(11f).toFloat()
            textAlign = Paint.Align.CENTER
            letterSpacing = 0f
        }
    }
    private val circlePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.colorIndexBar)
            style = Paint.Style.FILL_AND_STROKE
        }
    }
    private val letterPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.white)
            textSize = viewDpToPxEdit(32f).toFloat()
            textAlign = Paint.Align.CENTER
            letterSpacing = 0f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
    }
    /**
     * Called with the label each time the touch moves onto a different item; it is not called when
     * the index becomes -1.
     */
    private var listener: ((String) -> Unit)? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var itemLeft = 0f
    private val itemRect = RectF()
    private val itemWeight by lazy {
        viewDpToPxEdit(15f)
    }
    private val itemHeight by lazy {
        viewDpToPxEdit(16f)
    }
    /**
     * Y of the first row, written by onDraw and read by indexAt.
     */
    private var top = 0
    private var bottom = 0

    /**
     * -1 means no item is under the finger; only a change of this value triggers a listener call
     * and a bubble update.
     */
    private var selectedIndex = -1
    private var selectedLetter: String? = null
    /**
     * Holds the letter for the fade after lift, because selectedLetter is cleared at the same
     * moment.
     */
    private var fadingLetter: String? = null
    private var animator: ValueAnimator? = null
    private var animProgress = 0f

    private val letterRadius by lazy {
        viewDpToPxEdit(50f)
    }
    private val letterRect = RectF()
    private val letterBounds = Rect()

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setOnTouchListener { view, event ->
            val index: Int
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning false on DOWN, for a press left of the column (with leftInset
                    // slack) or outside the rows, means this gesture's later events are not
                    // delivered here.
                    if (event.x < itemLeft - leftInset) {
                        return@setOnTouchListener false
                    }
                    index = indexAt(event.y)
                    if (index == -1) {
                        return@setOnTouchListener false
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    index = indexAt(event.y)
                }
                MotionEvent.ACTION_UP -> {
                    index = -1
                }
                else -> {
                    index = -1
                }
            }
            if (index != selectedIndex) {
                animator?.cancel()
                // Only a lift starts the fade. CANCEL and other actions also give -1 but clear
                // both letters, so the bubble vanishes at once. A new item resets animProgress to
                // 1 and shows it fully opaque.
                if (index == -1 && event.action == MotionEvent.ACTION_UP) {
                    fadingLetter = selectedLetter
                    val newAnimator = ValueAnimator.ofFloat(1f, 0f)
                    newAnimator.addUpdateListener {
                        animProgress = it.animatedValue as Float
                        invalidate(letterBounds)
                    }
                    newAnimator.interpolator = LinearInterpolator()
                    newAnimator.duration = 600
                    newAnimator.start()
                    animator = newAnimator
                } else {
                    fadingLetter = null
                    animProgress = 1f
                    invalidate(letterBounds)
                }
                selectedIndex = index
                val letter = if (index != -1) items[index] else null
                selectedLetter = letter
                if (letter != null) {
                    listener?.invoke(letter)
                }
            }
            true
        }
    }

    /**
     * top comes from the last onDraw. The quotient is floored, so any y above top maps to a
     * negative index. With top 120 and itemHeight 16, y=150 gives (30/16)=1.
     */
    private fun indexAt(y: Float): Int {
        val index = floor((y - top) / itemHeight).toInt()
        return if (viewHeight == 0 || index < 0 || index >= items.size) {
            -1
        } else {
            index
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val letter = selectedLetter
        val fadeLetter = fadingLetter
        if (letter != null || fadeLetter != null) {
            // animProgress scales both alphas: 1 is opaque, and 0.5 gives alpha 127.
            circlePaint.alpha = (255 * animProgress).toInt()
            letterPaint.alpha = (255 * animProgress).toInt()
            canvas.drawCircle(
                letterRect.left + letterRadius,
                letterRect.top + letterRadius,
                letterRadius.toFloat(),
                circlePaint
            )
            // While pressing, only selectedLetter is set; during a fade, only fadingLetter is set,
            // so one letter is drawn.
            if (letter != null) {
                canvas.drawTextCenterVertical(letter, letterRect, letterPaint)
            }
            if (fadeLetter != null) {
                canvas.drawTextCenterVertical(fadeLetter, letterRect, letterPaint)
            }
        }
        if (viewHeight == 0) {
            return
        }
        val totalHeight = items.size * itemHeight
        // Centers the column vertically; 26 items of 16px in a 600px view give top (600-416)/2 =
        // 92. A list taller than the view makes top negative.
        top = (viewHeight - totalHeight) / 2
        // The column is itemWeight wide and ends rightInset from the right edge.
        itemLeft = viewWidth - itemWeight.toFloat() - rightInset
        var currentTop = top.toFloat()
        for (item in items) {
            val currentBottom = currentTop + itemHeight
            itemRect.set(
                itemLeft,
                currentTop,
                viewWidth.toFloat() - rightInset,
                currentBottom
            )
            canvas.drawTextCenterVertical(item, itemRect, textPaint)
            currentTop = currentBottom
        }
        bottom = top + (itemHeight * items.size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // The bubble is a square of side 2*letterRadius centered in the view; with w=400 and
        // radius 50 its left is 150. letterBounds is the invalidate area and letterRect the text
        // box.
        val left = w / 2 - letterRadius
        val top = h / 2 - letterRadius
        letterBounds.set(left, top, left + letterRadius * 2, top + letterRadius * 2)

        letterRect.set(letterBounds)
    }

    fun setOnIndexChangeListener(listener: (String) -> Unit) {
        this.listener = listener
    }
}
