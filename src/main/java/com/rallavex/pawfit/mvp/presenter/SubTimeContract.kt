/*
 * Declares the view and presenter types for looking up a subscription's time; the result is
 * delivered through a callback rather than through the view.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface SubTimeContract {

    interface IView

    interface View : BaseSimpleView<Presenter>, IView

    interface Presenter : BaseSimplePresenter {
        fun querySubTime(identity: String, callback: (Long?) -> Unit)
    }

}
