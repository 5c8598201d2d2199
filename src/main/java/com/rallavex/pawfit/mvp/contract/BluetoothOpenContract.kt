/*
 * Declares a presenter that checks, updates and requests the Bluetooth open state, and a view that
 * shows or hides an open prompt.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter

interface BluetoothOpenContract {
    interface Presenter:BaseSimplePresenter{

        fun updateBluetoothOpen(open:Boolean,ignore:Boolean)

        fun checkBluetooth()

        fun requestOpen()
    }

    interface IView{
        fun showOpenWindow(openWindow: Boolean)
        fun hideDialog()
    }
}
