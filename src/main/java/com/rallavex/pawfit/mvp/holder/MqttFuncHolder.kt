package com.rallavex.pawfit.mvp.holder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.PaceBroadcast
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.service.MqttService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

class MqttFuncHolder {

    /**
     * 会在[cancelAll] 中撤销监听
     */
    private val cancelReceivers = mutableSetOf<MqttService.OnSendByteReceiverCancel>()

    fun clearCancelReceivers() {
        cancelReceivers.clear()
    }

    /**
     * 检查 Mqtt 链接状态
     *
     * [onSuccess] 链接正常
     *
     * [onError] 链接失败
     *
     * [notNetwork] 当前无网络
     */
    fun checkMqttConnectFunction(onSuccess: () -> Unit, onError: () -> Unit, notNetwork: () -> Unit) {
        val mqttInstance = MqttService.getInstance()
        // No network is reported first, even when the service instance is also missing.
        if (!NetworkUtil.isNetworkAvailable()) {
            notNetwork.invoke()
            return
        }
        if (mqttInstance == null) {
            // The service is only asked to start here; the error is reported at once without
            // waiting for a connection.
            MqttService.startIfNeeded()
            onError()
            return
        }
        // 连接结果回调对象, 创建后未被注册
        val receiver = object {
            fun onConnected() {
                onSuccess()
            }

            fun onConnectFailed() {
                onError()
            }
        }
        if (!mqttInstance.isConnected) {
            onError()
            return
        }
        onSuccess()
    }


    /**
     * After a bind: sends the tracker its init settings (the pace counter setting) and waits up to
     * [intervalMs] for the tracker's reply for [tid].
     *
     * @return null when the tracker took the settings; HttpRequestError when the request failed;
     * DeviceInitFail(offline) when no reply came in time.
     */
    suspend fun waitInitSetting(user: UserRecord, tid: Long, intervalMs: Long): BindTrackerTag? {
        val replied = CompletableDeferred<Unit>()
        val paceBroadcast = PaceBroadcast()
        paceBroadcast.setListener { resp ->
            if (resp.trackId == tid) {
                replied.complete(Unit)
            }
        }
        val broadcastManager = LocalBroadcastManager.getInstance(App.instance)
        // Registered before the request, so a reply that comes back at once is not missed.
        broadcastManager.registerReceiver(paceBroadcast, PaceBroadcast.createIntentFilter())
        try {
            val response = App.instance.trackDataRepository.setPaceCounterSetting(user, tid)
                .toSuspendRequestSingle()
            if (response is HttpResponse.Error) {
                return BindTrackerTag.HttpRequestError(BindTrackerTag.requestPaceError, response.error)
            }
            val reply = withTimeoutOrNull(intervalMs) { replied.await() }
            return if (reply == null) BindTrackerTag.DeviceInitFail(true) else null
        } finally {
            broadcastManager.unregisterReceiver(paceBroadcast)
        }
    }

    /**
     * Cancelled receivers stay in the set; clearCancelReceivers empties it.
     */
    fun cancelAll() {
        cancelReceivers.forEach {
            it.cancel()
        }
    }
}
