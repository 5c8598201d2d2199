package com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager


/**
 * Snaps a [ViewPagerLayoutManager] list to one page: a fling moves at most one page on, and a
 * drag that ends settles on the nearest page.
 */
class PageSnapHelper : CenterSnapHelper() {

    override fun targetForFling(current: Int, velocity: Int): Int {
        return if (velocity > 0) current + 1 else current - 1
    }
}
