/*
 * Declares a start and stop pair for a reader on the presenter side, with a single no-argument
 * showReaderPage callback on the view.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface ReaderContract {

    interface IView {

        fun showReaderPage()

    }

    interface Presenter : BaseSimplePresenter {

        fun startReader()

        fun stopReader()

    }

    interface View : BaseSimpleView<Presenter>, IView {

    }

}
