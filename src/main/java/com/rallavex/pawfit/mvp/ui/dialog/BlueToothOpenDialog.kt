/*
 * Shows a Bluetooth prompt that cannot be cancelled by touching outside, with positive and
 * negative buttons and an ignore toggle, and passes the toggle state to whichever button listener
 * fires. getCustomView inflates the binding. createDialog wires the clicks, draws the first icon,
 * triggers a themed refresh and wraps the view in a MaterialDialog. The ignoreChecked flag is the
 * one piece of state shared by the toggle and both button handlers.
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
import com.rallavex.pawfit.databinding.DialogBluetoothOpenBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes

class BlueToothOpenDialog : BaseSimpleDialogFragment() {

    /**
     * Because this is lateinit, getCustomView must assign it before createDialog, onRefresh or the
     * ignore helpers read it, or they throw UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogBluetoothOpenBinding

    /**
     * Reported to the base class through isBackKeyEnabled, and stays false until setBackKeyEnabled
     * is called.
     */
    private var backKeyEnabled = false

    /**
     * Each tap on the ignore box flips it, and both listeners receive it, so two taps leave it
     * false.
     */
    private var ignoreChecked = false

    private var commitNow = false

    /**
     * Called with ignoreChecked just before dismissal; a null listener is skipped, but the dialog
     * still closes.
     */
    var positiveListener: ((Boolean) -> Unit)? = null

    var negativeListener: ((Boolean) -> Unit)? = null

    companion object {
        const val TAG = "BlueToothOpenDialog"

        @JvmStatic
        fun newInstance(): BlueToothOpenDialog {
            return BlueToothOpenDialog()
        }

        /**
         * Toggles the shared flag and then redraws, so the icon always matches the flag.
         */
        private fun onIgnoreClick(dialog: BlueToothOpenDialog, view: View) {
            dialog.ignoreChecked = !dialog.ignoreChecked
            refreshIgnoreIcon(dialog)
        }

        // Shows the check mark only while "ignore" is selected
        private fun refreshIgnoreIcon(dialog: BlueToothOpenDialog) {
            dialog.binding.cbIgnore.setImageDrawable(
                if (dialog.ignoreChecked) getDrawableRes(R.drawable.ic_ignore_choose)
                else null
            )
        }
    }

    fun showIn(fg: FragmentManager) {
        this.show(fg, TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }

    override fun isCommitNow(): Boolean {
        return commitNow
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        this.backKeyEnabled = enabled
    }

    override fun setCommitNow(commitNow: Boolean) {
        this.commitNow = commitNow
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Colors are read from getDarkUtils on every refresh, so a later refresh picks up the
        // current theme.
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvIgnore.setTextColor(getDarkUtils().getTextSecondaryColor())
        binding.btnNegative.setTextColor(getDarkUtils().getButtonTextColor())
    }

    override fun getLayoutId(): Int = R.layout.dialog_bluetooth_open

    override fun getCustomView(): View {
        binding = DialogBluetoothOpenBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.run {
            btnPositive.onClick {
                this@BlueToothOpenDialog.positiveListener?.invoke(this@BlueToothOpenDialog.ignoreChecked)
                // dismissAllowingStateLoss lets the click close the dialog even after the host has
                // saved its state, instead of throwing.
                dismissAllowingStateLoss()
            }
            btnNegative.onClick {
                this@BlueToothOpenDialog.negativeListener?.invoke(this@BlueToothOpenDialog.ignoreChecked)
                dismissAllowingStateLoss()
            }
            tvIgnore.setText(R.string.tip_ignore_update_now)
            cbIgnore.setOnClickListener {
                onIgnoreClick(this@BlueToothOpenDialog, it)
            }
        }
        // Draws the icon from the current flag before the dialog is first shown.
        refreshIgnoreIcon(this)
        notifyRefresh(true)
        // context!! throws if the fragment is not attached; cancelable(false) and
        // canceledOnTouchOutside(false) stop the dialog from being cancelled that way, and
        // customView's false keeps the view out of a scroll wrapper.
        val dialog = MaterialDialog.Builder(context!!)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
        return dialog
    }
}
