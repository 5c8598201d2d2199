/*
 * Turns server safe zone data into invitee safe zone records tagged with a fixed owner id and the
 * user's id.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneData
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

/**
 * Each record this instance creates takes its uid from the user and its oid from the constructor.
 */
class InviteeSafeZoneConverter(private val user: UserRecord, private val oid: Long) {

    fun toRecords(datas: List<SafeZoneData>?): List<InviteeSafeZoneRecord> {
        if (datas == null) {
            return emptyList()
        }
        return datas.map {
            parse(it)
        }
    }

    /**
     * Every call builds a new record, and vertices are converted through Vertices.parse.
     */
    fun parse(data: SafeZoneData): InviteeSafeZoneRecord {
        return InviteeSafeZoneRecord().apply {
            oid = this@InviteeSafeZoneConverter.oid
            name = data.name
            latitude = data.latitude
            longitude = data.longitude
            accuracyThreshold = data.accuracyThreshold
            radius = data.radius
            type = data.type
            shape = data.shape
            icon = data.icon
            uid = user.id
            vertices = Vertices.parse(data.vertices)
            sid = data.sid
            enable = data.enable
            // The wifis string is parsed only when it is non-null and non-empty, and otherwise the
            // record keeps its default wifis.
            runSafely {
                if (!data.wifis.isNullOrEmpty()) {
                    wifis = GsonsHolder.getConvertor().fromJson(data.wifis, object : TypeToken<List<WifiInfo>>() {}.type)
                }
            }
        }
    }
}
