/*
 * Turns raw touch events into callbacks. A confirmed single tap reports (true, false), the start
 * of a pinch reports (false, true) and a double tap reports (false, false). onTouch feeds each
 * event to the tap detector first and then to the scale detector. Every detector callback returns
 * false, so these detectors claim no events.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.rallavex.imap.IMap

class CheckMapClickAndScale(ctx: Context) {

    companion object {
        const val TAG = "CheckMapClickAndScale"
    }

    private var listener: ((map: Boolean, scale: Boolean) -> Unit)? = null

    private val context: Context = ctx

    private val scaleDetector: ScaleGestureDetector = ScaleGestureDetector(ctx, object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return false
        }

        // Returning false stops the detector from moving on to onScale and onScaleEnd for this
        // gesture.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            listener?.invoke(false, true)
            return false
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {

        }

    })

    /**
     * The base listener is empty. Tap callbacks come from the double-tap listener set in init.
     */
    private val gestureDetector: GestureDetector = GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {})

    init {
        gestureDetector.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                listener?.invoke(false, false)
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }

            // Fires only when no second tap follows within the double-tap timeout, so a double tap
            // never also reports a single tap.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                listener?.invoke(true, false)
                return false
            }

        })
    }


    /**
     * The map argument is not read. A null event is ignored.
     */
    fun onTouch(map: IMap, ev: MotionEvent?) {
        if (ev == null) return
        gestureDetector.onTouchEvent(ev)
        scaleDetector.onTouchEvent(ev)
    }

    /**
     * 参数1：表示是否是点击
     * 参数2：表示是否是手势缩放
     */
    fun getListener(): ((map: Boolean, scale: Boolean) -> Unit)? {
        return listener
    }

    /**
     * 参数1：表示是否是点击
     * 参数2：表示是否是手势缩放
     */
    fun setListener(listener: ((map: Boolean, scale: Boolean) -> Unit)?) {
        this.listener = listener
    }
}
