package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseDialogFragment
import com.rallavex.pawfit.ext.getString2

/**
 * Shown while a sign-in with a social account (Wechat, Facebook...) waits for its result; the
 * login screen dismisses it when the result arrives.
 */
class SocialLoginDialog : BaseDialogFragment() {

    companion object {
        private const val ARG_LOGIN_TYPE = "LoginType"
        const val TAG = "SocialLoginDialog"

        @JvmStatic
        fun newInstance(type: String): SocialLoginDialog {
            return SocialLoginDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_LOGIN_TYPE, type)
                }
            }
        }
    }

    /**
     * The social account the sign-in runs with, as given to newInstance.
     */
    fun loginType(): String = arguments?.getString(ARG_LOGIN_TYPE) ?: ""

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return ProgressDialog(requireContext()).apply {
            setMessage(getString2(R.string.msg_requesting))
            isIndeterminate = true
            setCanceledOnTouchOutside(false)
        }
    }
}
