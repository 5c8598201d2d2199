package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Root layout of screens drawn under a translucent status bar: of the window insets it takes
 * only the bottom one (the soft keyboard or navigation bar) as bottom padding, so the content
 * moves up with the keyboard while its top stays under the status bar.
 */
class FixConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * While true, the layout takes every touch for itself and drops it, so nothing inside
     * reacts (the main screen while a pet's state is being changed).
     */
    private var interceptTouch = false

    fun setInterceptTouch(intercept: Boolean) {
        interceptTouch = intercept
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return interceptTouch || super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return interceptTouch || super.onTouchEvent(event)
    }

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        setPadding(paddingLeft, paddingTop, paddingRight, insets.systemWindowInsetBottom)
        return insets
    }
}
