/*
 * Draws a map-pin style marker: a rounded body inset by padding and raised lineHeight above the
 * bottom, plus a narrow centered stem beneath it. Both shapes go into one Path that is rebuilt on
 * every draw and filled with a single blue paint carrying a soft dark shadow.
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

class HomeWifiMarkerView : View {

    private val shadowColor by lazy {
        Color.argb(50, 0, 0, 0)
    }

    private val path = Path()
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#67A6FF")
            setShadowLayer(6f, 0f, 0f, shadowColor)
        }
    }
    private val lineHeight by lazy {
        viewDpToPxEdit(20f)
    }
    private val lineWidth by lazy {
        viewDpToPxEdit(2f)
    }
    private val padding by lazy {
        viewDpToPxEdit(8f)
    }

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = canvas.width
        val height = canvas.height
        path.reset()
        // Half the shorter side, so the corners round fully; a 100x120 canvas gives radius 50 for
        // both shapes.
        val centerRadius = Math.min(width, height) / 2f
        path.addRoundRect(
            RectF(
                padding.toFloat(),
                padding.toFloat(), (width - padding).toFloat(), (height - padding - lineHeight).toFloat()
            ),
            centerRadius,
            centerRadius,
            Path.Direction.CW
        )
        val w = width / 2f
        // The stem starts 2*lineWidth above the body's bottom edge so the two shapes overlap
        // without a gap, and it ends padding above the view bottom.
        path.addRoundRect(
            RectF(
                w - lineWidth / 2f,
                (height - padding - lineHeight) - lineWidth * 2f,
                w + lineWidth / 2f,
                (height - padding).toFloat()
            ),
            centerRadius,
            centerRadius,
            Path.Direction.CW
        )
        canvas.drawPath(path, paint)
    }


}
