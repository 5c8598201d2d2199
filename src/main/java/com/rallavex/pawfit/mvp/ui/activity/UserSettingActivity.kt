/*
 * Settings screen on BaseUserSettingActivity that clears push notifications on logout and runs its
 * own view setup after the base init.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.os.Bundle
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

class UserSettingActivity : BaseUserSettingActivity() {
    private fun setupViews() {
    }

    override fun finishLogout() {
        PushServiceFactory.getCloudPushService().clearNotifications()
        super.finishLogout()
    }

    /**************
     * init
     */
    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        setupViews()
    }

}
