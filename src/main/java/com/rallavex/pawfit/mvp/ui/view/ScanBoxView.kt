/*
 * Draws a scan frame over the whole view: a half-transparent black overlay with a clear square of
 * boxWidth in its centre, a thin white outline round the square, and short thick marks at its four
 * corners. onSizeChanged records the size. onDraw builds the overlay in an off-screen bitmap and
 * copies it to the screen, then draws the outline and marks straight onto the canvas.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.viewDpToPxEdit

class ScanBoxView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * Created on the first draw at the size seen then, and reused on later draws until the size changes.
     */
    private var cacheBitmap: Bitmap? = null

    val boxWidth by lazy {
        viewDpToPxEdit(264f)
    }
    private var viewWidth = 0
    private var viewHeight = 0

    private val boxStrokeWidth = 1

    private val cornerWidth by lazy {
        viewDpToPxEdit(3f)
    }

    private val paint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Alpha 127 of 255 is applied when the overlay bitmap is drawn, so the black outside the
        // square shows at about half opacity.
        paint.alpha = 127
        paint
    }

    /**
     * 方框画笔
     */
    private val boxPaint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = boxStrokeWidth.toFloat()
        paint
    }

    private val lineLength by lazy {
        viewDpToPxEdit(24f)
    }

    private val cornerPaint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = getColorForView(R.color.colorPrimaryDark)
        paint.strokeWidth = cornerWidth.toFloat()
        paint.strokeCap = Paint.Cap.ROUND
        paint
    }

    private val bgPaint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#000000")
        paint
    }

    private val boxRect = RectF()
    private val canvasRect = RectF()


    private val shapePaint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#000000")
        // XOR of opaque black over the opaque black background leaves zero alpha, and that is how
        // the square is cut out of the overlay.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        paint
    }

    val w get() = viewWidth
    val h get() = viewHeight

    /**
     * 核心绘图
     * @param canvas
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Before the first onSizeChanged the size is zero, and a bitmap of zero size cannot be
        // created, so nothing is drawn.
        if (viewWidth == 0 || viewHeight == 0) {
            return
        }


        var bitmap = cacheBitmap


        // The bitmap is reused while the size is unchanged and replaced when it differs. The whole
        // area is repainted below, so old content never shows.
        if (bitmap == null || bitmap.width != viewWidth || bitmap.height != viewHeight) {
            bitmap = Bitmap.createBitmap(
                viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888
            )
            cacheBitmap = bitmap
        }


        canvasRect.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())

        val canvasTemp = Canvas(bitmap)
        canvasTemp.drawRect(canvasRect, bgPaint)
        // Centres the square: for a 1080 by 1920 view and a boxWidth of 600 px, left is 240 and
        // top is 660.
        val left = (viewWidth - boxWidth) / 2f
        val top = (viewHeight - boxWidth) / 2f
        boxRect.set(left, top, left + boxWidth, top + boxWidth)
        canvasTemp.drawRect(boxRect, shapePaint)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)


        // Drawn after the overlay, so the outline sits on top of it at full opacity.
        canvas.drawRect(boxRect, boxPaint)

        // 写上角标的4个数据,8段线段
        val logicLeft = boxRect.left
        val logicTop = boxRect.top
        val logicRight = boxRect.right
        val logicBottom = boxRect.bottom

        //左上
        canvas.drawLine(logicLeft, logicTop, logicLeft, logicTop + lineLength, cornerPaint)
        canvas.drawLine(logicLeft, logicTop, logicLeft + lineLength, logicTop, cornerPaint)

        canvas.drawLine(logicLeft, logicBottom, logicLeft + lineLength, logicBottom, cornerPaint)
        canvas.drawLine(logicLeft, logicBottom, logicLeft, logicBottom - lineLength, cornerPaint)

        //右上
        canvas.drawLine(logicRight, logicTop, logicRight, logicTop + lineLength, cornerPaint)
        canvas.drawLine(logicRight, logicTop, logicRight - lineLength, logicTop, cornerPaint)

        canvas.drawLine(logicRight, logicBottom, logicRight, logicBottom - lineLength, cornerPaint)
        canvas.drawLine(logicRight, logicBottom, logicRight - lineLength, logicBottom, cornerPaint)

    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

}
