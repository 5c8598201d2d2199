package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.rallavex.pawfit.mvp.model.room.converter.SafetyZoneVoiceMapConverter

/**
 * The voices chosen for one safety zone of a user, per tracker (table `safety_zone_voice`).
 */
@Entity(tableName = "safety_zone_voice", indices = [Index(value = ["uid", "sid"], unique = true), Index(value = ["uid"])])
@TypeConverters(SafetyZoneVoiceMapConverter::class)
class SafetyZoneVoiceRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var sid: Long = 0
    var trackerToVoiceMap: SafetyZoneVoiceMap? = null
}
