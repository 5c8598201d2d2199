/*
 * A bottom sheet fragment that shows a bind-pet tip with an agree button and fills the screen.
 * Callers create it with newInstance, set agreeListener, then call showIn, which adds it under TAG
 * so that findFragment can later locate the same instance. onBindingCreated wires the button and
 * requests an initial refresh, and onRefresh paints the header and tip text for light or dark
 * mode.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogBottomTipBindPetBinding
import com.rallavex.pawfit.ext.darkUtils

class BottomSheetAgreeBindPetDialog :
    BaseViewBindingBottomSheetDialogFragment<DialogBottomTipBindPetBinding>() {

    /**
     * 点击了同意回调
     */
    var agreeListener: (() -> Unit)? = null

    companion object {

        const val TAG = "BottomSheetAgreeBindPetDialog"

        @JvmStatic
        fun findFragment(fg: FragmentManager): BottomSheetAgreeBindPetDialog? {
            // The safe cast gives null both when nothing is registered under TAG and when that tag
            // holds a fragment of another type.
            return fg.findFragmentByTag(TAG) as? BottomSheetAgreeBindPetDialog
        }

        @JvmStatic
        fun newInstance(): BottomSheetAgreeBindPetDialog =
            BottomSheetAgreeBindPetDialog()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clHeader.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.shape_bottom_dialog_white_dp25,
                R.drawable.shape_bottom_dialog_black_dp25,
            )
        )
        binding.tvTip.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun onBindingCreated(view: View) {
        binding.tvAgree.onClick {
            agreeListener?.invoke()
            // The listener runs before dismissal. The state-loss variant lets dismissal go ahead
            // even after the host has saved its state.
            dismissAllowingStateLoss()
        }
        refresh(true)
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sheetDialog = super.onCreateDialog(savedInstanceState)
        // Stretches the dialog window to the full width and height of the screen.
        sheetDialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        return sheetDialog
    }

    fun showIn(fm: FragmentManager) {
        // Uses TAG so that findFragment finds this instance.
        show(fm, TAG)
    }

}
