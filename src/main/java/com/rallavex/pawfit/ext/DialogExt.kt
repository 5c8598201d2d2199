/*
 * Dialog helpers for tracking dialogs in a DialogCompose, sizing a dialog's window in dp, and
 * wrapping click listeners.
 */
package com.rallavex.pawfit.ext

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.mvp.ui.view.DetachClickListener

fun Dialog?.bindDialogCompose(dialogCompose: DialogCompose) {
    // The dialog is added even when it is null. Only a non-null dialog gets removed again on
    // dismiss.
    dialogCompose.addDialog(this)
    // This replaces any dismiss listener set earlier on the dialog.
    this?.setOnDismissListener {
        dialogCompose.removeDialog(this)
    }
}

fun Dialog.setSizeDp(
    widthDp: Float? = null,
    heightDp: Float? = null
) {
    // If both sizes are null, nothing happens. Otherwise a missing side becomes WRAP_CONTENT.
    if (widthDp != null || heightDp != null) {
        val width = if (widthDp == null) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            appDpToPx(widthDp)
        }
        val height = if (heightDp == null) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            appDpToPx(heightDp)
        }
        // If the dialog has no window yet, no size is applied.
        this.window?.setLayout(width, height)
    }

}

fun Dialog.createClickListener(listener : (di: DialogInterface, i: Int) -> Unit) = DetachClickListener.wrap(listener)
