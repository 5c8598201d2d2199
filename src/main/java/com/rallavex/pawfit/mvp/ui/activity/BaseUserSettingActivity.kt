/*
 * Builds the user settings screen. It inflates its binding, connects each settings row to another
 * activity and runs a logout flow through a bottom-sheet confirmation. initContent sets up the
 * toolbar, the click handlers and the logout observer, then dispatches an initial update that
 * applies the dark-mode colors. Choosing the first dialog item shows a loading dialog and asks
 * LogoutViewModel to log out. When its event arrives, the loading dialog is hidden and the app
 * logs out. The dark-mode row's label is re-read on each resume, so a mode picked on another
 * screen shows on return.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityUserSettingBinding
import com.rallavex.pawfit.value.ConstValue
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.view.DarkUtils
import com.rallavex.pawfit.mvp.viewmodel.LogoutViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseUserSettingActivity: BaseSimpleActivity(), UiPointor {

    companion object {
        @JvmStatic
        fun createIntent(context: Context) : Intent {
            // The intent names UserSettingActivity explicitly, because this class is abstract and
            // cannot be started itself.
            val intent = Intent(context, UserSettingActivity::class.java)
            return intent
        }
    }

    @LayoutRes
    private val layoutRes = R.layout.activity_user_setting

    private val loadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    private val logoutViewModel by viewModel<LogoutViewModel>()

    /**
     * The order is meaningful: showLogoutDialog treats index 0, the yes choice, as confirmation,
     * so swapping the entries would change which choice logs the user out.
     */
    private val logoutItems by lazy {
        listOf(getString2(R.string.choice_yes), getString2(R.string.choice_no))
    }

    /**
     * Assigned in createView, so any access before the view is created throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: ActivityUserSettingBinding
    private fun initEvents() {
        binding.ppivLanguage.onClick() {
            runOnce {
                startActivity(LangSettingActivity.getIntent(this@BaseUserSettingActivity))
            }
        }
        binding.ppivAbout.onClick() {
            runOnce {
                startActivity(AboutActivity.createIntent(this@BaseUserSettingActivity))
            }
        }
        binding.ppivNotification.onClick() {
            runOnce {
                startActivity(PushNotificationActivity.newIntent(this@BaseUserSettingActivity))
            }
        }
        binding.ppivMap.onClick() {
            runOnce {
                startActivity(MapSettingActivity.createIntent(this@BaseUserSettingActivity))
            }
        }
        binding.ppivHelp.onClick() {
            runOnce {
                startActivity(
                    RemoteHtmlActivity.createIntent(
                        this@BaseUserSettingActivity,
                        getString2(R.string.title_help),
                        ConstValue.getHelpUrl()
                    )
                )
            }
        }

        // The method reference passes the clicked view, which showLogoutDialog does not use.
        binding.btnLogout.setOnClickListener(::showLogoutDialog)

        binding.ppivFeedback.visibility = View.VISIBLE
        binding.ppivFeedback.onClick() {
            runOnce {
                startActivity(FeedbackTypeActivity.createIntent(this@BaseUserSettingActivity))
            }
        }

        binding.ppivDarkMode.visibility = View.VISIBLE
        // Sets the label at setup; onResume sets it again later.
        binding.ppivDarkMode.setContent(DarkUtils.getModeName(getDarkUtils().getThemeMode()))
        binding.ppivDarkMode.onClick() {
            runOnce {
                startActivity(DarkModeActivity.newIntent(this@BaseUserSettingActivity))
            }
        }

    }

    private fun showLogoutDialog(view: View) {
        val dialog = BottomSheetItemDialog.newInstance(getString2(R.string.title_user_logout), logoutItems)
        dialog.setOnItemClickListener { i, item ->
            when(i) {
                // Only index 0 acts; index 1 or any other index does nothing here.
                0 -> {
                    recordPoint("clk_user_pro_logout")
                    // Shown before the request starts and stays up until finishLogout hides it.
                    loadingDialogHolder.showLoadingDialog()
                    logoutViewModel.logout()
                }
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(::onBackClick)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun observeLogout() {
        // Any emitted value triggers finishLogout; its content is ignored.
        logoutViewModel.getLogoutEvent().observe(this) {
            finishLogout()
        }
    }

    /**
     * Open for subclasses; an override that skips super leaves the loading dialog visible.
     */
    protected open fun finishLogout() {
        loadingDialogHolder.hideLoadingDialog()
        app.logout()
    }

    override fun createView() = ActivityUserSettingBinding
        .inflate(layoutInflater)
        .also { binding = it }
        .root

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // The loading holder is updated only on later passes, when isInit is false.
        if (!isInit) {
            loadingDialogHolder.setInit(isInit)
        }
        // Toolbar and page colors are reapplied on every update, initial or later, so a theme
        // change repaints the screen.
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().refreshThemeViews(binding.clRoot, isInit)
    }

    override fun getLayoutResId() = layoutRes

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initEvents()
        observeLogout()
        // Called last, after the toolbar, listeners and observer exist; the initial pass uses
        // isInit true.
        dispatchUpdate(true)
    }

    override fun getPageName() = "profile_user_setting"

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so the label matches the current theme mode after returning from
        // another screen.
        binding.ppivDarkMode.setContent(DarkUtils.getModeName(getDarkUtils().getThemeMode()))
    }

    override fun onRecycle() {
        super.onRecycle()
    }
}
