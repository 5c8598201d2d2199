package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Camera preview surface of the walk video recorder; a tap on it is handed on with the surface
 * size (to focus the camera there).
 */
class SampleGLView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs) {

    private var touchListener: ((event: MotionEvent, width: Int, height: Int) -> Unit)? = null

    fun setTouchListener(listener: (event: MotionEvent, width: Int, height: Int) -> Unit) {
        touchListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchListener?.invoke(event, width, height)
        }
        return false
    }
}
