/*
 * Shows a dialog telling the user how much power an upgrade requires, with one button that closes
 * it. newInstance stores the power value in the fragment arguments, the lazy power property reads
 * it back, and createDialog formats it into the message text. getCustomView inflates the binding
 * that createDialog and onRefresh both read, so it has to run before either of them. onRefresh
 * tints the icon, background and text with the current darkUtils colors.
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
import com.rallavex.pawfit.databinding.DialogPowerlessBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2

class PowerlessDialog : BaseSimpleDialogFragment() {


    companion object {
        const val TAG = "PowerlessDialog"
        const val ARG_POWER = "Power"

        /**
         * Keeping the value in arguments lets it survive the fragment being recreated, which a
         * plain constructor field would not.
         */
        @JvmStatic
        fun newInstance(power : Int) =
            PowerlessDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_POWER, power)
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.dialog_powerless

    // Falls back to 50 when the dialog was created without arguments
    private val power : Int by lazy {
        // If arguments exist but lack the key, getInt returns 0 rather than 50.
        arguments?.getInt(ARG_POWER) ?: 50
    }

    /**
     * Reading this before getCustomView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogPowerlessBinding

    override fun getCustomView(): View {
        binding = DialogPowerlessBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnPositive.onClick {
            dismissAllowingStateLoss()
        }
        // For example, a power of 30 goes into the resource's placeholder as the string "30".
        binding.tvContent.text = String.format(getString2(R.string.content_upgrade_require_power), power.toString())
        notifyRefresh(true)
        // The builder is told not to cancel on back or outside taps, leaving btnPositive as the
        // only shown way to close it; context!! throws if the fragment is detached.
        return MaterialDialog.Builder(context!!)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        darkUtils.tintImage(binding.ivLowPower, darkColor = darkUtils.getImageTint())
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }
}
