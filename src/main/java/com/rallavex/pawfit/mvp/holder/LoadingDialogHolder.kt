/*
 * Shows and hides a loading dialog built by a lazily created LoadingDialogView, and records every
 * shown dialog in a DialogCompose so destroy can dismiss all of them at once. Showing builds the
 * dialog, sets whether it can be cancelled and adds it to the compose. Hiding asks the view for
 * the dialog it hid and removes that one from the compose.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Dialog
import android.content.Context
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView

open class LoadingDialogHolder constructor(private val context: Context, dialogCompose : DialogCompose? =null) {

    companion object {
        const val TAG = "LoadingDialogHolder"
    }


    /**
     * With no DialogCompose passed in, a new one is used; passing one in shares dialog tracking
     * with the caller.
     */
    private val dialogCompose = dialogCompose?:DialogCompose()


    /**
     * Lazy, so the view is built on the first show, hide or setInit call; a hide before any show
     * still builds it.
     */
    private val loadingDialogView by lazy {
        LoadingDialogView(context)
    }


    fun destroy() {
        AppLog.infoWithTag(TAG, "destroy")
        dialogCompose.dismissAll()
    }

    /**
     * Shows the loading dialog with the default title and message.
     */
    fun showDefaultLoadingDialog(): Dialog {
        return showLoadingDialog()
    }

    /**
     * A cancelable dialog may be closed with back; by default it stays until hidden.
     */
    fun showLoadingDialog(title: String? = null,msg: String? = null, overwrite : Boolean = false, cancelable: Boolean = false): Dialog {
        // A null title or message falls back to string resources; overwrite is handed to the view
        // unchanged.
        val dialog = loadingDialogView.createDialog(title?: getStringValue(R.string.msg_requesting) ,msg?: getString2(R.string.Please_wait),overwrite)
        dialog.setCancelable(cancelable)
        dialogCompose.addDialog(dialog)
        AppLog.infoWithTag(TAG, "showLoadingDialog")
        return dialog
    }

    fun hideLoadingDialog() : Dialog?{
        val dialog = loadingDialogView.hideLoadingDialog()
        // Removes whatever dialog the view reports, so a later destroy won't dismiss it again.
        dialogCompose.removeDialog(dialog)
        AppLog.infoWithTag(TAG, "hideLoadingDialog")
        return dialog
    }

    fun setInit(isInit: Boolean) {
        loadingDialogView.setInit(isInit)
    }



}
