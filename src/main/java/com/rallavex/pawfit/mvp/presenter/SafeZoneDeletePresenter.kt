/*
 * Deletes a SafeZoneRecord for the current AppUser through SafeZoneDataRepository and tells the
 * view which list position the result applies to. The loading dialog shown before the call is
 * dismissed in both callbacks, after any position is reported. The subscription is passed to add
 * on the IDisposables delegate.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.SafeZoneDeleteContract.IView
import com.rallavex.pawfit.mvp.contract.SafeZoneDeleteContract.Presenter
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class SafeZoneDeletePresenter(
    private val view: IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : Presenter, IDisposables by IDisposablesImpl() {

    /**
     * position is optional. When it is null, neither showDeletedPosition nor
     * showDeleteFailedPosition is called, and the view only sees the dialog dismissed. For
     * example, position 3 leads to showDeletedPosition(3) on success or
     * showDeleteFailedPosition(3) on error.
     */
    override fun deleteSafeZone(safeZone: SafeZoneRecord, position: Int?) {
        view.showLoadingDialog(getString(R.string.msg_requesting), null)
        val currentUser = AppUser.currentUser()
        safeZoneDataRepository.deleteSafeZone(currentUser, safeZone)
            .observeOnMainThread()
            .subscribe(
                {
                    position?.also {
                        view.showDeletedPosition(it)
                    }
                    view.dismissLoadingDialog()
                },
                {
                    position?.also {
                        view.showDeleteFailedPosition(it)
                    }
                    view.dismissLoadingDialog()
                }
            )
            .also { add(it) }
    }
}
