/*
 * Receives the click on a push notification popup and hands it on. onCreate restarts the app when
 * its status is not NORMAL. Otherwise it opens the message center, but only while the user is in
 * session. In every branch it finishes itself, so its empty layout never stays on screen.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus

/**
 * 弹框通知启动 Activity 转向消息中心
 *
 */
class PopupPushActivity : AndroidPopupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty)
        val app = getApp()
        val status = app.appStatus
        val start = status != AppStatus.NORMAL
        val startMessage = "PopupPushActivity start $start"
        // 不正常状态
        if (app.appStatus != AppStatus.NORMAL) {
            // The app is restarted rather than forwarded, since its status is not NORMAL.
            app.restartApp()
            finish()
        } else {
            // 已登录前台启动消息中心
            if (app.isInSession) {
                // Reached only with NORMAL status and an active session; otherwise the popup just
                // closes.
                val intent = MessageCenterActivity.createIntent(this)
                startActivity(intent)
            }
            finish()
        }
    }

    companion object {

        const val POPUP_CLICK_ACTION: String =
            "PopupPushClick"

        @JvmStatic
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, PopupPushActivity::class.java)
            // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TOP with
            // SINGLE_TOP reuses a running instance, clearing activities above it.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            return intent
        }
    }

    /**
     * Callback from the push SDK's popup activity when a system notice is opened.
     */
    override fun onSysNoticeOpened(title: String?, summary: String?, extMap: Map<String?, String?>?) {
        val msg = "OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extMap
    }
}
