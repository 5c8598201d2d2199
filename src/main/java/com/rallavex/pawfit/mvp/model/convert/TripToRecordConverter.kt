/*
 * Builds TripRecord objects from server TripData for one user and one tracker. Each record takes
 * the user's id and the given tracker id, and isFromLocal is set to false, while
 * TripHistoryConverter.toTrips sets it to true.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.jsonbean.TripData
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class TripToRecordConverter(
    private val userRecord: UserRecord,
    private val trackerId: Long
) {

    /**
     * tripData is asserted non-null, so a null argument throws NullPointerException. toRecords
     * removes nulls before calling this.
     */
    fun toRecord(tripData: TripData?): TripRecord {
        val record = TripRecord()
        record.uid = userRecord.id
        record.rid = tripData!!.rid
        record.tid = trackerId
        record.updateTime = tripData!!.updateTime
        record.latitude = tripData!!.latitude
        record.longitude = tripData!!.longitude
        record.accuracy = tripData!!.accuracy
        record.LBSType = tripData!!.lbsType
        record.projectId = tripData!!.projectId
        record.tenantId = tripData!!.tenantId
        record.isFromLocal = false
        return record
    }

    /**
     * filterNotNull lets toRecord's non-null assertion hold. Null entries are dropped, and a null
     * list gives an empty result.
     */
    fun toRecords(tripDatas: List<TripData?>?): List<TripRecord> {
        val list = arrayListOf<TripRecord>()
        tripDatas?.filterNotNull()?.forEach { tripData ->
            list.add(toRecord(tripData))
        }
        return list
    }
}
