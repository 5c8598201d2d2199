/*
 * Installs an OnMultiItemClickListener as the adapter's item click listener and forwards each
 * onMultiItemClick to the lambda. Because it assigns onItemClickListener, it replaces any listener
 * set before.
 */
package com.rallavex.pawfit.ext

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.pawfit.mvp.ui.view.OnMultiItemClickListener

inline fun BaseQuickAdapter<*,*>.setOnItemMultiClickListener(
    crossinline listener: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    onItemClickListener = object : OnMultiItemClickListener() {
        override fun onMultiItemClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            listener(adapter, view, position)
        }
    }
}
