package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog

/**
 * Both methods return a nullable Dialog, so callers must handle having no dialog.
 */
interface ILoadingDialogView {
    /**
     * create and show a loading dialog
     * @param title title of this dialog
     * @param msg message of this dialog
     * @return dialog
     */
    fun showLoadingDialog(
        title: String? = null,
        msg: String? = null
    ): Dialog?

    /**
     * hide the loading dialog [Dialog] of this instance
     */
    fun hideLoadingDialog(): Dialog?

    /**
     * dismiss the loading dialog of this instance, if one is shown
     */
    fun dismissLoadingDialog(): Dialog? {
        return hideLoadingDialog()?.also { it.dismiss() }
    }
}
