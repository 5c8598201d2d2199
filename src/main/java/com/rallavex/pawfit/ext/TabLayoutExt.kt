/*
 * Spaces out the tabs of a TabLayout. It takes the tab strip, which is the layout's first child,
 * and clears each tab's minimum width and horizontal padding. It then gives the first, last and
 * inner tabs different start and end margins before requesting a layout.
 */
package com.rallavex.pawfit.ext

import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

private fun setMargins(
    marginLayoutParams: ViewGroup.MarginLayoutParams,
    start: Int,
    end: Int
) {
    // Both the relative and the absolute margins are set, so the spacing holds in either layout
    // direction.
    marginLayoutParams.marginStart = start
    marginLayoutParams.marginEnd = end
    marginLayoutParams.leftMargin = start
    marginLayoutParams.rightMargin = end
}

fun TabLayout.setTabMargins(externalMargin: Int, internalMargin: Int) {
    val tabStrip = getChildAt(0)
    if (tabStrip is ViewGroup) {
        val childCount = tabStrip.childCount
        for (i in 0 until childCount) {
            val tabView = tabStrip.getChildAt(i)
            //noinspection RestrictedApi
            tabView.minimumWidth = 0
            // set padding to 0 for wrapping indicator as title
            tabView.setPadding(0, tabView.paddingTop, 0, tabView.paddingBottom)
            // setting custom margin between tabs
            if (tabView.layoutParams is ViewGroup.MarginLayoutParams) {
                val layoutParams =
                    tabView.layoutParams as ViewGroup.MarginLayoutParams
                // Index 0 is checked first, so a single tab gets an external start margin and an
                // internal end margin.
                when (i) {
                    0 -> {
                        // left
                        setMargins(layoutParams, externalMargin, internalMargin)
                    }
                    childCount - 1 -> {
                        // right
                        setMargins(layoutParams, internalMargin, externalMargin)
                    }
                    else -> {
                        // internal
                        setMargins(layoutParams, internalMargin, internalMargin)
                    }
                }
            }
        }
        requestLayout()
    }
}
