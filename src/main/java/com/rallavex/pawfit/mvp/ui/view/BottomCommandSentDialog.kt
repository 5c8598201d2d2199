/*
 * Shows a full-window bottom sheet saying a command was sent, with text chosen from an optional
 * minute count. create stores the count in the arguments only when it is non-null, and the lazy
 * minute property reads it back, turning a missing or negative value into null. onBindingCreated
 * picks the message, wires the close icon and calls refresh(true), while onRefresh colours the
 * root, texts and icon through darkUtils. showDialog adds the fragment under a time-stamped tag.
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
import com.rallavex.pawfit.databinding.DialogLongBatteryCommandSentBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setTint

/**
 * 长续航模式下命令已发送的提示弹窗
 */
@StabilityInferred(parameters = 0)
class BottomCommandSentDialog : BaseViewBindingBottomSheetDialogFragment<DialogLongBatteryCommandSentBinding>() {
    companion object {
        private const val ARG_MINUTE = "Minute"

        @JvmStatic
        fun create(minute: Long?): BottomCommandSentDialog {
            val fragment = BottomCommandSentDialog()
            val args = Bundle()
            // When the key is left out, the reader falls back to -1 and turns it into null, so
            // passing null and passing a negative number end the same way.
            if (minute != null) {
                args.putLong(ARG_MINUTE, minute)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private val minute: Long? by lazy {
        // Example: with no key the default -1 is rejected by takeIf and gives null, 0 is kept as
        // 0, and 5 stays 5.
        arguments?.getLong(ARG_MINUTE, -1L)?.takeIf { it >= 0L }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundResource(darkUtils.pickRes(
            R.drawable.shape_bottom_dialog_white_dp25,
            R.drawable.shape_bottom_dialog_black_dp25
        ))
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        binding.ivClose.setTint(darkUtils.getArrowColor())
    }

    override fun onBindingCreated(view: View) {
        super.onBindingCreated(view)
        // Null selects the message without a number, and any value from 0 upward selects one of
        // the two formatted messages.
        if(minute == null){
            binding.tvContent.text = getString2(R.string.tip_command_exec_when_active)
        }else{
            // The elvis fallback exists only because a lazily delegated property cannot be
            // smart-cast; minute is non-null on this branch.
            val time = minute?:1L
            // Values 0 and 1 use tip_command_exec_in_x_minutes, and anything above 1 uses
            // tip_command_exec_in_x_minute; both are filled with the number as text, so 3 becomes
            // "3".
            if(time <= 1L){
                binding.tvContent.text = String.format(getString2(R.string.tip_command_exec_in_x_minutes),time.toString())
            }else{
                binding.tvContent.text = String.format(getString2(R.string.tip_command_exec_in_x_minute),time.toString())
            }
        }

        binding.ivClose.onClick {
            try {
                // dismissAllowingStateLoss still dismisses after the fragment state has been saved
                // instead of throwing, and any other exception is ignored.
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
            // Stretches the dialog window to match the parent in both width and height.
            it.setLayout(params, params)
        }
        return dialog
    }

    fun showDialog(manager: FragmentManager) {
        // Appending the current milliseconds gives each call its own tag, unless two calls land in
        // the same millisecond.
        val tag = "BottomCommandSentDialog" + System.currentTimeMillis()
        show(manager, tag)
    }
}
