/*
 * Shows a bottom sheet that fills the window and asks the user to agree to send authorization to a
 * business whose name arrives through the fragment arguments. Tapping agree runs confirmCallback
 * and then closes the sheet, while tapping not-now only closes it. onBindingCreated fills in the
 * text and wires the clicks, then calls refresh(true) so that onRefresh applies the theme colors.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogBottomAgreeSendAuthBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2

class BottomSheetAgreeSendAuthDialog : BaseViewBindingBottomSheetDialogFragment<DialogBottomAgreeSendAuthBinding>() {
    companion object {

        @JvmStatic
        fun findDialog(fg: FragmentManager): BottomSheetAgreeSendAuthDialog? {
            val fragment = fg.findFragmentByTag(TAG)
            if (fragment != null && fragment is BottomSheetAgreeSendAuthDialog) {
                return fragment
            } else {
                return null
            }
        }

        private const val BUSINESS_NAME_KEY = "business_name"

        @JvmStatic
        fun newInstance(businessName: String): BottomSheetAgreeSendAuthDialog {
            return BottomSheetAgreeSendAuthDialog().apply {
                arguments = Bundle().apply {
                    putString(BUSINESS_NAME_KEY, businessName)
                }
            }
        }

        const val TAG = "BottomSheetAgreeSendAuthDialog"
    }

    private val businessName by lazy {
        // Falls back to an empty string when the arguments or the key are missing, so the tip is
        // then formatted with an empty name.
        arguments?.getString(BUSINESS_NAME_KEY) ?: ""
    }

    /**
     * A plain field that is not kept in arguments, and the not-now button never calls it.
     */
    var confirmCallback: (() -> Unit)? = null

    fun showIn(fm : FragmentManager){
        show(fm, TAG)
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // pickRes chooses the white or the black rounded header drawable to match the current
        // theme.
        binding.clHeader.setBackgroundResource(getDarkUtils().pickRes(R.drawable.shape_bottom_dialog_white_dp25, R.drawable.shape_bottom_dialog_black_dp25))
        binding.tvTip.setTextColor(getDarkUtils().getTextPrimaryColor())

        binding.tvNotNow.setTextColor(getDarkUtils().getButtonTextColor())
    }

    override fun onBindingCreated(view: View) {
        binding.tvTip.text = String.format(getString2(R.string.tip_agree_send_auth), businessName)

        binding.tvAgree.onClick {
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
        }

        binding.tvNotNow.onClick {
            dismissAllowingStateLoss()
        }

        refresh(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Stretches the dialog window to MATCH_PARENT in both dimensions after the base class
            // builds it.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

}
