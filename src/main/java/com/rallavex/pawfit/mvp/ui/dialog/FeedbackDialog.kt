/*
 * Asks the user for feedback and offers three choices: a feedback target, a feedback action and
 * not now. Each choice calls its optional listener and then closes the dialog. The caller sets
 * these listeners directly on the public properties. A back press or a touch outside can't cancel
 * the dialog, so one of the three must be tapped. onRefresh applies the dark-mode colors to the
 * text and the divider lines.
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
import com.rallavex.pawfit.databinding.DialogFeedBackBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2

class FeedbackDialog : BaseSimpleDialogFragment() {

    companion object {
        const val TAG = "FeedbackDialog"

        @JvmStatic
        fun newInstance(): FeedbackDialog {
            return FeedbackDialog()
        }
    }

    private val layoutId = R.layout.dialog_feed_back
    /**
     * This is public and lateinit, and it is set only in getCustomView, so reading it before then
     * throws.
     */
    lateinit var binding: DialogFeedBackBinding
    /**
     * Any of the three listeners may stay null, and the tap then only closes the dialog.
     */
    var feedbackToListener: (() -> Unit)? = null
    var feedbackListener: (() -> Unit)? = null
    var notNowListener: (() -> Unit)? = null

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getCustomView(): View? {
        binding = DialogFeedBackBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // This label's text is set in code, not taken from the layout.
        binding.tvFeedbackTo.text = getString2(R.string.feedback_to)
        binding.tvFeedbackTo.onClick {
            feedbackToListener?.invoke()
            dismissAllowingStateLoss()
        }
        binding.tvFeedbackToFeedback.onClick {
            feedbackListener?.invoke()
            dismissAllowingStateLoss()
        }
        binding.tvNotNow.onClick {
            notNowListener?.invoke()
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        return MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }

    /**
     * Every color is read from getDarkUtils at call time, so calling this again repaints the open
     * dialog with whatever colors it returns at that moment.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvFeedbackTo.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvFeedbackToFeedback.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvNotNow.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.lineFeedbackTo.setBackgroundColor(getDarkUtils().getDecLineColor())
        binding.vDecLine1.setBackgroundColor(getDarkUtils().getDecLineColor())
        binding.vDecLine2.setBackgroundColor(getDarkUtils().getDecLineColor())
    }
}
