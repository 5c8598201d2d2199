package com.rallavex.pawfit.mvp.contract

interface DeviceUpdateModuleContract {
    interface Shower {
        fun start()
        fun stop()
        fun showIdle()
        fun showPending()
        fun showDownloaded()
        fun showWaiting()
        fun showPreparing()
        /**
         * process is a Double; this interface fixes no range for it.
         */
        fun showProgress(process: Double)
        fun hideProgress()
        fun showFailed()
        fun showSuccess()
    }
}
