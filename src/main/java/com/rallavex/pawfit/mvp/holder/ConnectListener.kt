/*
 * Resumes the wrapped Boolean continuation from two GATT events; P3BleHolder.requestConnect
 * unregisters it in a finally block after each connect attempt.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.callback.OnBLEListener
import kotlin.coroutines.resume

/**
 * 等待 GATT 连接结果: 服务发现完成即连接成功, 连接断开即失败
 * */
class ConnectListener(private val wrapper: ContinuationWrapper<Boolean>) : OnBLEListener {

    override fun servicesDisCovered() {
        wrapper.resume(true)
    }

    override fun onDisconnected() {
        wrapper.resume(false)
    }
}
