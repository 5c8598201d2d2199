/*
 * Restyles a MaterialDialog with colors from getDarkUtils. The window gets a background with 2dp
 * rounded corners, and the title and content text get the primary text color; a null dialog is
 * skipped.
 */
package com.rallavex.pawfit.ext

import android.graphics.drawable.GradientDrawable

import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog?.applyDialogTheme() {
    val dialog = this ?: return
    try {
        val window = dialog.window
        if (window != null) {
            val drawable = GradientDrawable()
            drawable.cornerRadius = appDpToPx(2f).toFloat()
            drawable.setColor(getDarkUtils().getBackgroundColor())
            window.setBackgroundDrawable(drawable)
        }
        val titleView = dialog.titleView
        titleView?.setTextColor(getDarkUtils().getTextPrimaryColor())
        val messageView = dialog.contentView
        messageView?.setTextColor(getDarkUtils().getTextPrimaryColor())
    } catch (e: Throwable) {
    }
}
