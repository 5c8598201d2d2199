/*
 * Converts between TripHistoryRecord and TripRecord in both directions, copying location,
 * accuracy, rid, LBSType and the tenant, project, user and time fields. toTrips puts one tracker
 * id on every trip and marks each as local. toHistory puts one pet id on every entry and keeps
 * each trip's own tid and isFromLocal. Both return an empty list for null input and keep input
 * order.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.room.record.TripHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord

object TripHistoryConverter{
    /**
     * Each history entry's own tid is not read; the tid argument is used for all trips, and
     * isFromLocal is always set to true.
     */
    @JvmStatic
    fun toTrips(tid: Long, history: List<TripHistoryRecord>?): List<TripRecord>{
        val list = arrayListOf<TripRecord>()
        history?.forEach { history ->
            val trip = TripRecord()
            trip.tid = tid
            trip.accuracy = history.accuracy
            trip.latitude = history.latitude
            trip.longitude = history.longitude
            trip.rid = history.rid
            trip.LBSType = history.LBSType
            trip.isFromLocal = true
            trip.projectId = history.projectId
            trip.tenantId = history.tenantId
            trip.uid = history.uid
            trip.updateTime = history.updateTime
            list.add(trip)
        }
        return list
    }

    /**
     * isFromLocal is copied as it is. A trip that passes through toHistory and then toTrips comes
     * back with isFromLocal true.
     */
    @JvmStatic
    fun toHistory(pid: Long, trips: List<TripRecord>?): List<TripHistoryRecord>{
        val list = arrayListOf<TripHistoryRecord>()
        trips?.forEach {
            val history = TripHistoryRecord()
            history.pid = pid
            history.accuracy = it.accuracy
            history.latitude = it.latitude
            history.longitude = it.longitude
            history.tid = it.tid
            history.rid = it.rid
            history.LBSType = it.LBSType
            history.isFromLocal = it.isFromLocal
            history.projectId = it.projectId
            history.tenantId = it.tenantId
            history.uid = it.uid
            history.updateTime = it.updateTime
            list.add(history)
        }
        return list
    }
}
