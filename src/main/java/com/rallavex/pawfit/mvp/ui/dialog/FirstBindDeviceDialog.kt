/*
 * Shows a one-button notice whose body text is the current language's "FIRST_BIND_CONTENT" entry.
 * The binding is assigned only in getCustomView, so createDialog and onRefresh both depend on it
 * having run first. createDialog fills the text, makes the button dismiss, applies the theme
 * colors through notifyRefresh, and wraps the inflated view in a MaterialDialog.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogFirstBindBinding
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.darkUtils

class FirstBindDeviceDialog : BaseSimpleDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_first_bind
    private lateinit var binding: DialogFirstBindBinding

    companion object{
        const val TAG = "FirstBindDeviceDialog"

        @JvmStatic
        fun newInstance() = FirstBindDeviceDialog()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Colors come from darkUtils on each refresh, so the dialog follows the current light or
        // dark theme.
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    fun show(fg: FragmentManager) {
        // Always uses TAG, so the dialog can be found by that tag in the FragmentManager.
        show(fg, TAG)
    }

    override fun getCustomView(): View {
        this.binding = DialogFirstBindBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.tvContent.text = currentLanguage.bindText("FIRST_BIND_CONTENT")
        binding.btnPositive.onClick {
            dismissAllowingStateLoss()
        }
        // Colors are applied here because the binding exists by this point.
        notifyRefresh(true)
        // context!! throws if the fragment is not attached when the dialog is built.
        return MaterialDialog.Builder(this.context!!).customView(view, false).build()
    }

}
