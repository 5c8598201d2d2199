/*
 * Shows a firmware upgrade dialog that cannot be cancelled, whose title, icon, text and percentage
 * bar are driven from outside through public dispatch methods. createDialog binds three private
 * callbacks to the inflated views, resets progress to zero and selects the downloading state.
 * dispatchAnimatedProgress, dispatchDownloadingState and quickToProgress reach the views only
 * through those callbacks. lastProgress records the last value shown, so forward-only updates and
 * the final sweep can start from it. Dismissal or view destruction cancels any running sweep and
 * clears the callbacks, after which dispatch calls do nothing.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.FloatRange
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogFotaUpgradeBinding
import com.rallavex.pawfit.ext.addOnEndOrCancelCallback
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class FotaUpgradeDialog : BaseSimpleDialogFragment() {
    companion object {
        const val TAG = "FotaUpgradeDialog"

        @JvmStatic
        fun newInstance(): FotaUpgradeDialog {
            return FotaUpgradeDialog()
        }
    }

    /**
     * Assigned in getCustomView; every other use of binding assumes that call has already
     * happened, or the lateinit access throws.
     */
    private lateinit var binding: DialogFotaUpgradeBinding
    override fun getLayoutId() = R.layout.dialog_fota_upgrade
    override fun getCustomView(): View {
        val binding = DialogFotaUpgradeBinding.inflate(layoutInflater)
        this.binding = binding
        return binding.root
    }

    /**
     * Null until the first setProcess call; createDialog makes it 0.0 by dispatching zero
     * progress, and quickToProgress treats null as a dialog that never showed progress.
     */
    private var lastProgress: Double? = null
    private var animator: Animator? = null
    private var backKeyEnabled: Boolean = false

    @SuppressLint("SetTextI18n")
    private fun setProcess(v: View, @FloatRange(from = 0.0, to = 1.0) progress: Double) {
        binding.hpbProcess.process = progress.toFloat()
        // The percentage is truncated, so 0.456 shows as 45%.
        binding.tvProcess.text = "${(progress * 100).toInt()}%"
        lastProgress = progress
    }

    private fun setProcessWithAnimation(
        v: View,
        @FloatRange(
            from = 0.0,
            to = 1.0
        ) process: Double
    ) {
        // A missing previous value counts as 0.0, so the first update shows any positive value.
        var lastProcess = lastProgress
        if (lastProcess == null) {
            lastProcess = 0.0
        }
        // only move the progress forward
        if (process - lastProcess > 0.0) {
            setProcess(v, process)
        }
    }

    /**
     * These three callbacks are set in createDialog and nulled in cancelAndClear; while they are
     * null, the dispatch methods do nothing.
     */
    private var progressCallback: ((progress: Double) -> Unit)? = null
    private var animatedProgressCallback: ((process: Double) -> Unit)? = null
    private var downloadingCallback: ((isDownloading: Boolean) -> Unit)? = null

    /**
     * Cancelling first stops the sweep from feeding further frames; this runs from both
     * onDestroyView and onDismiss, and a second run finds everything already null.
     */
    private fun cancelAndClear() {
        animator?.cancel()
        animator = null
        downloadingCallback = null
        progressCallback = null
        animatedProgressCallback = null
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun onDestroyView() {
        cancelAndClear()
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        cancelAndClear()
        super.onDismiss(dialog)
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        this.progressCallback = { d -> setProcess(view, d) }
        this.animatedProgressCallback = { d -> setProcessWithAnimation(view, d) }
        this.downloadingCallback = { isDownloading ->
            binding.apply {
                tvTitle.setText(if (isDownloading) R.string.title_downloading_update else R.string.title_installing_update)
                ivUpgradeIcon.setImageResource(if (isDownloading) R.drawable.ic_upgrade_download else R.drawable.ic_upgrade_install)
                tvContent.text =
                    getString2(if (isDownloading) R.string.content_downloading_update else R.string.content_installing_update)
            }
        }
        // Resets the bar to 0% and sets lastProgress, then shows the downloading texts and icon;
        // both need the callbacks assigned just above.
        dispatchProgress(0.0)
        dispatchDownloadingState(true)
        val broadcastManager by lazy {
            LocalBroadcastManager.getInstance(
                context!!
            )
        }
        binding.llMock.isVisible = false
        notifyRefresh(true)
        // Neither back press nor an outside touch cancels the dialog; back handling is left to
        // isBackKeyEnabled.
        return MaterialDialog.Builder(context!!)
            .cancelable(false).canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }

    private val deviceUpdateStatus: DeviceUpdateStatus?
        get() = App.instance
            .trackDataRepository.getUpdateStatus(AppUser.getInstance())

    fun quickToProgress(
        @FloatRange(
            from = 0.0,
            to = 1.0
        ) process: Double, callback: (() -> Unit)? = null
    ) {
        // With no progress ever shown, the dialog is dismissed at once and callback still runs,
        // without any animation.
        val last = lastProgress
        if (last == null) {
            dismissAllowingStateLoss()
            callback?.invoke()
            return
        }
        val start = last.coerceAtMost(1.0).coerceAtLeast(0.0)
        // The duration is 500 ms per full range: from 0.4 to 1.0 it is 300 ms, and a target below
        // the start gives 0 ms.
        val duration = ((process - start) * 500).toLong().coerceAtLeast(0)
        val animator = ValueAnimator.ofFloat(start.toFloat(), process.toFloat())
            .apply {
                interpolator = LinearInterpolator()
                this.duration = duration
                // Each frame goes through dispatchProgress, not the forward-only path, so
                // lastProgress follows the sweep even if it moves backward.
                addUpdateListener { dispatchProgress((it.animatedValue as Float).toDouble()) }
                addOnEndOrCancelCallback {
                    callback?.invoke()
                }
            }
        // Kept so that cancelAndClear can cancel it if the dialog goes away mid-sweep.
        this.animator = animator
        animator.start()
    }

    fun dispatchAnimatedProgress(@FloatRange(from = 0.0, to = 1.0) process: Double) {
        animatedProgressCallback?.invoke(process)
    }

    private fun dispatchProgress(@FloatRange(from = 0.0, to = 1.0) progress: Double) {
        progressCallback?.invoke(progress)
    }

    fun dispatchDownloadingState(isDownloading: Boolean) {
        downloadingCallback?.invoke(isDownloading)
    }

    fun showIn(fg: FragmentManager) {
        super.show(fg, "FotaUpgradeDialog")
    }

    override fun isBackKeyEnabled(): Boolean {
        // Returns false until setBackKeyEnabled(true) is called.
        return backKeyEnabled
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        this.backKeyEnabled = enabled
    }
}
