/*
 * Declares the contract for reporting a device location along with a set of Wi-Fi strings. The
 * view's showResult does nothing by default, so views override it only when they need it.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface PetHomeLocationContract {

    interface Presenter : BaseSimplePresenter {
        fun reportLocation(location: DeviceLocation, wifiList: Set<String>)
    }

    interface View : BaseSimpleView<Presenter>, IView

    interface IView {
        fun showResult(success: Boolean) {}
    }
}
