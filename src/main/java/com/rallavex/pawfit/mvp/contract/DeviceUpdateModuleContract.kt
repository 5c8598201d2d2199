/*
 * Declares the display hooks for a device update flow: start and stop, progress as a Double,
 * versions, and outcomes such as showTrackerOffline, showFailed, showPowerLess or showUpToDate.
 */
package com.rallavex.pawfit.mvp.contract

interface DeviceUpdateModuleContract {
    interface Shower {
        fun start()
        fun stop()
        fun showPowerLess()
        fun showDownloaded()
        fun hideProgress()
        fun showUpdateSuccess()
        fun showVersions()
        fun showProgress(process: Double)
        fun showTrackerOffline()
        fun showFailed()
        fun showUpToDate()
    }
}
