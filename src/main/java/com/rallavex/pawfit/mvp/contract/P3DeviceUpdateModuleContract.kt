/*
 * Declares the callbacks a screen implements to show a device update, from start through progress,
 * each outcome and stop. Its own comments say stop ends the flow after success or failure.
 */
package com.rallavex.pawfit.mvp.contract

interface P3DeviceUpdateModuleContract {
    interface Shower {
        //开始进入升级流程
        fun start()

        //无论升级成功或者失败都用stop结束进入升级流程
        fun stop()

        //升级失败
        fun showUpdateFail()

        //升级中
        fun updateProgress(process:Double)

        //已是最新版本
        fun showUpToDate()

        //电量不足
        fun showPowerLess()

        //升级成功
        fun showUpdateSuccess()

        //追踪器离线
        fun showTrackerOffline()

        fun showVersions()

        fun hideProgress()
    }
}
