/*
 * getItemOffsets reserves dividerHeight px after every row but the last: below the row in vertical
 * lists and to its right in horizontal ones. onDraw paints the divider into exactly that gap,
 * spanning the list minus its padding.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] between the rows of a list, [dividerHeight] px thick; none after the last row.
 * orientation is that of the list (RecyclerView.VERTICAL: dividers are horizontal lines).
 */
class DividerItemDecoration(
    context: Context,
    private val orientation: Int,
    private val divider: Drawable?
) : RecyclerView.ItemDecoration() {

    /**
     * Defaults to 1 px. A new value is used from the next layout and draw passes.
     */
    private var dividerHeight = 1

    fun setDividerHeight(height: Int) {
        dividerHeight = height
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // Rows without an adapter position and the last row get no gap. With 3 items, positions 0
        // and 1 get one and 2 does not; an empty adapter gives count - 1 = -1, so no row does.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, dividerHeight, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a drawable, the gaps from getItemOffsets stay but are left unpainted.
        val d = divider ?: return
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= count - 1) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.VERTICAL) {
                // Starts past the child's bottom margin, where the reserved offset begins.
                val top = child.bottom + params.bottomMargin
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + dividerHeight)
            } else {
                val left = child.right + params.rightMargin
                d.setBounds(left, parent.paddingTop, left + dividerHeight, parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }
}
