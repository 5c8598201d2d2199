/*
 * Shows any ILoadingDialogView's loading dialog with the requesting message text.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView

fun ILoadingDialogView.showRequestingDialog() {
    showLoadingDialog(getStringValue(R.string.msg_requesting))
}
