package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.contract.SafeZoneValuesContract
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository

/**
 * Loads the names of the user's safe zones keyed by zone id, for the message templates.
 */
class SafeZoneValuesPresenter(
    private val view: SafeZoneValuesContract.IView,
    private val safeZoneDataRepository: SafeZoneDataRepository
) : SafeZoneValuesContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun loadSafeZoneValues() {
        val user = getCurrentUserRecord()
        safeZoneDataRepository.querySafeZones(user)
            .map { zones -> zones.associateTo(HashMap()) { it.sid to it.name.orEmpty() } }
            .observeOnMainThread()
            .subscribe({ values ->
                view.showSafeZoneValues(values)
            }, {
                // Messages are still listed without zone names when the zones cannot be loaded.
                AppLog.errorWithTag("SafeZoneValuesPresenter", AppLog.getStackTraceString2(it))
                view.showSafeZoneValues(HashMap())
            })
            .also { add(it) }
    }
}
