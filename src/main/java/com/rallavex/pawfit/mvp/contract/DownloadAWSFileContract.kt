/*
 * Declares a presenter that downloads a named file into a given File, with three status keys for
 * success, failure and a missing file, and a view whose interface adds nothing beyond
 * ShowStatusView.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import java.io.File

interface DownloadAWSFileContract {
    companion object{
        const val DOWNLOAD_SUCCESS="DownloadFileSuccess"
        const val DOWNLOAD_FAIL="DownloadFileFail"
        const val DOWNLOAD_MISS="DownloadFileMiss"
    }

    interface Presenter:BaseSimplePresenter{
        fun downloadFile(name:String,file:File)
    }

    interface IView:ShowStatusView{

    }

    interface View:BaseSimpleView<Presenter>,IView
}
