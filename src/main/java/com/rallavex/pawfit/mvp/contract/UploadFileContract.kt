/*
 * Defines the MVP contract for uploading a file: the view shows status and a loading dialog, the
 * presenter's uploadFile sends a local file to a given url, and the view gets the resulting url
 * back through onUploadSuccess.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.common.base.ShowStatusView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import java.io.File

/**
 * MVP 的基础 interface 约束接口
 */
interface UploadFileContract {

    companion object {
        const val uploadSuccessAction = "UploadFileSuccess";
        const val uploadFailAction = "UploadFileFail";
    }

    /**
     * View 的 提供给presenter调用的 interface 接口
     */
    interface IView : ShowStatusView, ILoadingDialogView {
        fun onUploadSuccess(url: String)
    }

    /**
     * View 的 interface 接口
     */
    interface View : BaseSimpleView<Presenter>, IView {

    }

    /**
     * Presenter 的 interface 接口
     */
    interface Presenter : BaseSimplePresenter {
        /**
         * Both flags default to true, so a call with only file and url turns on the dialog and
         * that option.
         */
        fun uploadFile(file: File, url: String, showDialogDefault: Boolean = true,
                       useAliCloudIfInChina: Boolean = true)
    }
}
