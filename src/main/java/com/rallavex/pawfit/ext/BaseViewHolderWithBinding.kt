package com.rallavex.pawfit.ext

import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.BaseViewHolder

/**
 * [BaseViewHolder] that keeps the [ViewBinding] of its item view.
 */
open class BaseViewHolderWithBinding<VB : ViewBinding> (
    val binding : VB
) : BaseViewHolder(binding.root)
