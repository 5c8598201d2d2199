/*
 * A plain view whose touch handling an outside listener can override.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ToucherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A non-null listener result becomes the answer and skips default handling; null falls
        // back to it.
        onInnerTouchEventListener?.invoke(event)?.let {
            return it
        }
        return super.onTouchEvent(event)
    }
}
