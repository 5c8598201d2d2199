package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import android.view.ViewGroup

/**
 * Adapter for a small stack of overlapping cards inside one container: item 0 lies on top at the
 * start, each next item sits [OVERLAP] of a card width further on, beneath the one before.
 * Every change rebuilds the whole stack.
 */
abstract class BaseStackAdapter<VH : BaseStackAdapter.ViewHolder> {

    open class ViewHolder(val itemView: View)

    companion object {
        const val OVERLAP = 0.6f
    }

    private var container: ViewGroup? = null

    abstract fun getItemCount(): Int

    open fun getItemViewType(position: Int): Int = 0

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindViewHolder(holder: VH, position: Int, viewType: Int)

    fun attachTo(container: ViewGroup) {
        this.container = container
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        val parent = container ?: return
        parent.removeAllViews()
        val count = getItemCount()
        // Added from the last item to the first, so the first is drawn on top.
        for (position in count - 1 downTo 0) {
            val viewType = getItemViewType(position)
            val holder = onCreateViewHolder(parent, viewType)
            onBindViewHolder(holder, position, viewType)
            val view = holder.itemView
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.translationX = position * view.measuredWidth * OVERLAP
            parent.addView(view)
        }
    }

    /**
     * Takes the cards off the container; the adapter stays attached to it.
     */
    open fun release() {
        container?.removeAllViews()
    }
}
