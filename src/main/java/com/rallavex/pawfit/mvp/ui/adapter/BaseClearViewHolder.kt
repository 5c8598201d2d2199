/*
 * Holds one optional release callback per view holder that recycle() runs and then clears, with
 * static helpers that add or remove callbacks in a set the caller owns.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseClearViewHolder(view: View) : BaseViewHolder(view) {

    companion object {
        @JvmStatic
        fun addOnRecycle(onRecycleSets: HashSet<() -> Unit>, onRecycle: (() -> Unit)?) {
            onRecycle?.let { onRecycleSets.add(it) }
        }

        @JvmStatic
        fun removeOnRecycle(onRecycleSets: HashSet<() -> Unit>, onRecycle: (() -> Unit)?) {
            onRecycle?.let { onRecycleSets.remove(it) }
        }
    }

    var onRecycle: (() -> Unit)? = null

    fun recycle() {
        onRecycle?.invoke()
        // Cleared after running, so a second recycle() does nothing.
        onRecycle = null
    }
}
