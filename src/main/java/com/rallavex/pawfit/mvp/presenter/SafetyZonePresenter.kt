/*
 * Loads the current user's safety zones from the repository, caches them for that user as they
 * arrive, and then tells the view on the main thread whether loading worked, each outcome under
 * its own fixed tag. The subscription joins the presenter's disposables, so disposing the
 * presenter stops a load that is still running.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.SafetyZoneContract
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository

class SafetyZonePresenter(
    private val view: SafetyZoneContract.IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : SafetyZoneContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The zones are stored with the user before success is reported; the view reads them from
     * there.
     */
    override fun loadSafetyZone() {
        val user = getCurrentUserRecord()
        safeZoneDataRepository.querySafeZones(user)
            .doOnNext { safeZoneDataRepository.cacheSafeZones(user, it) }
            .observeOnMainThread()
            .subscribe({
                view.showSuccess(SafetyZoneContract.loadSafetyZoneSuccessTag)
            }, {
                // Because doOnNext runs only for emitted values, a failed query leaves the cache
                // as it was and the view gets the error message under the fail tag.
                view.showFail(SafetyZoneContract.loadSafetyZoneFailTag, it.getErrorMessage())
            })
            .also { add(it) }
    }
}
