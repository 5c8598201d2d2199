/*
 * Calls `servicesDisCovered` on each listener that `holder.forEachListener` visits.
 */
package com.rallavex.pawfit.mvp.holder

/**
 * 服务完成通知
 * */
internal class ServicesDiscoveredAction(private val holder: P3BleHolder) {

    suspend fun run() {
       holder.forEachListener {
           it.servicesDisCovered()
       }
    }
}
