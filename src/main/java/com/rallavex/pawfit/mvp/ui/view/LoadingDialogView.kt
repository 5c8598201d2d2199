package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/**
 * One indeterminate loading dialog at a time for a screen. While it shows, a new request keeps it
 * and only changes its texts when asked to overwrite them.
 */
class LoadingDialogView(private val context: Context) : ILoadingDialogView {

    var dialog: Dialog? = null
        private set

    private var title: String? = null
    private var msg: String? = null

    @Suppress("DEPRECATION")
    fun createDialog(title: String?, msg: String?, overwrite: Boolean): Dialog {
        val current = dialog as? ProgressDialog
        if (current != null && current.isShowing) {
            if (overwrite) {
                this.title = title
                this.msg = msg
                current.setTitle(title)
                current.setMessage(msg)
            }
            return current
        }
        this.title = title
        this.msg = msg
        val created = ProgressDialog(context).apply {
            setTitle(title)
            setMessage(msg)
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        dialog = created
        created.show()
        return created
    }

    /**
     * After a theme change (isInit false) a dialog on screen is shown again, built in the new theme.
     */
    fun setInit(isInit: Boolean) {
        val current = dialog ?: return
        if (!isInit && current.isShowing) {
            current.dismiss()
            dialog = null
            createDialog(title, msg, false)
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return createDialog(title, msg, false)
    }

    override fun hideLoadingDialog(): Dialog? {
        return dialog?.also { it.dismiss() }
    }
}
