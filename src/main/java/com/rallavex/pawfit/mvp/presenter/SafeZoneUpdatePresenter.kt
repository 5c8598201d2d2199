/*
 * Sends changed fields of one safe zone to SafeZoneDataRepository behind a loading dialog and
 * reports the outcome twice. First the view gets the zone and values through showUpdateSuccess or
 * showUpdateFail, then it gets a contract tag. A false answer and an error both lead to
 * showUpdateFail and safeZoneUpdateFailTag, and only the error adds its message.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.SafeZoneUpdateContract
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository

class SafeZoneUpdatePresenter(
    private val view: SafeZoneUpdateContract.IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : SafeZoneUpdateContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun updateSafeZone(safeZone: SafeZoneRecord, values: HashMap<String, Any>) {
        val user = getCurrentUserRecord()
        view.showLoadingDialog(getString2(R.string.msg_requesting))
        // The values are copied into a new HashMap typed for nullable values, since the repository
        // takes Any?. The view later gets the caller's original map.
        safeZoneDataRepository.updateSafeZone(user, safeZone, HashMap<String, Any?>(values))
            .observeOnMainThread()
            .subscribe({ updated ->
                view.dismissLoadingDialog()
                if (updated) {
                    view.showUpdateSuccess(safeZone, values)
                    view.showSuccess(SafeZoneUpdateContract.safeZoneUpdateSuccessTag)
                } else {
                    view.showUpdateFail(safeZone, values)
                    view.showFail(SafeZoneUpdateContract.safeZoneUpdateFailTag)
                }
            }, {
                view.dismissLoadingDialog()
                view.showUpdateFail(safeZone, values)
                view.showFail(SafeZoneUpdateContract.safeZoneUpdateFailTag, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
