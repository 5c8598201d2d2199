/*
 * Draws a circular progress ring around an inner disc and reports taps that land on the disc.
 * onSizeChanged caches the size; onDraw then derives arcBounds, paints the ring clockwise from 12
 * o'clock by progress, and covers the centre with a card-coloured disc edged in page-background
 * colour. isInsideCircle reads the arcBounds from the last draw, so before the first draw no touch
 * counts as inside.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.viewDpToPxEdit
import kotlin.math.abs
import kotlin.math.sqrt

@StabilityInferred(parameters = 0)
class AudioProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle), IThemeView, IThemeExclude {

    private val innerWidth: Float by lazy {
        viewDpToPxEdit(12.toFloat()).toFloat()
    }

    private val innerStoke: Float by lazy {
        viewDpToPxEdit(12.toFloat()).toFloat()
    }

    private val fixWidth: Int by lazy {
        viewDpToPxEdit(1.toFloat())
    }

    private var width = 0f
    private var height = 0f

    private val startColor by lazy {
        Color.parseColor("#F9A531")
    }

    private val endColor by lazy {
        Color.parseColor("#F47D13")
    }

    private val disableColorLight by lazy {
        getColorForView(R.color.colorGreyD6)
    }

    private val disableColorDark by lazy {
        Color.WHITE
    }

    /**
     * Used for both gradient stops when showEnable is false, which gives a flat single-colour
     * ring.
     */
    private var idleColor = disableColorLight

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = innerWidth
            strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     * Fraction of a full turn: 0.25 sweeps 90 degrees, from 12 to 3 o'clock, and 1 closes the
     * ring.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var showEnable: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var onCircleTouchListener: (() -> Unit)? = null

    var touchInCircle: Boolean = false

    private val bgPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = innerStoke
        }
    }

    private val bgStokePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = innerStoke
        }
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        applyTheme(true)
        // Returning true consumes every event, so the MOVE and UP of the same gesture keep
        // arriving here; a press that leaves the disc can't fire even if it comes back.
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchInCircle = isInsideCircle(event.x, event.y)
                }

                MotionEvent.ACTION_MOVE -> {
                    if (touchInCircle && !isInsideCircle(event.x, event.y)) {
                        touchInCircle = false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (touchInCircle && isInsideCircle(event.x, event.y)) {
                        onCircleTouchListener?.invoke()
                    }
                }
            }
            true
        }
    }

    private fun isInsideCircle(x: Float, y: Float): Boolean {
        val dx = (x - arcBounds.centerX()).toDouble()
        val dy = (y - arcBounds.centerY()).toDouble()
        val d = sqrt(dx * dx + dy * dy)
        // The hit radius matches the drawn disc. For a 200 px view with innerWidth 36, arcBounds
        // is 164 wide, so r = 82 - 36 = 46, the same as cr in onDraw. Before any draw, arcBounds
        // is empty, r is negative and no point is inside.
        val r = arcBounds.width() / 2 - innerWidth
        return abs(r) > 1e-6 && d <= r
    }

    override fun applyTheme(isInit: Boolean) {
        bgStokePaint.color = getDarkUtils().getPageBackgroundColor()
        bgPaint.color = getDarkUtils().getCardColor()
        invalidate()
    }

    private val arcBounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width.isNearlyEqualFloat(0f) || height.isNearlyEqualFloat(0f)) return
        // Insets by half the stroke, because a stroke is centred on its path, so the whole ring
        // stays inside the view.
        arcBounds.set(
            innerWidth / 2,
            innerWidth / 2,
            width - innerWidth / 2,
            height - innerWidth / 2
        )
        paint.shader = LinearGradient(
            arcBounds.left,
            arcBounds.top,
            arcBounds.right,
            arcBounds.bottom,
            intArrayOf(
                if (showEnable) startColor else idleColor,
                if (showEnable) endColor else idleColor
            ),
            null,
            Shader.TileMode.CLAMP
        )
        // Canvas angles run clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
        canvas.drawArc(
            arcBounds,
            -90f,
            progress * 360,
            false,
            paint
        )
        val cx = width / 2
        val cy = height / 2
        val cr = width / 2 - innerWidth - innerWidth / 2
        canvas.drawCircle(
            cx,
            cy,
            cr,
            bgPaint
        )
        // This band spans cr ± innerStoke/2. In the 200 px example that is 28 to 64, which meets
        // the ring's inner edge, so a card-coloured disc of radius 28 stays visible.
        canvas.drawCircle(
            cx,
            cy,
            cr,
            bgStokePaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.width = w.toFloat()
        this.height = h.toFloat()
    }

}
