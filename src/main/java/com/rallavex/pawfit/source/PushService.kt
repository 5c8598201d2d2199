package com.rallavex.pawfit.source

import android.content.Context
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.rallavex.base.utils.AppLog

/**
 * Sets up the push channel: init prepares the push service for the app, register signs this device
 * up for pushes.
 */
object PushService {
    private const val TAG = "PushService"

    fun init(context: Context) {
        PushServiceFactory.init(context.applicationContext)
    }

    fun register(context: Context) {
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.register(context.applicationContext, object : CommonCallback {
            override fun onSuccess(response: String?) {
                AppLog.infoWithTag(TAG, "push registered, deviceId = ${pushService.deviceId}")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                AppLog.errorWithTag(TAG, "push register failed: $errorCode $errorMessage")
            }
        })
    }
}
