package com.rallavex.pawfit.mvp.ui.view

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

class StartToStartLinearSmoothScroller(
    context: Context,
    val minTime: Int = 300
) : LinearSmoothScroller(context) {
    var isSlowScrollEnabled: Boolean = true

    override fun getHorizontalSnapPreference(): Int {
        // Lines up the start edge of the target item with the start of the list.
        return SNAP_TO_START
    }


    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }

    /**
     * Slow scrolling takes three times the default time, but never less than minTime ms. Otherwise
     * every scroll takes a fixed 20 ms.
     */
    override fun calculateTimeForScrolling(dx: Int): Int {
        return if (isSlowScrollEnabled) {
            return maxOf(super.calculateTimeForScrolling(dx) * 3, minTime)
        } else
            20

    }
}
