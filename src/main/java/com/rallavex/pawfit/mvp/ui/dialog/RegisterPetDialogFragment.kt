/*
 * Shows a two-button confirmation dialog about registering a pet. A caller gets an instance from
 * newInstance, may set a confirm callback, and shows it with showDialog. The positive button runs
 * that callback and then dismisses, while the negative button only dismisses. getCustomView must
 * set binding before createDialog and onRefresh read it. onRefresh recolors the background, title
 * and negative button from darkUtils.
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
import com.rallavex.pawfit.databinding.FragmentRegisterPetDialogBinding
import com.rallavex.pawfit.ext.darkUtils

@Deprecated("")
class RegisterPetDialogFragment : BaseSimpleDialogFragment() {

    companion object {
        const val TAG = "RegisterPetDialogFragment"

        @JvmStatic
        fun newInstance() =
            RegisterPetDialogFragment()
    }

    /**
     * Held only in memory, not in arguments, so it has to be set on each instance before the
     * positive button is tapped; when it is null, the tap just dismisses.
     */
    private var onConfirmListener : (() -> Unit)? = null

    fun setOnConfirmListener(listener : () -> Unit) {
        this.onConfirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_register_pet_dialog

    private lateinit var binding: FragmentRegisterPetDialogBinding

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.btnNegative.setTextColor(darkUtils.getButtonTextColor())
    }

    override fun getCustomView(): View {
        binding = FragmentRegisterPetDialogBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnPositive.onClick {
            onConfirmListener?.invoke()
            // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
            // throws once the host has saved its state.
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        return MaterialDialog.Builder(context!!)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .customView(view, false)
            .build()
    }

    /**
     * Fixed width handed to the base class; RegisterSuccessDialog returns null here instead.
     */
    override val defaultWidth: Float? get() {
        return 281f
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }
}
