package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.GeoStatus

/**
 * One location point of a tracker's trip (table `trip`), keyed by owner, tracker, time and origin.
 */
@Entity(tableName = "trip", primaryKeys = ["uid", "tid", "updateTime", "isFromLocal"],
    indices = [Index(value = ["tid"]), Index(value = ["uid"]), Index(value = ["updateTime"])])
class TripRecord {
    var updateTime: Long = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var accuracy: Double = 0.0
    var LBSType: Int = 0
    var tenantId: Int = 0
    var projectId: Int = 0
    var tid: Long = 0
    var rid: Long = 0
    var uid: Long = 0

    @ColumnInfo(defaultValue = "0")
    var isRemoteCache: Boolean = false

    @ColumnInfo(defaultValue = "0")
    var isFromLocal: Boolean = false

    /** The trip point on the map. */
    fun toPosition(): ILatLng = ILatLng(latitude, longitude)

    /** Located through a Wi-Fi access point (the LBS fix). */
    fun isWifi(): Boolean = LBSType == GeoStatus.LBS_CODE

    /** Located by GPS (GPS or GPS with the others). */
    fun isGps(): Boolean = GeoStatus.isAccurateCode(LBSType)
}
