/*
 * Tracks dialogs in a set, so the same dialog is held only once. dismissAll dismisses those still
 * showing and empties the set.
 */
package com.rallavex.pawfit.common.util

import android.app.Dialog
import java.util.HashSet

/**
 * 管理Dialog，可一次关闭全部。
 */
class DialogCompose {

    private val dialogs: MutableSet<Dialog?> = HashSet()
    fun addDialog(dialog: Dialog?) {
        dialogs.add(dialog)
    }

    fun dismissAll() {
        val it = dialogs.iterator()
        while (it.hasNext()) {
            val dialog = it.next()
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            // Every entry is removed, showing or not, through the iterator, which allows removal
            // during the loop.
            it.remove()
        }
    }

    fun removeDialog(dialog: Dialog?) {
        dialogs.remove(dialog)
    }

}
