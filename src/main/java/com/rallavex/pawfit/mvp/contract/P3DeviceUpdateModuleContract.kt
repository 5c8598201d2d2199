package com.rallavex.pawfit.mvp.contract

interface P3DeviceUpdateModuleContract {
    /**
     * One update run opens with start and closes with stop; the show methods report its stages in
     * between.
     */
    interface Shower {
        //开始进入升级流程
        fun start()

        //无论升级成功或者失败都用stop结束进入升级流程
        fun stop()

        //将要升级
        fun showDownloading()

        //升级中
        fun updateProgress(process:Double)

        //发送下载文件完成,进入升级流程
        fun showInstalling()

        //升级成功
        fun showUpdateSuccess()

        //需要重启
        fun showRebootPrompt()

        //升级失败
        fun showUpdateFail()

        fun showUpToDate()

        fun showCancelled()
    }
}
