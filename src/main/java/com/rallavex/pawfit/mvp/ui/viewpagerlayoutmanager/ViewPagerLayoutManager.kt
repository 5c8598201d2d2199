package com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Lays the items of a list out like the pages of a pager: all items have the size of the first,
 * the current one sits in the middle of the list and the others follow it [itemSpace] px apart
 * (negative: overlapping). Scrolling moves an offset, [moveSpeed] pages per page-width dragged;
 * [setItemViewProperty] styles each item by its distance from the middle. With [reverseLayout]
 * item 0 comes last on the axis (right or bottom).
 */
abstract class ViewPagerLayoutManager(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val itemSpace: Int,
    private val orientation: Int,
    internal val reverseLayout: Boolean
) : RecyclerView.LayoutManager() {

    private var offset = 0f
    private var moveSpeed = 1f
    private var itemWidth = 0
    private var itemHeight = 0
    private var pendingPosition = RecyclerView.NO_POSITION

    /** Distance in px between the middles of two neighbouring items. */
    protected val interval: Float
        get() = (if (orientation == RecyclerView.HORIZONTAL) itemWidth else itemHeight) + itemSpace.toFloat()

    fun setMoveSpeed(moveSpeed: Float) {
        this.moveSpeed = moveSpeed
    }

    /**
     * Styles [itemView], whose middle is [targetOffset] px away from the middle of the list.
     */
    protected abstract fun setItemViewProperty(itemView: View, targetOffset: Float)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun canScrollHorizontally() = orientation == RecyclerView.HORIZONTAL

    override fun canScrollVertically() = orientation == RecyclerView.VERTICAL

    fun getCurrentPosition(): Int {
        if (itemCount == 0 || interval <= 0f) return 0
        return (offset / interval).roundToInt().coerceIn(0, itemCount - 1)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0f
            return
        }
        if (itemWidth == 0 || itemHeight == 0) {
            val scrap = recycler.getViewForPosition(0)
            addView(scrap)
            measureChildWithMargins(scrap, 0, 0)
            itemWidth = getDecoratedMeasuredWidth(scrap)
            itemHeight = getDecoratedMeasuredHeight(scrap)
            detachAndScrapView(scrap, recycler)
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * interval
            pendingPosition = RecyclerView.NO_POSITION
        }
        offset = offset.coerceIn(0f, maxOffset(state.itemCount))
        fill(recycler, state.itemCount)
    }

    private fun maxOffset(count: Int) = ((count - 1) * interval).coerceAtLeast(0f)

    private fun fill(recycler: RecyclerView.Recycler, count: Int) {
        detachAndScrapAttachedViews(recycler)
        val horizontal = orientation == RecyclerView.HORIZONTAL
        val mainSize = if (horizontal) width else height
        val itemMain = if (horizontal) itemWidth else itemHeight
        val direction = if (reverseLayout) -1 else 1
        val visible = ArrayList<Pair<Int, Float>>()
        for (position in 0 until count) {
            val targetOffset = direction * (position * interval - offset)
            if (abs(targetOffset) - itemMain / 2f < mainSize / 2f) {
                visible.add(position to targetOffset)
            }
        }
        // The farthest items are added first, so the middle one is drawn on top.
        visible.sortByDescending { abs(it.second) }
        for ((position, targetOffset) in visible) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val start = (mainSize / 2f + targetOffset - itemMain / 2f).roundToInt()
            if (horizontal) {
                val top = paddingTop + (height - paddingTop - paddingBottom - itemHeight) / 2
                layoutDecoratedWithMargins(view, start, top, start + itemWidth, top + itemHeight)
            } else {
                val left = paddingLeft + (width - paddingLeft - paddingRight - itemWidth) / 2
                layoutDecoratedWithMargins(view, left, start, left + itemWidth, start + itemHeight)
            }
            setItemViewProperty(view, targetOffset)
        }
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return scrollBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return scrollBy(dy, recycler, state)
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || delta == 0 || moveSpeed == 0f) return 0
        val direction = if (reverseLayout) -1 else 1
        val target = (offset + direction * delta * moveSpeed).coerceIn(0f, maxOffset(state.itemCount))
        val consumed = ((target - offset) / moveSpeed * direction).roundToInt()
        offset = target
        fill(recycler, state.itemCount)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        recyclerView.smoothScrollBy(
            if (orientation == RecyclerView.HORIZONTAL) distanceTo(position) else 0,
            if (orientation == RecyclerView.VERTICAL) distanceTo(position) else 0
        )
    }

    /** Scroll distance in px that brings [position] to the middle. */
    internal fun distanceTo(position: Int): Int {
        if (moveSpeed == 0f) return 0
        val direction = if (reverseLayout) -1 else 1
        return ((position * interval - offset) / moveSpeed * direction).roundToInt()
    }
}
