/*
 * Subclasses supply the item count, a view type per position, and the creating and binding of
 * holders. attachTo stores the container and fills it, and each later notifyDataSetChanged repeats
 * that fill from scratch.
 */
package com.rallavex.pawfit.mvp.ui.view.baselinearadapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Adapter that fills a [LinearLayout] with one view per item, in order; every change rebuilds
 * all of them.
 */
abstract class BaseLinearAdapter<VH : BaseLinearAdapter.ViewHolder> {

    open class ViewHolder(val itemView: View)

    private var container: LinearLayout? = null

    abstract fun getItemCount(): Int

    open fun getItemViewType(position: Int): Int = 0

    abstract fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VH

    abstract fun onBindViewHolder(holder: VH?, position: Int, viewType: Int)

    fun attachTo(container: LinearLayout) {
        this.container = container
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        // Until attachTo has run there is no container, so this call does nothing.
        val parent = container ?: return
        parent.removeAllViews()
        for (position in 0 until getItemCount()) {
            val viewType = getItemViewType(position)
            // Each position gets a fresh holder on every pass, even when its type is unchanged.
            val holder = onCreateViewHolder(parent, viewType)
            onBindViewHolder(holder, position, viewType)
            parent.addView(holder.itemView)
        }
    }
}
