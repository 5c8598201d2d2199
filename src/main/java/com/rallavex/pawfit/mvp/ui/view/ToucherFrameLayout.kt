/*
 * Lets an outside listener take over touch dispatch for this frame and its children.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class ToucherFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A non-null listener result is returned at once and the event is not dispatched to
        // children or this view; null falls through to normal dispatch.
        onInnerTouchEventListener?.invoke(ev)?.let {
            return it
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }
}
