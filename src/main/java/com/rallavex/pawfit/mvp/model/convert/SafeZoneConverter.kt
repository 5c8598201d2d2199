/*
 * Converts server safe-zone payloads into SafeZoneRecord objects owned by the given user.
 * toRecords sends each item through toRecord in order. toRecord copies the fields, parses vertices
 * through Vertices.parse, and reads the wifis JSON inside runSafely.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneData
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class SafeZoneConverter(
    val user: UserRecord
) {

    /**
     * Null input gives an empty list. Unlike the pet converter, nothing is filtered out, so every
     * item produces one record.
     */
    fun toRecords(datas: List<SafeZoneData>?): List<SafeZoneRecord>{
        val list = arrayListOf<SafeZoneRecord>()
        datas?.forEach { data ->
            list.add(toRecord(data))
        }
        return list
    }

    fun toRecord(data: SafeZoneData): SafeZoneRecord{
        val record = SafeZoneRecord()
        record.name = data.name
        record.latitude = data.latitude
        record.longitude = data.longitude
        record.accuracyThreshold = data.accuracyThreshold
        record.radius = data.radius
        record.tenantId = data.tenantId
        record.projectId = data.projectId
        record.type = data.type
        record.shape = data.shape
        record.icon = data.icon
        record.uid = user.id
        // The server's id becomes sid, while uid comes from the user given to the constructor, not
        // from the payload.
        record.sid = data.id
        record.enable = data.isEnable
        record.vertices = Vertices.parse(data.vertices)
        // wifis is parsed only when the string is non-empty; otherwise the record keeps its
        // default wifis. The parse runs inside runSafely.
        runSafely {
            if (!data.wifis.isNullOrEmpty()) {
                record.wifis = GsonsHolder.getConvertor()
                    .fromJson(data.wifis, object : TypeToken<List<WifiInfo>>() {}.type)
            }
        }
        return record
    }
}
