/*
 * Snap helper for linear lists: findSnapView picks the item to snap to, and
 * calculateDistanceToFinalSnap measures how far that item's start lies from the list's padded
 * start edge. Both use OrientationHelper instances cached per orientation and rebuilt when the
 * layout manager changes.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps a linear list so that an item starts at the list's start edge: the first visible item
 * when at least half of it shows, else the one after it. At the end of the list nothing moves.
 */
class MySnapHelper : LinearSnapHelper() {

    private var horizontalHelper: OrientationHelper? = null
    private var verticalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        // Only the axes the manager scrolls on get a distance; the other entry stays 0, so that
        // axis does not move.
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, helper(layoutManager, true))
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, helper(layoutManager, false))
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager !is LinearLayoutManager) {
            return super.findSnapView(layoutManager)
        }
        val helper = helper(layoutManager, layoutManager.canScrollHorizontally())
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstPosition == RecyclerView.NO_POSITION) return null
        // When the last item is fully visible the list is at its end, and returning null stops the
        // list from snapping back away from it.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
            return null
        }
        val first = layoutManager.findViewByPosition(firstPosition) ?: return null
        // Example: an item 200px long whose end sits at 120px shows 120 ≥ 100 and is the target;
        // with its end at 80px the next item is chosen. The end > 0 test skips an item already
        // scrolled past the edge.
        return if (helper.getDecoratedEnd(first) >= helper.getDecoratedMeasurement(first) / 2 &&
            helper.getDecoratedEnd(first) > 0
        ) {
            first
        } else {
            layoutManager.findViewByPosition(firstPosition + 1)
        }
    }

    /**
     * Positive when the target starts after the start padding, so scrolling by this amount brings
     * its start to the padded edge.
     */
    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    private fun helper(layoutManager: RecyclerView.LayoutManager, horizontal: Boolean): OrientationHelper {
        return if (horizontal) {
            horizontalHelper?.takeIf { it.layoutManager === layoutManager }
                ?: OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
        } else {
            verticalHelper?.takeIf { it.layoutManager === layoutManager }
                ?: OrientationHelper.createVerticalHelper(layoutManager).also { verticalHelper = it }
        }
    }
}
