/*
 * Declares a map trip renderer: attach an IMap, draw a pet's trip records, then select a trip by
 * index, optionally moving to it and showing its info. Nullable getter and setter pairs hold
 * callbacks for title, index and finish events, and info windows can be closed at once or later.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.imap.IMap
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

interface ITripDrawHolder {

    fun getTitleListener(): ((title: String) -> Unit)?

    fun getFinishListener(): (()->Unit)?

    fun getIndexListener(): ((index: Int) -> Unit)?

    fun setTitleListener(listener: ((title: String) -> Unit)?)

    fun setFinishListener(listener: (()->Unit)?)

    fun setIndexListener(listener: ((index: Int) -> Unit)?)

    fun clear()

    fun unRegister()

    fun attachMap(map: IMap)

    fun drawTrips(pet: BasePetRecord, trips: List<TripRecord>)

    fun selectTrip(index: Int, move: Boolean, showInfo: Boolean)

    fun closeInfoWindowsLater()

    fun closeInfoWindows()

    class TripWithIndex(
        val trip: TripRecord,
        val index: Int
    )
}
