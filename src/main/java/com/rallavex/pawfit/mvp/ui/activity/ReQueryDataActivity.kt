/*
 * Shows a screen that lets the user retry loading the current user or leave the app. Tapping retry
 * shows a loading dialog and asks GetUserViewModel to query the user. The tagged results come back
 * through the observers set up in initViewModel, which hide the dialog and then either open the
 * main screen, open login, return RESULT_SESSION_OUT to the caller, or show a toast. Theme colors
 * are applied through onPostUpdate, first from dispatchUpdate(true) at the end of initContent.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityReQueryDataBinding
import com.rallavex.pawfit.ext.createAdIntent
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import com.rallavex.pawfit.mvp.ui.holder.DoubleClickExitHolder
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.base.ext.onClick
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * re-query the current user data, retry or cancel
 */
class ReQueryDataActivity: BaseSimpleActivity() {
    /**
     * onPostUpdate and initContent both read this, so they depend on createView having assigned it
     * first.
     */
    private lateinit var binding: ActivityReQueryDataBinding

    override fun getLayoutResId(): Int = R.layout.activity_re_query_data

    private val userViewModel: GetUserViewModel by viewModel()
    private val loadingDialog by lazy { LoadingDialogHolder(this) }
    private val doubleClickExitHolder by lazy { DoubleClickExitHolder(this) }

    companion object {

        /**
         * when the session is out, activity return this result
         */
        const val RESULT_SESSION_OUT: Int = 899

        /**
         * get activity intent by params
         *
         * @param context
         *
         * @return activity intent
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ReQueryDataActivity::class.java)
        }
    }

    private fun initViewModel() {
        // Only the two tags below are handled; any other success tag is ignored.
        userViewModel.tagSuccess.observe(this) {
            val tag = it.tag
            when (tag) {
                "QueryUserSuccess" -> {
                    loadingDialog.hideLoadingDialog()
                    // launchWhenCreated holds the navigation until the lifecycle is at least
                    // CREATED. finish() after startActivity takes this screen off the back stack.
                    lifecycleScope.launchWhenCreated {
                        startActivity(
                            BaseMainActivity.createIntent(this@ReQueryDataActivity).createAdIntent(this@ReQueryDataActivity)
                        )
                        finish()
                    }
                }
                "QueryUserNone" -> {
                    loadingDialog.hideLoadingDialog()
                    lifecycleScope.launchWhenCreated {
                        startActivity(BaseLoginKtActivity.createLoginIntent(this@ReQueryDataActivity))
                        finish()
                    }
                }
            }
        }
        userViewModel.tagError.observe(this) {
            val tag = it.tag
            val throwable = it.throwable
            when (tag) {
                "QueryUserOutSession" -> {
                    loadingDialog.hideLoadingDialog()
                    // The result is set before finish() so the caller receives RESULT_SESSION_OUT,
                    // with no data intent.
                    setResult(RESULT_SESSION_OUT)
                    finish()
                }
                "QueryUserFail" ->{
                    loadingDialog.hideLoadingDialog()
                    showToast(it.throwable.getErrorMessage())
                }
                else -> {
                    // This branch does the same as "QueryUserFail": it hides the dialog and shows
                    // a toast built from the reported throwable.
                    loadingDialog.hideLoadingDialog()
                    showToast(throwable.getErrorMessage())
                }
            }
        }
    }

    override fun createView(): View {
        binding = ActivityReQueryDataBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // isInit is true only on the call from initContent, which already applied the status bar
        // font. Later updates reapply it, and every call recolors the views.
        if (!isInit){
            darkUtils.applyStatusBarDarkFont(this)
        }
        binding.llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        darkUtils.applyStatusBarDarkFont(this)
        initViewModel()

        binding.tvRetry.onClick {
            loadingDialog.showLoadingDialog(getStringValue(R.string.msg_requesting))
            // Each tap starts a new query with 3 and a fresh HttpTimeOut.
            userViewModel.startQueryCurrentUser(3, HttpTimeOut())
        }
        binding.tvCancel.onClick {
            // Cancel exits the whole app instead of finishing only this screen.
            app.exitApp()
        }
        dispatchUpdate(true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A null result means the holder did not handle the key, so the default key handling runs.
        val result = doubleClickExitHolder.handleOnKeyDown(keyCode, event)
        return result ?: super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        // The loading dialog is destroyed before the base class recycles the activity.
        loadingDialog.destroy()
        super.onRecycle()
    }

}
