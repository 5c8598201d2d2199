/*
 * Draws a white rounded-rectangle speech bubble with a triangular arrow on one side, under a soft
 * shadow. Each onDraw rebuilds the one shared Path from the current direction and arrow offset. It
 * insets the body by padding, shrinks it by the arrow height on the arrow's side, adds the rounded
 * rectangle, and then appends a closed triangle whose tip reaches the padding edge. Setting
 * direction or offsetOfCenter invalidates the view, so the next draw uses the new value.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.ext.viewDpToPxEdit

class BubbleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle) {

    /**
     * Side the arrow points out of. Any value other than TOP, BOTTOM or RIGHT falls through to the
     * left-pointing branch in onDraw.
     */
    companion object {
        const val LEFT = 1
        const val TOP = 2
        const val RIGHT = 3
        const val BOTTOM = 4
    }

    private val shadowColor by lazy {
        Color.argb(50, 0, 0, 0)
    }

    private val path = Path()
    private val radius by lazy {
        viewDpToPxEdit(8f).toInt()
    }
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            setShadowLayer(6f, 2f, 2f, this@BubbleView.shadowColor)
        }
    }
    /**
     * Arrow depth in pixels. Its half-base is triHeight / 1.73, which makes the triangle close to
     * equilateral: at 24px depth the base spans about 27.7px.
     */
    private val triHeight by lazy {
        viewDpToPxEdit(8f).toInt()
    }
    private val padding by lazy {
        viewDpToPxEdit(8f).toInt()
    }
    var direction = BOTTOM
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Backing field for offsetOfCenter. Writing it directly would not trigger a redraw.
     */
    private var offsetOfCenterValue = 0f

    /**
     * 箭头的偏移量，单位为像素
     * 基准点在view的中心
     * 向左(上)偏移为负数，向右(下)偏移为正数
     */
    var offsetOfCenter: Float
        get() = offsetOfCenterValue
        set(value) {
            offsetOfCenterValue = value
            invalidate()
        }

    /**
     * Reused and overwritten on every draw. It holds the body rectangle of the last draw.
     */
    val rectF = RectF(0f, 0f, 0f, 0f)

    /**
     * Sizes come from the canvas, not from the view's measured bounds. Also, width / 2 is integer
     * division, so an odd width of 301 centres the arrow at 150.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = canvas.width
        val height = canvas.height
        if (direction == BOTTOM || direction == TOP) {
            // Example with width 300, height 100, padding 24 and triHeight 24. For BOTTOM the body
            // is (24, 24, 276, 52) and the tip is at y 76. For TOP the body is (24, 48, 276, 76)
            // and the tip is at y 24.
            rectF.set(
                padding.toFloat(), padding + if (direction == TOP) triHeight.toFloat() else 0f,
                (width - padding).toFloat(),
                (height - padding - triHeight + if (direction == TOP) triHeight.toFloat() else 0f)
            )
            path.reset()
            path.addRoundRect(rectF, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
            if (direction == BOTTOM) {
                path.moveTo(
                    (width / 2 - triHeight / 1.73f + offsetOfCenter), (height - padding - triHeight).toFloat()
                )
                path.lineTo((width / 2 + offsetOfCenter), (height - padding).toFloat())
                path.lineTo(
                    (width / 2 + triHeight / 1.73f + offsetOfCenter), (height - padding - triHeight).toFloat()
                )
            } else {
                path.moveTo(
                    (width / 2 - triHeight / 1.73f + offsetOfCenter), (padding + triHeight).toFloat()
                )
                path.lineTo((width / 2 + offsetOfCenter), padding.toFloat())
                path.lineTo(
                    (width / 2 + triHeight / 1.73f + offsetOfCenter), (padding + triHeight).toFloat()
                )
            }
            path.close()
        } else {
            // Mirror of the vertical case with x and y swapped. Here offsetOfCenter moves the
            // arrow up or down instead of sideways.
            rectF.set(padding + if (direction == LEFT) triHeight.toFloat() else 0f,
                padding.toFloat(),
                (width - padding - triHeight + if (direction == LEFT) triHeight.toFloat() else 0f),
                (height - padding).toFloat())
            path.reset()
            path.addRoundRect(rectF, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
            if (direction == RIGHT) {
                path.moveTo(
                    (width - padding - triHeight).toFloat(),
                    (height / 2 - triHeight / 1.73f + offsetOfCenter)
                )
                path.lineTo(
                    (width - padding).toFloat(),
                    (height / 2 + offsetOfCenter)
                )
                path.lineTo(
                    (width - padding - triHeight).toFloat(),
                    (height / 2 + triHeight / 1.73f + offsetOfCenter)
                )
            } else {
                path.moveTo((padding + triHeight).toFloat(),
                    (height / 2 - triHeight / 1.73f + offsetOfCenter))
                path.lineTo(padding.toFloat(), (height / 2 + offsetOfCenter))
                path.lineTo(
                    (padding + triHeight).toFloat(),
                    (height / 2 + triHeight / 1.73f + offsetOfCenter)
                )
            }
            path.close()
        }
        canvas.drawPath(path, paint)
    }
}
