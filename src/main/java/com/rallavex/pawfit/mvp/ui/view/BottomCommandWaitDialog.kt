/*
 * Shows a full-window bottom sheet telling the user to wait a number of minutes before a command
 * runs. create always writes the given minute into the arguments, and the lazy minute property
 * reads it back as null when it is negative. In that case onBindingCreated dismisses the sheet at
 * once. Otherwise it sets the wait icon and formatted text, wires the OK button and calls
 * refresh(true), and onRefresh applies the background and text colour through darkUtils.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogLongBatteryCommandBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2

/**
 * 长续航模式下命令等待的提示弹窗
 */
@StabilityInferred(parameters = 0)
class BottomCommandWaitDialog : BaseViewBindingBottomSheetDialogFragment<DialogLongBatteryCommandBinding>() {
    companion object {
        private const val ARG_MINUTE = "Minute"

        @JvmStatic
        fun create(minute : Long): BottomCommandWaitDialog {
            val fragment = BottomCommandWaitDialog()
            val args = Bundle().apply {
                // The value is stored even when it is negative; only the reader treats it as
                // invalid.
                putLong(ARG_MINUTE, minute)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private val minute: Long? by lazy {
        // The -1 default applies only when the key is absent, and create always supplies it, so a
        // negative argument such as create(-3) is what yields null here.
        arguments?.getLong(ARG_MINUTE, -1L)?.takeIf { it >= 0L }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundResource(darkUtils.pickRes(
            R.drawable.shape_bottom_dialog_white_dp25,
            R.drawable.shape_bottom_dialog_black_dp25
        ))
        binding.tvCommandText.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun onBindingCreated(view: View) {
        super.onBindingCreated(view)
        // Returning here skips the text, the click handler and refresh(true), so a negative minute
        // never shows any content.
        if(minute == null) {
            dismissAllowingStateLoss()
            return
        }

        binding.ivCommandIcon.setImageResource(R.drawable.ic_command_wait)
        // minute is non-null past the check, so toString gives the digits: 10 becomes "10", not
        // "null".
        binding.tvCommandText.text = String.format(getString2(R.string.tip_command_wait_in_x_minutes),minute.toString())
        binding.tvChoiceOk.onClick {
            try {
                // 关闭弹窗
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                // 忽略异常
            }
        }
        refresh(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            val params = FrameLayout.LayoutParams.MATCH_PARENT
            // Both window dimensions are set to match the parent.
            it.setLayout(params, params)
        }
        return dialog
    }

    fun showDialog(manager: FragmentManager) {
        // The millisecond suffix gives each show call a distinct tag unless two calls fall in the
        // same millisecond.
        val tag = "BottomCommandWaitDialog" + System.currentTimeMillis()
        show(manager, tag)
    }
}
