/*
 * Shows a notice that a device upgrade failed, with a help button and a second button tied to a
 * callback the caller supplies. getCustomView inflates and stores the binding that onRefresh and
 * createDialog read, so it must run first. createDialog wires both buttons, asks for the initial
 * refresh and builds a MaterialDialog that ignores cancel and outside taps. The callback reaches
 * the negative button through setListener, which has to be called before the user taps that
 * button.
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
import com.rallavex.pawfit.databinding.DialogDeviceUpgradeFailBinding
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.activity.RemoteHtmlActivity

class DeviceUpgradeFailDialog : BaseSimpleDialogFragment() {

    companion object {
        private const val TAG = "DeviceUpgradeFailDialog"

        @JvmStatic
        fun newInstance(): DeviceUpgradeFailDialog {
            return DeviceUpgradeFailDialog()
        }
    }

    /**
     * Starts false; isBackKeyEnabled reads it, and only setBackKeyEnabled changes it.
     */
    private var cancelable = false
    override fun getLayoutId(): Int = R.layout.dialog_device_upgrade_fail
    private lateinit var binding: DialogDeviceUpgradeFailBinding

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Apply the current light/dark theme colors
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.btnNegative.setTextColor(getDarkUtils().getTextSecondaryColor())
    }

    /**
     * Held only in this field and not in the arguments, so an instance the system recreates starts
     * with it null. The negative button then only dismisses.
     */
    protected var action: (() -> Unit)? = null

    fun setListener(listener: () -> Unit) {
        action = listener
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
        binding = DialogDeviceUpgradeFailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, save: Bundle?): Dialog {
        // The help page opens before the dialog is dismissed. When the view's context is null,
        // ?.let skips the launch, but the dialog still closes.
        binding.btnPositive.onClick {
            // Open the help page for device updates
            view.context?.let {
                // RemoteHtmlActivity gets the help title, the help URL for the current language
                // and the literal "UpdateType".
                it.startActivity(
                    RemoteHtmlActivity.createIntent(
                        it,
                        getString2(R.string.title_help),
                        getCurrentLanguage().helpUrl,
                        "UpdateType"
                    )
                )
            }
            dismissAllowingStateLoss()
        }
        // The callback runs before dismissal and is skipped when none was set.
        binding.btnNegative.onClick {
            action?.invoke()
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // context!! requires the fragment to be attached when the dialog is built.
        return MaterialDialog.Builder(context!!)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }
}
