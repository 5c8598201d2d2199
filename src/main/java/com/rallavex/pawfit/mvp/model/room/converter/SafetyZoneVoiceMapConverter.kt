/*
 * Converts SafetyZoneVoiceMap to and from JSON text through the shared Gson, so Room can keep it
 * in a text column.
 */
package com.rallavex.pawfit.mvp.model.room.converter

import androidx.room.TypeConverter
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceMap

/**
 * Stores SafetyZoneVoiceMap as JSON text. Null maps to NULL in both directions.
 */
class SafetyZoneVoiceMapConverter {
    @TypeConverter
    fun decodeVoiceMap(str: String?): SafetyZoneVoiceMap? {
        // An empty string is treated like NULL and read back as null without calling Gson.
        if (str.isNullOrEmpty()) {
            return null
        }
        return GsonsHolder.getGson().fromJson(str, SafetyZoneVoiceMap::class.java)
    }

    @TypeConverter
    fun encodeVoiceMap(map: SafetyZoneVoiceMap?): String? {
        return map?.let { GsonsHolder.getGson().toJson(it) }
    }
}
