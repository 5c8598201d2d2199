/*
 * Background drawable that paints a rounded rectangle or a circle twice: first with a paint that
 * carries a shadow layer, then with a plain paint of the same colour on top, so only the shadow
 * around the edge shows. onBoundsChange insets the shape from the bounds to leave room for the
 * shadow. The Builder and the two static setShadowDrawable helpers are the ways to create one.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A rounded background filled with a colour that casts a soft shadow, moved by an offset, on the
 * sides [Direct] names; a side without shadow keeps the shape flush with the bounds.
 */
class ShadowDrawable private constructor(
    private val shape: Int,
    bgColor: Int,
    private val shapeRadius: Int,
    shadowColor: Int,
    private val shadowRadius: Int,
    private val offsetX: Int,
    private val offsetY: Int,
    private val direct: Direct
) : Drawable() {

    /**
     * The sides that get room for the shadow.
     */
    class Direct(val left: Boolean, val top: Boolean, val right: Boolean, val bottom: Boolean)

    /**
     * Builds a round shape with the default translucent black shadow, no offset and room on all
     * four sides.
     */
    class Builder {
        private var bgColor = Color.WHITE
        private var shapeRadius = 0
        private var shadowRadius = 0

        fun setBgColor(bgColor: Int): Builder {
            this.bgColor = bgColor
            return this
        }

        fun setShapeRadius(shapeRadius: Int): Builder {
            this.shapeRadius = shapeRadius
            return this
        }

        fun setShadowRadius(shadowRadius: Int): Builder {
            this.shadowRadius = shadowRadius
            return this
        }

        fun build(): ShadowDrawable {
            return ShadowDrawable(SHAPE_ROUND, bgColor, shapeRadius, DEFAULT_SHADOW_COLOR, shadowRadius, 0, 0, ALL_SIDES)
        }
    }

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        // With a radius of 0 the shadow paint stays plain, and the drawable is only the filled
        // shape.
        if (shadowRadius > 0) {
            setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
        }
    }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
    private val rect = RectF()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Example: bounds 0..100, shadowRadius 10, offsetX 4 give left 10-4=6 and right
        // 100-(10+4)=86, so the shadow, cast 4px to the right and blurred 10px, reaches exactly
        // from 0 to 100. A side without room keeps its bound.
        rect.set(
            (bounds.left + if (direct.left) shadowRadius - offsetX else 0).toFloat(),
            (bounds.top + if (direct.top) shadowRadius - offsetY else 0).toFloat(),
            (bounds.right - if (direct.right) shadowRadius + offsetX else 0).toFloat(),
            (bounds.bottom - if (direct.bottom) shadowRadius + offsetY else 0).toFloat()
        )
    }

    override fun draw(canvas: Canvas) {
        if (shape == SHAPE_CIRCLE) {
            // A circle uses the shorter side of the inset rect, centred, so a wide rect gives a
            // circle with blank space at both ends.
            val radius = minOf(rect.width(), rect.height()) / 2f
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, shadowPaint)
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, bgPaint)
        } else {
            // The shadow pass comes first so the plain fill covers its inside and only the blurred
            // edge stays visible.
            canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), shadowPaint)
            canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint)
        }
    }

    /**
     * Alpha and colour filter go to both paints, so shadow and fill change together.
     */
    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
        bgPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
        bgPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val SHAPE_ROUND = 1
        const val SHAPE_CIRCLE = 2
        private val DEFAULT_SHADOW_COLOR = Color.argb(0x33, 0, 0, 0)
        private val ALL_SIDES = Direct(true, true, true, true)

        @JvmStatic
        @JvmOverloads
        fun setShadowDrawable(
            view: View,
            bgColor: Int,
            shapeRadius: Int,
            shadowColor: Int,
            shadowRadius: Int,
            offsetX: Int,
            offsetY: Int,
            direct: Direct = ALL_SIDES
        ) {
            // Shadow layers are drawn only in software.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // This overload keeps the round shape; direct defaults to all sides, and @JvmOverloads
            // gives Java callers a form without it.
            view.background =
                ShadowDrawable(SHAPE_ROUND, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY, direct)
        }

        /**
         * The same with the shape given: [SHAPE_ROUND] or [SHAPE_CIRCLE].
         */
        @JvmStatic
        fun setShadowDrawable(
            view: View,
            shape: Int,
            bgColor: Int,
            shapeRadius: Int,
            shadowColor: Int,
            shadowRadius: Int,
            offsetX: Int,
            offsetY: Int
        ) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            view.background =
                ShadowDrawable(shape, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY, ALL_SIDES)
        }
    }
}
