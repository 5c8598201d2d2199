/*
 * Shows a notice that a device upgrade succeeded, with one positive button that dismisses it, in
 * light or dark colors. getCustomView inflates and stores the binding that onRefresh and
 * createDialog read, so it must run before them. createDialog wires the button, asks for the
 * initial refresh and wraps the view in a MaterialDialog that ignores cancel and outside taps.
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
import com.rallavex.pawfit.databinding.DialogDeviceUpgradeSuccessBinding
import com.rallavex.pawfit.ext.getDarkUtils

class DeviceUpgradeSuccessDialog : BaseSimpleDialogFragment() {

    companion object {
        private const val TAG = "DeviceUpgradeSuccessDialog"

        @JvmStatic
        fun newInstance(): DeviceUpgradeSuccessDialog {
            return DeviceUpgradeSuccessDialog()
        }
    }

    /**
     * Starts false; isBackKeyEnabled reads it, and it changes only through setBackKeyEnabled.
     */
    private var cancelable = false
    override fun getLayoutId(): Int = R.layout.dialog_device_upgrade_success
    private lateinit var binding: DialogDeviceUpgradeSuccessBinding

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Apply the current light/dark theme colors
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return cancelable
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        cancelable = enabled
    }

    override fun getCustomView(): View {
        binding = DialogDeviceUpgradeSuccessBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * context!! requires an attached fragment. dismissAllowingStateLoss lets the button close the
     * dialog even after the host has saved its state.
     */
    override fun createDialog(view: View, save: Bundle?): Dialog {
        binding.btnPositive.onClick {
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        return MaterialDialog.Builder(context!!)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }
}
