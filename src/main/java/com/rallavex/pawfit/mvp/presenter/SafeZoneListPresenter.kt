/*
 * Loads the current user's safe zones, shows them and keeps the list for later reads through
 * getSafeZones. The cached list changes only on success, just before showSafeZones. After a failed
 * load, getSafeZones still returns the previous list.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.contract.SafeZoneListContract
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository

class SafeZoneListPresenter(
    private val view: SafeZoneListContract.IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : SafeZoneListContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The zones of the last successful load; null until one has finished.
     */
    private var safeZones: List<SafeZoneRecord>? = null

    override fun loadSafeZones() {
        val user = getCurrentUserRecord()
        safeZoneDataRepository.querySafeZones(user)
            .observeOnMainThread()
            .subscribe({ zones ->
                safeZones = zones
                view.showSafeZones(zones)
            }, {
                // Errors use this file's own tag LOAD_SAFE_ZONES_FAIL, not one from
                // SafeZoneListContract.
                view.showFail(LOAD_SAFE_ZONES_FAIL, it.getErrorMessage())
            })
            .also { add(it) }
    }

    /**
     * Also returns null when every load so far has failed.
     */
    override fun getSafeZones(): List<SafeZoneRecord>? = safeZones

    companion object {
        private const val LOAD_SAFE_ZONES_FAIL = "LoadSafeZonesFail"
    }
}
