/*
 * A horizontal tab bar whose AppBottomBarItem children act as tabs. Setting currentItem
 * deactivates the old child and activates the new one. Assigning the listener gives a click
 * handler to each child present at that moment, so children must be added before the listener is
 * set. While touchable is false, clicks are ignored, but currentItem can still be set in code.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class AppBottomBar @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    init {
        orientation = HORIZONTAL
    }

    private var touchable = true

    /**
     * -1 means no tab is selected. getChildAt(-1) returns null, so the safe cast skips
     * deactivation.
     */
    var currentItem: Int = -1
        set(value) {
            val c = field
            // Assigning the same index does nothing, so setActive is not repeated.
            if (c != value) {
                (getChildAt(c) as? AppBottomBarItem)?.apply {
                    setActive(false)
                }
                field = value
                (getChildAt(value) as? AppBottomBarItem)?.apply {
                    setActive(true)
                }
            }
        }

    var setOnTabChangedListener: ((Int) -> Unit)? = null
        set(value) {
            field = value
            repeat(childCount) { index ->
                (getChildAt(index) as? AppBottomBarItem)?.setOnClickListener {
                    if (touchable) {
                        // The change is worked out before currentItem is assigned, so clicking the
                        // current tab again does not fire the listener.
                        val changed = index != currentItem
                        currentItem = index
                        if (changed) {
                            setOnTabChangedListener?.invoke(currentItem)
                        }
                    }
                }
            }
        }

    fun isTouchable(): Boolean = touchable

    /**
     * This flag gates only the click handlers. Direct writes to currentItem are not affected.
     */
    fun setTouchable(b: Boolean) {
        this.touchable = b
    }
}
