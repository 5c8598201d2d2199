/*
 * Declares the app-update contract: the presenter's checkUpdate runs a check, and the view
 * receives the resulting Version through showUpdate.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.Version

interface AppUpdateContract {

    interface Presenter : BaseSimplePresenter {
        fun checkUpdate()
    }

    interface View : BaseSimpleView<Presenter>, IView


    interface IView {

        fun showUpdate(either: Version)
    }
}
