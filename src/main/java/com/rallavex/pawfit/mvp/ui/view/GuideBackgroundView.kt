/*
 * Draws a rounded-rectangle bubble with a triangular arrow on the edge chosen by guideDirection,
 * filled in one colour and outlined in another. On the arrow's side the bubble gives up padding
 * plus stroke width, which leaves room for the arrow. The arrow sits at the middle of that edge,
 * shifted by offsetOfCenter. Callers set that shift directly or derive it with setCurcorCenter
 * from a position along the edge. onSizeChanged stores the size and recomputes the derived shift,
 * and onDraw rebuilds both shapes on every pass.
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
import com.rallavex.pawfit.ext.viewDpToPx

class GuideBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {

    /**
     * These are the edge values for guideDirection; in onDraw, any value other than BOTTOM, TOP or
     * RIGHT takes the LEFT path.
     */
    companion object {
        const val LEFT = 1
        const val TOP = 2
        const val RIGHT = 3
        const val BOTTOM = 4
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private val cornerRadius = viewDpToPx(7.5f)

    private var viewWidth = 0
    private var viewHeight = 0

    val stokeSize = viewDpToPx(2f).toFloat()
    private val padding = viewDpToPx(6f)
    private val arrowSize = viewDpToPx(10f)

    /**
     * This is the arrow's shift in px from the middle of its edge; negative values move it left or
     * up, and setting it redraws.
     */
    var offsetOfCenter = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Where setCurcorCenter put the arrow's centre, from the start of its edge; null while the
     * arrow is placed by offsetOfCenter alone.
     */
    private var cursorCenter: Float? = null

    /**
     * Puts the arrow's centre [center] px from the start of its edge (the left for a top or bottom
     * arrow, the top for a side arrow); the offset follows the view's size when it changes.
     */
    fun setCurcorCenter(center: Float) {
        cursorCenter = center
        applyCursorCenter()
    }

    private fun applyCursorCenter() {
        val center = cursorCenter ?: return
        val edge = if (guideDirection == BOTTOM || guideDirection == TOP) viewWidth else viewHeight
        // For example, a bottom arrow on a view 300 px wide with center 60 gives offsetOfCenter =
        // 60 - 150 = -90.
        offsetOfCenter = center - edge / 2f
    }

    private val rect = RectF()

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FFF3AF")
            style = Paint.Style.FILL
            strokeWidth = stokeSize
            strokeCap = Paint.Cap.ROUND
        }
    }
    private val stokePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#4B515F")
            style = Paint.Style.STROKE
            strokeWidth = stokeSize
            strokeCap = Paint.Cap.ROUND
        }
    }

    private val path = Path()
    private val arrowPath = Path()

    var guideDirection = BOTTOM
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until onSizeChanged has stored a non-zero size.
        if (viewWidth == 0 || viewHeight == 0) {
            return
        }
        val half = stokeSize / 2
        arrowPath.reset()

        if (guideDirection == BOTTOM || guideDirection == TOP) {
            // This is the bubble's edge on the arrow side: padding plus stroke width stays free
            // for the arrow, and for TOP the rect is moved down by that same amount.
            val top = viewHeight - padding - stokeSize //底部，顶部y
            val left = viewWidth / 2 - arrowSize / 2 + offsetOfCenter // 箭头开始x
            val extra = if (guideDirection == BOTTOM) {
                0f
            } else {
                // 顶部对应的rect往下移
                padding + stokeSize
            }
            if (guideDirection == BOTTOM) {
                // The arrow base starts one stroke inside the bubble, so the later fill of the
                // rect covers the joint; the tip stops half a stroke from the view edge, so its
                // outline stays inside the view.
                arrowPath.moveTo(left, top - stokeSize)
                arrowPath.lineTo(left + arrowSize / 2, viewHeight - half)
                arrowPath.lineTo(left + arrowSize, top - stokeSize)
                arrowPath.close()
            } else {
                arrowPath.moveTo(left, padding + stokeSize + half)
                arrowPath.lineTo(left + arrowSize / 2, half)
                arrowPath.lineTo(left + arrowSize, padding + stokeSize + half)
                arrowPath.close()
            }

            rect.set(half, half + extra, viewWidth - half, top - half + extra)
        } else {
            val left = viewWidth - padding - stokeSize //右侧，左侧x
            val top = viewHeight / 2 - arrowSize / 2 + offsetOfCenter // 箭头开始y
            val extra = if (guideDirection == RIGHT) {
                0f
            } else {
                // 左面对应的rect往右移
                padding + stokeSize
            }
            if (guideDirection == RIGHT) {
                arrowPath.moveTo(left - stokeSize, top)
                arrowPath.lineTo(viewWidth - half, top + arrowSize / 2)
                arrowPath.lineTo(left - stokeSize, top + arrowSize)
                arrowPath.close()
            } else {
                arrowPath.moveTo(padding + stokeSize + half, top)
                arrowPath.lineTo(half, top + arrowSize / 2)
                arrowPath.lineTo(padding + stokeSize + half, top + arrowSize)
                arrowPath.close()
            }

            rect.set(half + extra, half, left - half + extra, viewHeight - half)
        }

        // Outlines are drawn first and fills last, so the filled rect paints over the part of the
        // arrow outline that lies inside it, leaving one continuous border.
        canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), stokePaint)
        canvas.drawPath(arrowPath, stokePaint)
        canvas.drawPath(arrowPath, paint)
        canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // The derived offset depends on the edge length, so it has to be recomputed whenever the
        // size changes.
        applyCursorCenter()
    }

}
