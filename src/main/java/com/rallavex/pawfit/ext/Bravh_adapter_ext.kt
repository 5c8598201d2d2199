/*
 * Extensions that turn an adapter view holder's item view into a ViewBinding with a
 * caller-supplied inflate-style function, then return a holder wrapper that carries that binding.
 * getBinding reads the binding back from a BaseViewHolderWithBinding.
 */
package com.rallavex.pawfit.ext

import android.view.View
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.mvp.ui.adapter.BaseClearViewHolder

/**
 * The receiver holder is not reused: a new BaseViewHolderWithBinding is built around the same
 * itemView, and callers must use the returned holder.
 */
fun <VB : ViewBinding> BaseViewHolder.bind(bind: (View) -> VB): BaseViewHolder = BaseViewHolderWithBinding(bind(itemView))

fun <VB : ViewBinding> BaseClearViewHolder.bind(bind: (View) -> VB): BaseClearViewHolder = BaseClearViewHolderWithBinding(bind(itemView))

/**
 * 获取ViewHolder的binding
 * 只有BaseViewHolderWithBinding持有binding, 其他ViewHolder会抛出异常
 */
fun <VB : ViewBinding> BaseViewHolder.getBinding(): VB {
    // The cast to VB is unchecked, so the caller's type argument must match the binding that bind
    // created. Any other holder raises IllegalStateException through error.
    return if (this is BaseViewHolderWithBinding<*>) {
        binding as VB
    } else {
        error("The binding could not be found.")
    }
}
