/*
 * Handles push callbacks from the Alibaba push SDK. Most callbacks only write a log line under
 * TAG, and two are empty. onMessage does the real work in two independent steps. First, a message
 * titled "MESSAGE" has its content parsed into ALiMessage and shown through NotificationHandler.
 * Then any non-blank content that passes isJson() is forwarded as a string to
 * AliPushHandleService. A "MESSAGE" message with JSON content therefore goes through both steps.
 */
package com.rallavex.pawfit.receiver

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.mvp.model.jsonbean.ALiMessage
import com.rallavex.pawfit.mvp.model.room.record.NotificationMessage
import com.rallavex.pawfit.mvp.ui.module.NotificationHandler
import com.rallavex.pawfit.service.AliPushHandleService

/**
 * 消息接收监听类
 */
class MyMessageReceiver : MessageReceiver() {

    /**
     * 推送通知的回调方法
     */
    override fun onNotification(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?
    ) {
        AppLog.debugWithTag(
            TAG,
            "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap
        )
    }

    /**
     * 消息到达的回调
     */
    override fun onMessage(ctx: Context?, cPushMessage: CPushMessage?) {
        // A null message is dropped before anything is shown, forwarded or logged.
        cPushMessage ?: return

        if (cPushMessage.title == "MESSAGE"){
            try {
                val convertor = GsonsHolder.getConvertor()
                // The TypeToken type is passed to Gson and the result is cast to ALiMessage, so a
                // parse or cast failure lands in the catch below.
                val tmp = convertor.fromJson(cPushMessage.content, object : TypeToken<ALiMessage>() {}.type) as ALiMessage
                val title = tmp.title
                val msg = tmp.msg
                val time = tmp.time
                // The record's content field is the time rendered as text, so a time of 1700 gives
                // "1700".
                val content = "${tmp.time}"
                val notificationMessage = NotificationMessage(title,msg,time,content)
                NotificationHandler.showNotificationMessage(notificationMessage)
            } catch (e: Throwable) {
                // Failures are logged and swallowed, so the forwarding step below still runs for
                // the same message.
                AppLog.errorWithTag(TAG, "onMessage, failed to show MESSAGE notification: " + e.message)
            }
        }

        val content = cPushMessage.content
        if (!content.isNullOrBlank()) {
            // Only JSON content is forwarded, because the service decodes the extra as a JSON
            // object of strings.
            if (content.isJson())
                getAppContext().startService(
                    AliPushHandleService.buildIntent(
                        getAppContext(),
                        content
                    )
                )
        }
        // This is logged for every non-null message, whether or not it was shown or forwarded.
        AppLog.infoWithTag(
            TAG,
            "onMessage, " + cPushMessage.title + ", messageId: " + cPushMessage.messageId
                    + ", title: " + cPushMessage.title + ", content:" + cPushMessage.content
        )
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {

    }

    /**
     * 通知删除回调
     */
    override fun onNotificationRemoved(ctx: Context?, messageId: String?) {

    }

    /**
     * App内消息通知打开的扩展处理
     *
     * @param title     消息标题
     * @param summary   消息内容
     * @param extraMap  消息属性
     * @param openType  打开方式
     */
    override fun onNotificationReceivedInApp(
        ctx: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<String?, String?>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        AppLog.infoWithTag(
            TAG, "onNotificationReceivedInApp, " +
                    "title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
                    + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl
        )
    }

    /**
     * 通知点击的回调
     */
    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        // This callback is logged at error level, unlike the others.
        AppLog.errorWithTag(
            TAG,
            "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
        )
    }

    companion object {
        const val TAG = "AliPush"
    }
}
