/*
 * Bottom dialog with a single agree button that runs agreeAction and closes. createContentView
 * inflates the binding that onDialogCreate later reads, so it must run first.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogBottomTipBindPetBinding

class BottomAgreeBindPetDialog : BottomDialog() {

    private lateinit var binding: DialogBottomTipBindPetBinding

    var agreeAction: (() -> Unit)? = null

    override fun getContentViewId(): Int = R.layout.dialog_bottom_tip_bind_pet

    override fun createContentView(context: Context): View? {
        binding = DialogBottomTipBindPetBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onDialogCreate(view: View, dialog: Dialog) {
        binding.run {
            tvAgree.onClick {
                // agreeAction runs, if one was set, before the dialog is dismissed.
                agreeAction?.invoke()
                dialog.dismiss()
            }
        }
    }


}
