/*
 * Shows a modal notice with a single positive button that runs an optional callback and then
 * closes the dialog. Callers create it with newInstance, register the callback with
 * setOnConfirmListener and show it with showDialog. The view is inflated in getCustomView, the
 * button is wired in createDialog, and onRefresh recolors the views from darkUtils.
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
import com.rallavex.pawfit.databinding.FragmentAppDialogBinding
import com.rallavex.pawfit.ext.darkUtils

/**
 * 注册成功的提示界面
 */
@Deprecated("")
class RegisterSuccessDialogFragment : BaseSimpleDialogFragment() {

    /**
     * Assigned only in getCustomView, so onRefresh and createDialog depend on it having run first;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentAppDialogBinding
    private val layoutId = R.layout.fragment_app_dialog
    private var listener: (() -> Unit)? = null

    companion object {
        const val TAG = "RegisterSuccessDialogFragment"

        @JvmStatic
        fun newInstance(): RegisterSuccessDialogFragment {
            return RegisterSuccessDialogFragment()
        }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun showDialog(fm:FragmentManager){
        show(fm, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getCustomView(): View {
        binding = FragmentAppDialogBinding.inflate(layoutInflater)
        return binding.root
    }

    override val defaultWidth: Float? get() {
        return 281f
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // The listener runs before dismissal, and dismissAllowingStateLoss still closes the dialog
        // if the host state has already been saved.
        binding.btnPositive.onClick {
            listener?.invoke()
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // With both cancel options off, the back key and outside taps leave the dialog open, so
        // the positive button is the only way out.
        return MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }
}
