/*
 * A tab for a bottom bar, inflated with an icon, a label and a red-dot view. The inactive colour
 * comes from getDarkUtils().getTextPrimaryColor() and is cached in currentColor. The active colour
 * is R.color.colorPrimaryDark. setActive switches between these two tints and also sets the icon's
 * selected state, which picks the icon from the state list that setTabContent builds. applyColors
 * re-reads the inactive colour, and init applies the optional XML icon and text.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemAppBottomBarBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint

class AppBottomBarItem @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * The binding is inflated with this view as its parent, so the icon, label and red dot live
     * directly inside this FrameLayout.
     */
    val binding: ItemAppBottomBarBinding =
        ItemAppBottomBarBinding.inflate(LayoutInflater.from(context), this)

    private var redPointShow = false

    private var active = false

    /**
     * This is the inactive tint, read once at construction and refreshed only by applyColors.
     */
    private var currentColor = getDarkUtils().getTextPrimaryColor()

    /**
     * This is resolved once at construction, and applyColors does not refresh it.
     */
    private val activeColor = this.getColorForView(R.color.colorPrimaryDark)

    val isRedPointShow: Boolean
        get() = redPointShow

    /**
     * This keeps the flag read by isRedPointShow in step with the red dot's actual visibility.
     */
    fun setRedPointShow(value: Boolean) {
        this.redPointShow = value
        binding.vRedPoint.isVisible = value
    }

    fun setActive(active: Boolean) {
        this.active = active
        // The selected state is what makes the StateListDrawable from setTabContent show
        // selectedIcon; the tint below is applied on top of whichever icon is shown.
        binding.ivIcon.isSelected = active
        if (!active) {
            binding.ivIcon.setTint(
                currentColor
            )
            binding.tvItemName.setTextColor(
                currentColor
            )
        } else {
            binding.ivIcon.setTint(activeColor)
            binding.tvItemName.setTextColor(
                activeColor
            )
        }
    }

    fun isActive(): Boolean {
        return active
    }

    /**
     * Sets the item's label and its icon: [selectedIcon] while the item is selected, [normalIcon]
     * otherwise.
     */
    fun setTabContent(text: String, normalIcon: Drawable?, selectedIcon: Drawable?) {
        binding.tvItemName.text = text
        val icon = StateListDrawable()
        // The selected state must be added first, because a StateListDrawable uses the first entry
        // that matches and the empty state set matches every state. With a null selectedIcon,
        // normalIcon is shown in both states.
        selectedIcon?.let { icon.addState(intArrayOf(android.R.attr.state_selected), it) }
        normalIcon?.let { icon.addState(intArrayOf(), it) }
        binding.ivIcon.setImageDrawable(icon)
    }

    /**
     * Call this after the text colour source changes, so that inactive items pick up the new
     * colour; active items keep activeColor.
     */
    fun applyColors() {
        currentColor = getDarkUtils().getTextPrimaryColor()
        if (!active) {
            binding.ivIcon.setTint(
                currentColor
            )
            binding.tvItemName.setTextColor(
                currentColor
            )
        } else {
            binding.ivIcon.setTint(activeColor)
            binding.tvItemName.setTextColor(
                activeColor
            )
        }
    }

    init {
        // Every item starts in the inactive colour until setActive is called. This block sits
        // after the property initialisers, so currentColor is already set when it runs.
        binding.ivIcon.setTint(
            currentColor
        )
        binding.tvItemName.setTextColor(currentColor)
        attr?.run {
            val array: TypedArray = context.theme.obtainStyledAttributes(
                this, R.styleable.AppBottomBarItem, defStyle, 0
            )
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.AppBottomBarItem_AppBottomBarItemIcon -> {
                        // An XML icon is a single drawable, not a state list, so selecting the
                        // item only changes its tint.
                        binding.ivIcon.setImageDrawable(array.getDrawable(index))
                    }

                    R.styleable.AppBottomBarItem_AppBottomBarItemText -> {
                        binding.tvItemName.text = array.getString(index)
                    }

                    else -> {}
                }
            }
            // The TypedArray must be recycled after reading and not touched again.
            array.recycle()
        }
    }
}
