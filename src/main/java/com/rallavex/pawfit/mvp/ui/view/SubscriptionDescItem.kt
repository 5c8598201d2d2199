/*
 * Builds one row of a subscription comparison from an inflated text label and a status icon. At
 * construction it reads XML attributes: text sets the label, and the basic and premium flags
 * together pick which of three icons the row finally shows. applyTheme later recolors the row's
 * text for the current theme.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemSubscriptionDescBinding
import com.rallavex.pawfit.ext.getDarkUtils

class SubscriptionDescItem @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle), IThemeView {
    /**
     * Child views are inflated with attachToParent set to true, so the layout's views sit inside
     * this ConstraintLayout.
     */
    private val binding: ItemSubscriptionDescBinding

    init {
        binding = ItemSubscriptionDescBinding.inflate(LayoutInflater.from(context), this, true)
        val rootView = binding.root
        if (attr != null) {
            // Attributes are resolved against the theme, and the TypedArray must stay open until
            // every index below has been read; it is recycled at the end of this block.
            val array = context.theme.obtainStyledAttributes(
                attr, R.styleable.SubscriptionDescItem, defStyle, 0
            )
            // The two flags are kept across the loop because the attributes can arrive in any
            // order; only the branch after the loop fixes the final icon.
            var basic = false
            var premium = false
            (0 until array.indexCount).forEach {
                when (val attr = array.getIndex(it)) {
                    R.styleable.SubscriptionDescItem_text -> {
                        binding.tvDesc.text = array.getString(attr)
                    }
                    R.styleable.SubscriptionDescItem_basic -> {
                        basic = array.getBoolean(attr, true)
                        val res = if (basic) {
                            R.drawable.ic_has_future_basic
                        } else {
                            R.drawable.ic_hasnot_future
                        }
                        binding.ivHasFuture.setImageResource(res)
                    }
                    R.styleable.SubscriptionDescItem_premium -> {
                        premium = array.getBoolean(attr, true)
                        val res = if (premium) {
                            R.drawable.ic_has_future_basic
                        } else {
                            R.drawable.ic_hasnot_future
                        }
                        binding.ivHasFuture.setImageResource(res)
                    }
                }
            }
            // Basic takes priority over premium. For example, basic=true with premium=true shows
            // ic_has_future_basic, basic=false with premium=true shows ic_has_future, and neither
            // flag shows ic_hasnot_future.
            if (basic) {
                binding.ivHasFuture.setImageResource(R.drawable.ic_has_future_basic)
            } else if (premium) {
                binding.ivHasFuture.setImageResource(R.drawable.ic_has_future)
            } else {
                binding.ivHasFuture.setImageResource(R.drawable.ic_hasnot_future)
            }
            array.recycle()
        }
    }

    override fun applyTheme(isInit: Boolean) {
        // Both labels take the same primary text color from getDarkUtils, whatever isInit is.
        binding.tvDesc.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSingle.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
