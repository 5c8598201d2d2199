package com.rallavex.pawfit.mvp.ui.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.rallavex.pawfit.R

/**
 * Footer of the paged message lists: loading, failed (tap to retry) and no-more states, from the
 * layout view_custom_load_more.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_custom_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
