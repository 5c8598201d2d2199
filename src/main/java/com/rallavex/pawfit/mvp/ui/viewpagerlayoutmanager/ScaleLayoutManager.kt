package com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager

import android.content.Context
import android.view.View
import kotlin.math.abs
import kotlin.math.min

/**
 * [ViewPagerLayoutManager] whose items shrink with their distance from the middle, down to
 * [setMinScale] one page away and beyond.
 */
class ScaleLayoutManager(
    context: Context,
    itemSpace: Int,
    orientation: Int,
    reverseLayout: Boolean
) : ViewPagerLayoutManager(context, itemSpace, orientation, reverseLayout) {

    private var minScale = 0.8f

    fun setMinScale(minScale: Float) {
        this.minScale = minScale
    }

    override fun setItemViewProperty(itemView: View, targetOffset: Float) {
        val fraction = if (interval <= 0f) 0f else min(abs(targetOffset) / interval, 1f)
        val scale = 1f - (1f - minScale) * fraction
        itemView.scaleX = scale
        itemView.scaleY = scale
    }
}
