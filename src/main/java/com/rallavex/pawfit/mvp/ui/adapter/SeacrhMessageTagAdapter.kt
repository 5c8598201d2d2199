/*
 * Binds each String as a tag row, setting its text and the theme's primary text color; no click
 * handling is attached.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.databinding.RvItemMessageTagBinding
import com.rallavex.pawfit.ext.darkUtils

@StabilityInferred(parameters = 0)
class SeacrhMessageTagAdapter : BaseVBindingQuickAdapter<String, RvItemMessageTagBinding>() {

    override fun convert(helper: BaseVBViewHolder<RvItemMessageTagBinding>, item: String) {
        helper.binding.run {
            tvTag.apply {
                text = item
                setTextColor(darkUtils.getTextPrimaryColor())
            }
        }
    }
}
