/*
 * Draws a horizontal pill-shaped progress bar: a full-width track in the incomplete color, then
 * the same pill in the primary color cut off at process times the width. The filled part is drawn
 * into an off-screen bitmap that onSizeChanged creates and is clipped there. That keeps the left
 * rounded cap while the right end is a straight cut. Setting process redraws the view.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColorForView

/**
 * 用于表示目前进度的条
 */
class HorizontalProcessBar : View {

    private val mPaint by lazy {
        @Suppress("DEPRECATION")
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.colorPrimaryDark)
        }
    }

    private val gPaint by lazy {
        @Suppress("DEPRECATION")
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.colorIncomplete)
        }
    }

    private var width = 0f//视图宽度
    private var height = 0f//视图高度
    /**
     * 进度
     */
    var process = 0f
        set(value) {
            // Used as a fraction of the width, so 0.25 on a 400px bar fills up to x=100; no
            // clamping is applied.
            field = value
            invalidate()
        }

    private var buffer: Bitmap? = null

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until onSizeChanged has created a bitmap for a non-empty size.
        val cach = buffer ?: return
        canvas.drawRoundRect(0f, 0f, width, height, height / 2, height / 2, gPaint)
        val mRight = process * width
        //cach 清除
        cach.eraseColor(Color.TRANSPARENT)
        //以下是对内存中的Canvas绘图
        val offScreenCanvas = Canvas(cach)
        // Only the fill pill's part left of mRight reaches the bitmap, and the bitmap was cleared
        // first so earlier, longer fills do not remain.
        offScreenCanvas.clipRect(0f, 0f, mRight, height)
        offScreenCanvas.drawRoundRect(0f, 0f, width, height, height / 2, height / 2, mPaint)
        //最后将cach画到绘图Canvas
        canvas.drawBitmap(cach, 0f, 0f, mPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.width = w.toFloat()
        this.height = h.toFloat()
        buffer = if (w > 0 && h > 0) Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) else null
    }

}
