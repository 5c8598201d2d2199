/*
 * Defines the Int codes stored per map screen and turns a code into one of the MixMapType names.
 */
package com.rallavex.pawfit.mvp.mixmap

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.MapType

object MixMapValue {
    /**
     * DEFAULT is 1 and GOOGLE is 0, not the other way round.
     */
    const val MAP_VALUE_DEFAULT = 1
    const val MAP_VALUE_GOOGLE = 0
    const val MAP_VALUE_MB = 2
    const val MAP_VALUE_OSM = 3

    /**
     * For example, 0 or 1 gives GMAP_NAME when the app map type is GMAP and DMAP_NAME otherwise. 2
     * gives MBMAP_NAME, and any other value, such as 4, throws IndexOutOfBoundsException.
     */
    fun toMapName(mixMapValue: Int): String {
        return when (mixMapValue) {
            MAP_VALUE_DEFAULT, MAP_VALUE_GOOGLE -> {
                when (App.instance.mapType) {
                    MapType.GMAP -> MixMapType.GMAP_NAME
                    else -> MixMapType.DMAP_NAME
                }
            }
            MAP_VALUE_MB -> {
                MixMapType.MBMAP_NAME
            }
            MAP_VALUE_OSM -> {
                MixMapType.OSMMAP_NAME
            }
            else -> throw IndexOutOfBoundsException()
        }
    }
}
