package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.view.FastClickEventFilter

/**
 * Item click listener that lets through only the first of clicks that come in quick succession,
 * so a row tapped repeatedly acts once.
 */
abstract class OnMultiItemClickListener : BaseQuickAdapter.OnItemClickListener {

    private val clickFilter = FastClickEventFilter(1000L)

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (!clickFilter.isFastClick()) {
            onMultiItemClick(adapter, view, position)
        }
    }

    abstract fun onMultiItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
