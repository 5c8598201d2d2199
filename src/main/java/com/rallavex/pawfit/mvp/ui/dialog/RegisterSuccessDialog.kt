/*
 * Shows the dialog offered after registration, which has three exits: register a pet, look up a
 * pet, or close. Each exit records its own point through recordPoint. The first two then call the
 * matching optional callback before dismissing, and the close icon only dismisses. Back-key state
 * is kept in allowDismiss. The dialog is built as a themed AlertDialog, not a MaterialDialog. As
 * in the other dialogs, getCustomView sets binding, which createDialog and onRefresh then use.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.FragmentRegisterSuccessBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.point.recordPoint

class RegisterSuccessDialog : BaseSimpleDialogFragment() {

    companion object {
        const val TAG = "RegisterSuccessDialog"

        @JvmStatic
        fun newInstance() =
            RegisterSuccessDialog()
    }

    private var onLookUpListener : (() -> Unit)? = null
    private var onRegisterListener : (() -> Unit)? = null

    fun setOnLookUpListener(listener : () -> Unit) {
        this.onLookUpListener = listener
    }

    fun setOnRegisterListener(listener : () -> Unit) {
        this.onRegisterListener = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_register_success

    private lateinit var binding: FragmentRegisterSuccessBinding

    /**
     * Starts false, so isBackKeyEnabled reports false until setBackKeyEnabled(true) is called.
     */
    private var allowDismiss : Boolean = false

    override fun isBackKeyEnabled(): Boolean {
        return allowDismiss
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        this.allowDismiss = enabled
    }

    override fun getCustomView(): View {
        binding = FragmentRegisterSuccessBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Null instead of a fixed width, unlike the 281f used by RegisterPetDialogFragment.
     */
    override val defaultWidth: Float? get() {
        return null
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnPositive.onClick {
            // The point is recorded before the callback runs, so it is logged even if the callback
            // throws.
            recordPoint("clk_main_register_a_pet")
            onRegisterListener?.invoke()
            dismissAllowingStateLoss()
        }

        binding.tvLookAfter.onClick {
            recordPoint("clk_main_look_up_pet")
            onLookUpListener?.invoke()
            dismissAllowingStateLoss()
        }

        // The close icon records a separate point name and invokes no callback.
        binding.ivClose.onClick {
            recordPoint("clk_main_not_register_a_pet")
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // The custom view is passed in whole and styled with MyDialogTheme; context!! throws if
        // the fragment is not attached.
        return AlertDialog.Builder(context!!, R.style.MyDialogTheme)
            .setCancelable(false)
            .setView(view)
            .create()
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }
}
