/*
 * Bottom dialog that shows a tip naming businessName and offers agree and not-now buttons. The
 * binding is created in createContentView and read in onDialogCreate, so that order is required.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomAgreeSendAuthBinding
import com.rallavex.pawfit.ext.getString2

class BottomAgreeSendAuthDialog(
    val businessName: String
) : BottomDialog() {

    private lateinit var binding: DialogBottomAgreeSendAuthBinding

    var agreeAction: (() -> Unit)? = null

    override fun getContentViewId(): Int = R.layout.dialog_bottom_agree_send_auth

    override fun createContentView(context: Context): View? {
        binding = DialogBottomAgreeSendAuthBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onDialogCreate(view: View, dialog: Dialog) {
        binding.run {
            // The tip resource is used as a format string with businessName as its only argument,
            // so it needs a matching placeholder.
            tvTip.text = String.format(
                getString2(
                    R.string.tip_agree_send_auth
                ), businessName
            )
            tvAgree.onClick {
                // agreeAction runs, if one was set, before the dialog is dismissed.
                agreeAction?.invoke()
                dialog.dismiss()
            }
            // Declining only dismisses the dialog; agreeAction is not called.
            tvNotNow.onClick {
                dialog.dismiss()
            }
        }

    }


}
