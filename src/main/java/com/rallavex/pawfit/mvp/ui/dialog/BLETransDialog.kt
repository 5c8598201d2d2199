/*
 * Shows a non-cancelable dialog with a message, a progress bar and two counters for a transfer on
 * a 0 to 100 scale. Callers push values through setProgressFraction or updateProgress. Before the
 * fragment is added, the value is only stored in progress. Once it is added, the value goes to the
 * onProgressChanged lambda that createDialog installs, which updates the bar and both labels.
 * createDialog first renders whatever progress holds at that moment, and onRefresh applies colours
 * from getDarkUtils.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingDialogFragment
import com.rallavex.pawfit.databinding.DialogBleTransBinding
import com.rallavex.pawfit.ext.getDarkUtils

class BLETransDialog : BaseViewBindingDialogFragment<DialogBleTransBinding>() {
    /**
     * Read from arguments once, on first access; a missing key gives an empty message.
     */
    private val content: String by lazy { arguments?.getString(ContentKey) ?: "" }

    /**
     * Holds the last shown or pending value, and createDialog reads it for the first render.
     */
    var progress = 0

    /**
     * Null until createDialog installs it, so updates that arrive earlier only reach the progress
     * field.
     */
    private var onProgressChanged:((Int)->Unit)? = null

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        getBinding().clRoot.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_white_round, R.drawable.bg_black_round_dp_7_5))
        getBinding().tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        getBinding().tvProgressPercent.setTextColor(getDarkUtils().getTextPrimaryColor())
        getBinding().tvProgress.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    companion object {
        const val TAG: String = "BLETransDialog"
        private const val ContentKey = "Content"

        @JvmStatic
        fun create(content:String):BLETransDialog {
            return BLETransDialog().apply {
                arguments = Bundle().apply {
                    putString(ContentKey, content)
                }
            }
        }
    }

    fun showDialog(fg: FragmentManager) {
        this.show(fg, TAG)
        this.progress = 0
        // Transparent window background
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    /**
     * For example, 42.6 becomes 43.1 and then 43, and 42.4 becomes 42.9 and then 42; the result
     * feeds the same 0 to 100 counters.
     */
    fun setProgressFraction(progress:Double) {
        // Round to the nearest whole value
        updateProgress((progress + 0.5).toInt())
    }

    fun updateProgress(progress:Int) {
        // isAdded picks the route: after adding, the lambda redraws the views; before it, the
        // value waits in progress for createDialog.
        if (isAdded) {
            onProgressChanged?.invoke(progress)
        } else {
            this.progress = progress
        }
    }

    private var cancelable = false
    override fun isBackKeyEnabled(): Boolean {
        return cancelable
    }

    override fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        cancelable = backKeyEnabled
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        getBinding().tvContent.text = content
        getBinding().progressBar.progress = progress
        // Both labels show the same integer, so 37 renders as "37/100" and "37%".
        getBinding().tvProgress.text = "$progress/100"
        getBinding().tvProgressPercent.text = "$progress%"
        onProgressChanged = { newProgress ->
            this@BLETransDialog.progress = newProgress

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The animated setProgress overload exists only from API 24 (N); older versions
                // set the value directly.
                getBinding().progressBar.setProgress(newProgress, true)
            } else {
                getBinding().progressBar.progress = newProgress
            }
            getBinding().tvProgress.text = "$newProgress/100"
            getBinding().tvProgressPercent.text = "${progress}%"
        }
        notifyRefresh(true)
        // The MaterialDialog is built non-cancelable and ignores outside touches, and its window
        // background is cleared to transparent here as well as in showDialog.
        return MaterialDialog.Builder(requireContext())
            .customView(view, false)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .build()
            .apply { window?.setBackgroundDrawable(ColorDrawable(0)) }
    }
}
