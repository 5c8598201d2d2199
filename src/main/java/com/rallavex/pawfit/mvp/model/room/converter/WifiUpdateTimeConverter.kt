/*
 * Room type converter that stores a WifiUpdateTimeMap as a Gson JSON string and reads it back.
 */
package com.rallavex.pawfit.mvp.model.room.converter

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.room.record.WifiUpdateTimeMap

/**
 *Description: WifiUpdateTimeMap 与 String 互相转换
 *
 */
@StabilityInferred(parameters = 0)
class WifiUpdateTimeConverter {

    @TypeConverter
    fun decode(str: String?): WifiUpdateTimeMap {
        // A null or blank column decodes to an empty map, never null.
        if (str.isNullOrBlank()) {
            return WifiUpdateTimeMap()
        }
        val type = object : TypeToken<WifiUpdateTimeMap>() {}.type
        return GsonsHolder.getConvertor().fromJson(str, type)
    }

    @TypeConverter
    fun encode(map: WifiUpdateTimeMap?): String? {
        // A null map is stored as an empty string, which decode turns back into an empty map.
        return if (map != null)
            GsonsHolder.getConvertor().toJson(map)
        else
            ""
    }


}
