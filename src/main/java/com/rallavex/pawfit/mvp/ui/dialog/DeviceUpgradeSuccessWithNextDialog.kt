/*
 * Shows a notice after a device upgrade finishes, saying the next device or devices will be
 * upgraded, and it can't be cancelled. The pid array is stored in the fragment arguments by
 * newInstance and read lazily when createDialog chooses the message. The positive button passes
 * that same array to the caller's listener, the negative button just calls its own listener, and
 * both then close the dialog. The binding is created in getCustomView, and it must exist before
 * createDialog and onRefresh use it.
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
import com.rallavex.pawfit.databinding.DialogDeviceUpgradeSuccessWithNextBinding
import com.rallavex.pawfit.ext.getDarkUtils

/**
 * 主要用于设备升级成功后，用于指示升级成功后将升级下一个设备
 * 应该在完成升级后才进行展示
 * @property [pidArrays] LongArray 将下一个准备升级的设备pid数组
 * @property [positiveListener] Function1<LongArray, Unit>? 当点击positiveBtn 将会回调 pidArray
 */
class DeviceUpgradeSuccessWithNextDialog : BaseSimpleDialogFragment() {

    companion object {
        private const val TAG = "DeviceUpgradeSuccessWithNextDialog"
        const val ARG_PID_ARRAY = "PidArray"

        @JvmStatic
        fun newInstance(pidArray: LongArray): DeviceUpgradeSuccessWithNextDialog {
            return DeviceUpgradeSuccessWithNextDialog().apply {
                arguments = Bundle().apply {
                    putLongArray(ARG_PID_ARRAY, pidArray)
                }
            }
        }
    }

    /**
     * Read once, on first use. The dialog must be built through newInstance, because a missing
     * array makes the !! throw.
     */
    private val pidArrays: LongArray by lazy {
        arguments?.getLongArray(ARG_PID_ARRAY)!!
    }

    private val layoutId = R.layout.dialog_device_upgrade_success_with_next
    private lateinit var binding: DialogDeviceUpgradeSuccessWithNextBinding
    private var backKeyEnabled = false
    private var positiveListener: ((pidArray: LongArray) -> Unit)? = null
    private var negativeListener: (() -> Unit)? = null

    fun setNegativeListener(listener: () -> Unit) {
        this.negativeListener = listener
    }

    fun setPositiveListener(listener: (pidArray: LongArray) -> Unit) {
        this.positiveListener = listener
    }

    /**
     * The flag starts false here, so this reports false until setBackKeyEnabled(true).
     */
    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        backKeyEnabled = enabled
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun getCustomView(): View {
        binding = DialogDeviceUpgradeSuccessWithNextBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // A single pid picks the single message and a size of 3 picks the multi message. An empty
        // array matches neither branch, so the text from the layout stays.
        if (pidArrays.size == 1) {
            binding.tvContent.setText(R.string.result_device_upgrade_success_with_next_single)
        } else if (pidArrays.size > 1) {
            binding.tvContent.setText(R.string.result_device_upgrade_success_with_next_multi)
        }
        // The listener runs before the dismiss. dismissAllowingStateLoss still closes the dialog
        // if the state was already saved.
        binding.btnPositive.onClick {
            positiveListener?.invoke(pidArrays)
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            negativeListener?.invoke()
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // Neither a back press nor a touch outside closes this dialog, so the two buttons are the
        // only way out.
        return MaterialDialog.Builder(context!!)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.btnNegative.setTextColor(getDarkUtils().getTextSecondaryColor())
    }
}
