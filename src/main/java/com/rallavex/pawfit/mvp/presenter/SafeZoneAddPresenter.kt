/*
 * Submits a SafeZoneRequest for the current AppUser through SafeZoneDataRepository and passes the
 * repository's emitted value to the view. A loading dialog is shown before the call. The error
 * callback dismisses it and reports the failure tag together with the error's message from
 * getErrorMessage. The subscription is passed to add on the IDisposables delegate.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.SafeZoneAddContract.IView
import com.rallavex.pawfit.mvp.contract.SafeZoneAddContract.Presenter
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class SafeZoneAddPresenter(
    private val view: IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : Presenter, IDisposables by IDisposablesImpl() {
    override fun addSafeZone(request: SafeZoneRequest) {
        view.showLoadingDialog(getString(R.string.msg_requesting), null)
        val currentUser = AppUser.currentUser()
        safeZoneDataRepository.addSafeZones(currentUser, request)
            .observeOnMainThread()
            .subscribe(
                {
                    // On success the view gets the success tag first, and showAddedSafeZone then
                    // receives the value the repository emitted for the new zone.
                    view.showSuccess("AddSafeZoneSuccess")
                    view.showAddedSafeZone(it)
                },
                {
                    view.dismissLoadingDialog()
                    view.showFail("AddSafeZoneFail", it.getErrorMessage())
                }
            )
            .also { add(it) }

    }
}
