/*
 * Wraps one pet record and its trip records for CSV export. It builds a file name from the pet's
 * name and the trip times, and passes each record's fields, in list order, to a callback.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

class TripsTable(private val pet: BasePetRecord, private val trips: List<TripRecord>) {

    fun getFileName(): String {
        val format = newFormat("MM_dd_HH_mm")
        // The trips list must not be empty, because trips[0] throws on an empty list, so callers
        // should check isEmpty first.
        val start = trips[0].updateTime
        val end = trips.last().updateTime
        // The name is the pet name, then the last record's time, then the first record's time,
        // joined by hyphens and ending in .csv.
        return pet.name + "-" + format.format(end) + "-" + format.format(start) + ".csv"
    }

    fun isEmpty(): Boolean {
        return trips.isEmpty()
    }

    fun forEachRecord(
        callback: (
            createTime: Long,
            latitude: Double,
            longitude: Double,
            accuracy: Double,
            trackerType: Int
        ) -> Unit
    ) {
        // updateTime is passed as createTime and LBSType is passed as trackerType.
        trips.forEach { record ->
            callback(
                record.updateTime,
                record.latitude,
                record.longitude,
                record.accuracy,
                record.LBSType
            )
        }
    }
}
