/*
 * Draws a row of five paw bitmaps, each with a background paw under it, and fills the foreground
 * paws from left to right up to a fractional rating. Setting rating clamps the value and calls
 * invalidate, so onDraw repaints with the new fill. onMeasure sizes the view from an adapted
 * bitmap size plus padding when a dimension is AT_MOST. The bitmaps, the padding and the paint are
 * created lazily, on first use.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.decodeBitmap
import com.rallavex.pawfit.ext.getBitmapHeightAdapted
import com.rallavex.pawfit.ext.getBitmapWidthAdapted
import com.rallavex.pawfit.ext.viewDpToPxEdit

@StabilityInferred(parameters = 0)
class ActivityRattingBar @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {
    private val itemCount = 5

    var rating = 0f
        set(value) {
            // Keeps the rating within 0..5, so 7.2 becomes 5 and -1 becomes 0.
            field = value.coerceAtLeast(0f).coerceAtMost(itemCount.toFloat())
            invalidate()
        }
    private val padding by lazy {
        viewDpToPxEdit(4f)
    }
    private val icon by lazy {
        decodeBitmap(R.drawable.ic_goal_count_paw1)
    }

    private val bgIcon by lazy {
        decodeBitmap(R.drawable.ic_goal_count_paw2)
    }
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * destRect and srcRect are reused on every draw, so onDraw allocates no new rectangles.
     */
    private val destRect = RectF()
    private val srcRect = Rect()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var drawX = 0
        for (i in 0 until itemCount) {
            canvas.drawBitmap(bgIcon, drawX.toFloat(), 0f, paint)
            // With rating 2.5, slots 0 and 1 pass (1 and 2 are at most 2.5). Slot 2 fails this
            // test but matches the partial branch, with a fraction of 0.5. Slots 3 and 4 keep only
            // their background.
            if (i+1f <= rating) {
                canvas.drawBitmap(icon, drawX.toFloat(), 0f, paint)
            } else if (rating > i && rating <= i + 1) {
                // Partially filled icon: draw only the fractional part of its width
                val currentRating = rating - i
                // Crops the left part of the bitmap, and the destination has the same width, so
                // nothing is scaled. For a 40px icon at 0.5, the left 20px are drawn.
                srcRect.set(0, 0, (icon.width * currentRating).toInt(), icon.height)
                destRect.set(
                    drawX.toFloat(),
                    0f,
                    drawX + icon.width * currentRating,
                    icon.height.toFloat()
                )
                canvas.drawBitmap(icon, srcRect, destRect, paint)
            }
            // Each slot advances by the foreground icon's width plus the padding. The background
            // bitmaps are placed on the same grid.
            drawX += icon.width +padding

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeWidth =
            MeasureSpec.getMode(widthMeasureSpec)
        val widthSize =
            MeasureSpec.getSize(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Under AT_MOST, the width is five adapted icon widths plus four gaps, and the height is
        // one adapted icon height. Any other mode takes the given size as it is.
        setMeasuredDimension(
            if (modeWidth == MeasureSpec.AT_MOST) itemCount * icon.getBitmapWidthAdapted() + padding * (itemCount -1) else widthSize,
            if (modeHeight == MeasureSpec.AT_MOST) icon.getBitmapHeightAdapted() else heightSize
        )
    }
}
