/*
 * Acts as a pass-through screen with an empty layout. On start it checks whether the app's status
 * is KILL, and in that case it relaunches through the restart intent from BaseSplashActivity. In
 * every case it then finishes itself. The firstLaunch flag backs the base class's first-launch
 * accessors.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Intent
import android.os.Bundle

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus

class BottomActivity : BaseSimpleActivity() {
    private var firstLaunch = true

    override fun isFirstLaunch(): Boolean = firstLaunch

    override fun setFirstLaunch(firstLaunch: Boolean) {
        this.firstLaunch = firstLaunch
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_empty

    /**
     * 判断activity是否是从桌面图标中点击打开
     */
    private fun isLaunchedFromDesktop(): Boolean {
        // Returns true only when this activity is not the task root and its intent carries both
        // the LAUNCHER category and the MAIN action; as task root it returns false.
        return if (!isTaskRoot) {
            AppLog.debugDefaultTag("RootActivity onNewIntent not TaskRoot")
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    AppLog.infoDefaultTag("RootActivity start from desktop")
                    return true
                }
            }
            false
        } else {
            AppLog.debugDefaultTag("RootActivity onNewIntent TaskRoot")
            false
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        AppLog.debugDefaultTag("RootActivity isKill = " + (app.appStatus == AppStatus.KILL))

        isLaunchedFromDesktop()
        if (app.appStatus == AppStatus.KILL) {
            startActivity(BaseSplashActivity.newRestartMainIntent(this))
        }
        finish()
    }
}
