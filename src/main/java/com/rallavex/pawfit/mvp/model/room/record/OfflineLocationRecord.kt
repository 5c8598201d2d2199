package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData

/**
 * A location a tracker stored while offline, kept until it is uploaded (table `offline_location`).
 */
@Entity(tableName = "offline_location", indices = [Index(value = ["uid", "tid"]), Index(value = ["uid", "tid", "time"], unique = true)])
class OfflineLocationRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var tid: Long = 0
    var time: Long = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var steps: Int = 0

    constructor()

    /** One point the tracker kept while offline: where and when (location), with its step count. */
    @Ignore
    constructor(uid: Long, tid: Long, location: LocationData, steps: Long) {
        this.uid = uid
        this.tid = tid
        this.time = location.time
        this.lat = location.latLng.latitude
        this.lng = location.latLng.longitude
        this.steps = steps.toInt()
    }

    val latLng: ILatLng
        get() = ILatLng(lat, lng)
}
