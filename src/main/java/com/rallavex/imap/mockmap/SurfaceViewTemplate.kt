/*
 * Drives a redraw loop for a surface drawn above other views. surfaceCreated starts a background
 * coroutine that calls updateFrame until surfaceDestroyed clears the flag. Each frame locks,
 * clears and draws on the main dispatcher before the canvas is unlocked and posted.
 */
package com.rallavex.imap.mockmap

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Transparent SurfaceView that keeps locking, clearing and redrawing its canvas
 * while the surface exists. Subclasses draw in [drawFrame].
 */
open class SurfaceViewTemplate @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    /**
     * Set and cleared by main-thread callbacks and read by the background loop, which stops after
     * its current frame.
     */
    private var drawing = false

    init {
        registerCallback()
        setZOrderOnTop(true)
        holder.setFormat(PixelFormat.TRANSPARENT)
    }

    private fun registerCallback(){
        holder?.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        drawing = true
        // Without an explicit dispatcher this runs on Dispatchers.Default, so the loop itself
        // stays off the main thread.
        GlobalScope.launch {
            while (drawing) {
                updateFrame()
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        drawing = false
    }

    private suspend fun updateFrame(){
        var canvas: Canvas? = null
        try {
            canvas = withContext(Dispatchers.Main) {
                "lockCanvas  ${Thread.currentThread().name}"
                holder?.lockCanvas(null)
            }
            withContext(Dispatchers.Main){
                canvas?.apply {
                    // Erases the previous frame's pixels so old drawings do not accumulate.
                    drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR)
                }
                drawFrame(canvas)
            }
        } catch (e: Exception) {
            e.message
            e.printStackTrace()
        }
        // Sits outside the try, so a locked canvas is still posted after a drawing failure.
        canvas?.run {
            "unlockCanvasAndPost ${Thread.currentThread().name}"
            withContext(Dispatchers.Main){
                holder?.unlockCanvasAndPost(this@run)
            }
        }
    }

    /**
     * Runs on the main thread, and the canvas is null when locking failed.
     */
    protected open suspend fun drawFrame(canvas: Canvas?){
    }
}
