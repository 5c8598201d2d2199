/*
 * Entry screen for feedback. Its three option rows (app, tracker, others) each open
 * FeedbackActivity with the matching FeedbackType, and it can also upload a debug log. The tracker
 * row is visible only when the current user record has a pet with a tracker. An upload shows a
 * loading dialog and calls debugLogViewModel.upload(). Observers registered in initContent then
 * hide the dialog and toast either success or the error message. onPostUpdate reapplies the
 * dark-theme colours to the toolbar, background, heading and option rows.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityFeedbackTypeBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.FeedbackType
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.DebugLogViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.jvm.JvmStatic

class FeedbackTypeActivity :
    BaseViewBindingActivity<ActivityFeedbackTypeBinding>() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, FeedbackTypeActivity::class.java)
        }
    }

    /**
     * Resolved through Koin's viewModel delegate, so it follows the ViewModel lifetime rather than
     * this activity instance.
     */
    private val debugLogViewModel: DebugLogViewModel by viewModel()

    /**
     * One holder is shared by the click handler and both result handlers, so the dialog that is
     * shown is the one that gets hidden.
     */
    private val loadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }


    private fun initView() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            onNavigationClick(it)
        }

        // The options start FeedbackActivity without finishing this screen, so returning from it
        // lands back here.
        binding.ppivTypeApp.onClick {
            startActivity(FeedbackActivity.createIntent(this, FeedbackType.app()))
        }
        // Tracker feedback is only offered when at least one pet has a tracker
        if (AppUser.getUserRecord()?.allPets?.any { it.hasTracker() } == true) {
            binding.ppivTypeTracker.setVisibility(View.VISIBLE)
            binding.ppivTypeTracker.onClick {
                startActivity(FeedbackActivity.createIntent(this, FeedbackType.tracker()))
            }
        } else {
            // Also reached when the user record or its pet list is null, because null == true is
            // false.
            binding.ppivTypeTracker.setVisibility(View.GONE)
        }
        binding.ppivTypeOthers.onClick {
            startActivity(FeedbackActivity.createIntent(this, FeedbackType.others()))
        }

        binding.tvUploadLog.onClick {
            // Shown before the upload starts; it stays up until the tagSuccess or tagError
            // observer hides it.
            loadingDialogHolder.showLoadingDialog()
            debugLogViewModel.upload()
        }


    }

    private fun onNavigationClick(it: View) {
        finish()
    }

    /**
     * Both observers are bound to this activity's lifecycle and are registered once, from
     * initContent.
     */
    private fun observeViewModel() {
        debugLogViewModel.tagSuccess.observe(this) { tag ->
            onUploadSuccess(tag)
        }

        debugLogViewModel.tagError.observe(this) { tag ->
            onUploadFailure(tag)
        }
    }

    private fun onUploadSuccess(tag: TagSuccess) {
        showToastRes(R.string.success_upload_log)
        loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * The dialog is hidden before the toast, so the error message appears after the loading dialog
     * is gone.
     */
    private fun onUploadFailure(tag: TagThrowable) {
        tag.tag
        val error = tag.throwable
        loadingDialogHolder.hideLoadingDialog()
        showToast(error.getErrorMessage())
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvTitleTripStyle.setTextColor(getDarkUtils().getTextPrimaryColor())

        // Every option row gets the theme pass, even the tracker row when it is GONE, so it is
        // styled correctly whenever it is shown.
        binding.ppivTypeApp.applyTheme(isInit)
        binding.ppivTypeTracker.applyTheme(isInit)
        binding.ppivTypeOthers.applyTheme(isInit)
    }

    /**
     * The order matters: views are wired first, then the observers, and dispatchUpdate(true) comes
     * last so the first theme pass sees bound views.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        observeViewModel()
        dispatchUpdate(true)
    }
}
