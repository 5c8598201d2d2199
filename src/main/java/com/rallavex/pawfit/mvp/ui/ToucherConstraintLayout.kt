/*
 * Constraint layout that reports every touch event reaching it, including those meant for its
 * children, to an optional callback before normal dispatch.
 */
package com.rallavex.pawfit.mvp.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class ToucherConstraintLayout : ConstraintLayout {

    var onInnerTouchEventListener: ((MotionEvent?) -> Boolean)? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {}

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The callback's Boolean result is ignored, so it can observe the event but never consume
        // it.
        onInnerTouchEventListener?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }
}
