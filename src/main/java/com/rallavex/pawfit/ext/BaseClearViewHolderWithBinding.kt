package com.rallavex.pawfit.ext

import androidx.viewbinding.ViewBinding
import com.rallavex.pawfit.mvp.ui.adapter.BaseClearViewHolder

/**
 * [BaseClearViewHolder] that keeps the [ViewBinding] of its item view.
 */
open class BaseClearViewHolderWithBinding<VB : ViewBinding> (
    val binding : VB
) : BaseClearViewHolder(binding.root)
