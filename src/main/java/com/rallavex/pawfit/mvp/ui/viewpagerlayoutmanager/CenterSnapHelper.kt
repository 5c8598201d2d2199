package com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.sign

/**
 * Settles a [ViewPagerLayoutManager] list with an item in the middle: after a drag the nearest
 * one, after a fling one page further for every [PAGE_VELOCITY] of speed.
 */
open class CenterSnapHelper : RecyclerView.OnFlingListener() {

    companion object {
        const val PAGE_VELOCITY = 2000
    }

    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager as? ViewPagerLayoutManager ?: return
                snapTo(recyclerView, layoutManager, layoutManager.getCurrentPosition())
            }
        }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        if (this.recyclerView === recyclerView) return
        this.recyclerView?.let {
            it.removeOnScrollListener(scrollListener)
            it.onFlingListener = null
        }
        this.recyclerView = recyclerView
        recyclerView?.let {
            it.addOnScrollListener(scrollListener)
            it.onFlingListener = this
        }
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        val rv = recyclerView ?: return false
        val layoutManager = rv.layoutManager as? ViewPagerLayoutManager ?: return false
        val velocity = if (layoutManager.canScrollHorizontally()) velocityX else velocityY
        if (abs(velocity) < rv.minFlingVelocity) return false
        // With a reversed layout a forward fling moves towards lower positions.
        val towardsEnd = if (layoutManager.reverseLayout) -velocity else velocity
        // A drag past half a page has already rounded the current position on to the next page;
        // the fling counts from the page the drag left.
        val current = layoutManager.getCurrentPosition()
        val from = if (layoutManager.distanceTo(current).sign == velocity.sign) current - towardsEnd.sign else current
        val target = targetForFling(from, towardsEnd)
        snapTo(rv, layoutManager, target.coerceIn(0, (layoutManager.itemCount - 1).coerceAtLeast(0)))
        return true
    }

    protected open fun targetForFling(current: Int, velocity: Int): Int {
        val pages = (abs(velocity) / PAGE_VELOCITY).coerceAtLeast(1)
        return if (velocity > 0) current + pages else current - pages
    }

    private fun snapTo(rv: RecyclerView, layoutManager: ViewPagerLayoutManager, position: Int) {
        val distance = layoutManager.distanceTo(position)
        if (distance != 0) {
            if (layoutManager.canScrollHorizontally()) {
                rv.smoothScrollBy(distance, 0)
            } else {
                rv.smoothScrollBy(0, distance)
            }
        }
    }
}
