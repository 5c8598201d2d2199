package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.rallavex.pawfit.ext.viewDpToPx

/**
 * A frame around an avatar that carries the unread badge at its top end corner.
 */
class BadgeFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val badge = MessageRedPointView(context).apply {
        visibility = GONE
    }

    init {
        val size = viewDpToPx(10f)
        addView(badge, LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }

    /**
     * Shows the badge on top of the frame's other children.
     */
    fun showBadge(text: CharSequence) {
        badge.showText(text)
        badge.bringToFront()
    }

    fun hideBadge() {
        badge.hide()
    }
}
