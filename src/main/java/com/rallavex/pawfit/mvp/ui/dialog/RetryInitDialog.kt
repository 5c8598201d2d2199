/*
 * Shows a retry prompt for one pet, whose id comes from fragment arguments set by newInstance.
 * getCustomView must assign binding before createDialog or onRefresh use it. createDialog then
 * wires the buttons, puts the pet's name into the message and applies theme colors before it
 * builds the MaterialDialog.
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
import com.rallavex.pawfit.databinding.DialogRetryInitBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.source.user.AppUser

/**
 * 提供重试选项的dialog
 * */
class RetryInitDialog : BaseSimpleDialogFragment() {
    companion object{
        private const val TAG = "RetryInitDialog"

        private const val ARG_PID = "Pid"

        @JvmStatic
        fun newInstance(pid: Long) = RetryInitDialog().also {
            it.arguments = Bundle().apply {
                putLong(ARG_PID, pid)
            }
        }
    }

    /**
     * Read on first use. It needs arguments from newInstance, or the !! throws.
     */
    private val pid by lazy {
        arguments!!.getLong(ARG_PID)
    }

    /**
     * Looked up once from the current user. createDialog reads its name.
     */
    private val pet by lazy {
        AppUser.getCurrentUser().getPetsById(pid)
    }

    /**
     * While null, the positive button only dismisses.
     */
    private var retryListener: (() -> Unit)? = null

    private lateinit var binding: DialogRetryInitBinding

    override fun getLayoutId(): Int = R.layout.dialog_retry_init

    override fun getCustomView(): View {
        binding = DialogRetryInitBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // dismissAllowingStateLoss avoids an exception if this runs after the host's state is
        // saved.
        binding.btnNegative.onClick { dismissAllowingStateLoss() }

        binding.btnPositive.onClick {
            // The listener runs before the dialog is dismissed.
            retryListener?.invoke()
            dismissAllowingStateLoss()
        }

        binding.tvContent.text = String.format(getString2(R.string.content_retry_binding_main), pet.name)
        notifyRefresh(true)
        // Back press and outside taps cannot cancel it, so only the two buttons close it.
        return MaterialDialog.Builder(context!!)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(view, false)
                .build()
    }

    /**
     * Starts false. isBackKeyEnabled returns it.
     */
    private var backKeyEnabled = false
    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        backKeyEnabled = enabled
    }

    /**
     * Applies the darkUtils colors. createDialog calls it with true.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.btnNegative.setTextColor(darkUtils.getTextSecondaryColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    fun setRetryListener(listener: () -> Unit) {
        this.retryListener = listener
    }

    /**
     * Every call uses the fixed TAG as the fragment tag.
     */
    fun show(fg: FragmentManager) {
        show(fg, TAG)
    }
}
