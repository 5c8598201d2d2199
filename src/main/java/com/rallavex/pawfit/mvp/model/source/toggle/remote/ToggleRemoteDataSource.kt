/*
 * Implements ToggleDataSource over ToggleApi for three remote calls (switching to GMap, switching
 * to AMap and exporting coordinates), passing each reply through subscribeOnIo and retryTimes and
 * then reducing it to a Boolean.
 */
package com.rallavex.pawfit.mvp.model.source.toggle.remote

import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.protocol.api.ToggleApi
import com.rallavex.pawfit.mvp.model.source.toggle.ToggleDataSource
import io.reactivex.Observable

class ToggleRemoteDataSource(private val toggleApi: ToggleApi) : ToggleDataSource {

    override fun switchToGMap(): Observable<Boolean> {
        return toggleApi.switchToGMap()
            .subscribeOnIo()
            .retryTimes()
            .map {
                // Whitespace is trimmed first, so a reply of " 1\n" gives true, while "0", "11" or
                // an empty reply give false.
                it.trim().toString() == "1"
            }
    }

    override fun switchToAMap(): Observable<Boolean> {
        return toggleApi.switchToAMap()
            .subscribeOnIo()
            .retryTimes()
            .map {
                // Same rule as the GMap switch: only a trimmed "1" counts as true.
                it.trim().toString() == "1"
            }
    }

    override fun exportCoord(): Observable<Boolean> {
        return toggleApi.exportCoord()
            .subscribeOnIo()
            .retryTimes()
            .map {
                // Same "1" check as the map switches.
                it.trim().toString() == "1"
            }
    }
}
