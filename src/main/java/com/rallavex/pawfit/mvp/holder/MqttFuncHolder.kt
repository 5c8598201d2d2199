package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.service.MqttService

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
     * Cancelled receivers stay in the set; clearCancelReceivers empties it.
     */
    fun cancelAll() {
        cancelReceivers.forEach {
            it.cancel()
        }
    }
}
