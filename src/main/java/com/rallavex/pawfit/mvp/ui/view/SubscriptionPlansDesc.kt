/*
 * Shows one row of a plan comparison, with a title, a basic cell and a premium cell, each filled
 * from XML attributes at construction. Each attribute string goes through applyText, which turns
 * the literal words true and false into check or cross icons and shows any other value as plain
 * text. Afterwards the basic and premium cells can be read back or replaced through the getters
 * and setters.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.LayoutSubscriptionPlansDescBinding

class SubscriptionPlansDesc @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Returns whatever tvBasic currently shows, which may be an icon span built by applyText
     * rather than the original attribute string.
     */
    val basicText: CharSequence?
        get() {
            return binding.tvBasic.text
        }

    val premiumText: CharSequence?
        get() {
            return binding.tvPremium.text
        }

    private val binding: LayoutSubscriptionPlansDescBinding

    init {
        binding =
            LayoutSubscriptionPlansDescBinding.inflate(LayoutInflater.from(context), this, true)
        val rootView = binding.root
        if (attr != null) {
            // The array is recycled only after the loop, because every getString call reads from
            // it.
            val array = context.theme.obtainStyledAttributes(
                attr, R.styleable.Subscription_Plans_Desc, defStyle, 0
            )
            (0 until array.indexCount).forEach {
                when (val attr = array.getIndex(it)) {
                    R.styleable.Subscription_Plans_Desc_basic -> {
                        applyText(binding.tvBasic, array.getString(attr))
                    }
                    R.styleable.Subscription_Plans_Desc_premium -> {
                        applyText(binding.tvPremium, array.getString(attr))
                    }
                    R.styleable.Subscription_Plans_Desc_title -> {
                        applyText(binding.tvTitle, array.getString(attr))
                    }
                }
            }
            array.recycle()
        }
    }


    /**
     * The match is exact and case-sensitive, so only "true" or "false" become icons. The two
     * leading spaces pad the image, and a null or any other string becomes the label text
     * directly; a null therefore empties the label.
     */
    private fun applyText(tv: TextView, text: String?) {
        if (text == "true") {
            tv.text = TextStyleBuilder()
                .append("  ")
                .image(R.drawable.ic_has_future)
                .build()
        } else if (text == "false") {
            tv.text = TextStyleBuilder()
                .append("  ")
                .image(R.drawable.ic_hasnot_future)
                .build()
        } else {
            tv.text = text
        }
    }

    /**
     * This sets the text directly and bypasses applyText, so passing "true" here shows the word,
     * not an icon.
     */
    public fun setBasicText(text: CharSequence?) {
        binding.tvBasic.text = text
    }

    public fun setPremiumText(text: CharSequence?) {
        binding.tvPremium.text = text
    }


}
