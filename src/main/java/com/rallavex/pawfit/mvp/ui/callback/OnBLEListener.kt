/*
 * Receives Bluetooth LE events: connection, disconnection, MTU change, service discovery, and
 * characteristic reads, writes and notifications. Every method has an empty default body, so
 * implementers override only what they need.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.jsonbean.BleType

interface OnBLEListener {

    fun onConnected() {}
    /**
     * 写入数据
     */
    fun onCharacteristicWrite(type: BleType, value: ByteArray?, status: Int) {}

    /**
     * 读取数据
     */
    fun onCharacteristicRead(type: BleType, value: ByteArray?, status: Int) {}

    /**
     * 收到通知
     */
    fun onNotify(type: BleType, value: ByteArray?) {}

    fun onDisconnected(){}

    fun onMtuChanged(mtu: Int) {}

    /**
     * 服务发现完成
     */
    fun servicesDisCovered() {}
}
