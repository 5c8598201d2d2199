/*
 * Sends one of three switch requests to the server (AMap, GMap, coordinate export), each through
 * toggle with its own event tag. A loading dialog covers each request until its answer arrives.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.ToggleContract
import com.rallavex.pawfit.mvp.model.source.toggle.ToggleDataSource
import io.reactivex.Observable

/**
 * Each toggle asks the server whether the switch is on; the answer (or the error message) goes
 * to showToggle under the toggle's tag.
 */
class TogglePresenter(
    private val view: ToggleContract.IView,
    private val toggleDataSource: ToggleDataSource
) : ToggleContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun switchAMap() {
        toggle(ToggleContract.switchAMapEvent, toggleDataSource.switchToAMap())
    }

    override fun switchGMap() {
        toggle(ToggleContract.switchGMapEvent, toggleDataSource.switchToGMap())
    }

    override fun exportCoord() {
        toggle(ToggleContract.exportCoordEvent, toggleDataSource.exportCoord())
    }

    /**
     * The dialog is shown before the request is subscribed and is dismissed on either outcome. A
     * failure reaches showToggle as false together with the error message, and an answer as the
     * flag alone. Both run on the main thread because they touch the view.
     */
    private fun toggle(tag: String, request: Observable<Boolean>) {
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        request.observeOnMainThread()
            .subscribe({ on ->
                view.dismissLoadingDialog()
                view.showToggle(tag, on)
            }, {
                view.dismissLoadingDialog()
                view.showToggle(tag, false, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
