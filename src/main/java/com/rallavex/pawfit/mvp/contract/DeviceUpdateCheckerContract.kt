/*
 * Declares a presenter that queries the last device update status, checks for updates and saves
 * whether a guide was shown, with a view that shows either no update or a LinkedList of Long
 * values for pets.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import java.util.LinkedList

interface DeviceUpdateCheckerContract {

    interface Presenter : BaseSimplePresenter {
        /**
         * callback is optional and receives a nullable status.
         */
        fun queryLastUpdate(callback: ((DeviceUpdateStatus?) -> Unit)? = null)
        fun checkUpdate()
        fun saveGuideShown(isPetCardFunctionGuideShow:Boolean)
    }

    interface IView {
        fun showNoUpdate()
        fun showUpdatablePets(pets: LinkedList<Long>)
    }

    interface View : BaseSimpleView<Presenter>, IView
}
