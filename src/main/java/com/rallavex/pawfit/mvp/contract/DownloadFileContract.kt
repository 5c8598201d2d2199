/*
 * Declares a presenter that downloads a URL into a File and reports the result through a Boolean
 * callback; unlike the other contracts, the outer type here is a class.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import java.io.File

class DownloadFileContract {

    interface Presenter : BaseSimplePresenter {
        fun downloadToFile(url: String, file: File,callback:(Boolean)->Unit)
    }

    interface IView

    interface View : BaseSimpleView<Presenter>, IView
}
