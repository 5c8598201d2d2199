/*
 * Keeps one map-type Int per screen for a user, each under its own key in a holder built from the
 * user id. Every property reads through readMapType and writes straight to the holder, so writes
 * are never filtered. On read, MB and OSM values fall back to DEFAULT unless the user has a
 * premium pet. The stored value itself is left as it is.
 */
package com.rallavex.pawfit.mvp.mixmap

import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.hasPremiumPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class MixMapHelper(
    private val user: UserRecord
) {

    companion object {
        const val MAIN_MAP_TYPE_KEY = "main_map_type"
        const val TRIP_MAP_TYPE_KEY = "trip_map_type"
        const val WALK_REPORT_MAP_TYPE_KEY = "walk_report_map_type"
        const val WALK_MAP_TYPE_KEY = "walk_map_type"
        const val SHARE_WALK_REPORT_MAP_TYPE_KEY = "share_walk_report_map_type"
        const val LIVE_SHARE_MAP_TYPE_KEY = "live_share_map_type"
        const val SAFE_ZONE_MAP_TYPE_KEY = "safe_zone_map_type"
        const val INVITEE_SAFE_ZONE_MAP_TYPE_KEY = "invitee_safe_zone_map_type"
        const val CHOOSE_WIFI_LOCATION_MAP_TYPE_KEY = "choose_wifi_location_map_type"
    }

    /**
     * Built on the first get or set of any property, and all properties share this one instance.
     */
    private val mapCacheHolder by lazy {
        SecurelyDataHolder.forMapSettings(user.id)
    }

    var mainMapType: Int
        get() {
            return readMapType(MAIN_MAP_TYPE_KEY)
        }
        set(value) {
            // Stored as given with no premium check; a restricted value is only replaced later, on
            // read.
            mapCacheHolder.putInt(MAIN_MAP_TYPE_KEY, value)
        }

    var tripMapType: Int
        get() {
            return readMapType(TRIP_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(TRIP_MAP_TYPE_KEY, value)
        }

    var walkReportMapType: Int
        get() {
            return readMapType(WALK_REPORT_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(WALK_REPORT_MAP_TYPE_KEY, value)
        }

    var walkMapType: Int
        get() {
            return readMapType(WALK_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(WALK_MAP_TYPE_KEY, value)
        }

    var shareWalkReportMapType: Int
        get() {
            return readMapType(SHARE_WALK_REPORT_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(SHARE_WALK_REPORT_MAP_TYPE_KEY, value)
        }

    var liveShareMapType: Int
        get() {
            return readMapType(LIVE_SHARE_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(LIVE_SHARE_MAP_TYPE_KEY, value)
        }

    var safeZoneMapType: Int
        get() {
            return readMapType(SAFE_ZONE_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(SAFE_ZONE_MAP_TYPE_KEY, value)
        }

    var inviteeSafeZoneMapType: Int
        get() {
            return readMapType(INVITEE_SAFE_ZONE_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(INVITEE_SAFE_ZONE_MAP_TYPE_KEY, value)
        }

    var chooseWifiLocationMapType: Int
        get() {
            return readMapType(CHOOSE_WIFI_LOCATION_MAP_TYPE_KEY)
        }
        set(value) {
            mapCacheHolder.putInt(CHOOSE_WIFI_LOCATION_MAP_TYPE_KEY, value)
        }

    /**
     * Example: a stored 2 (MB) reads as 2 for a premium user and as 1 (DEFAULT) otherwise, while a
     * stored 0 (GOOGLE) reads as 0 for anyone. Nothing is written back, so the MB value returns if
     * the user later has a premium pet.
     */
    private fun readMapType(mapTypeTag: String): Int {
        // A key that was never written reads as MAP_VALUE_DEFAULT (1).
        val mapValue = mapCacheHolder.getInt(mapTypeTag, MixMapValue.MAP_VALUE_DEFAULT)
        //验证本地缓存是否是正常值
        return if (user.hasPremiumPet() || !isRestrictedMapValue(mapValue)) {
            mapValue
        } else {
            MixMapValue.MAP_VALUE_DEFAULT
        }
    }

    /**
     * 仅高级用户能用的地图
     */
    private fun isRestrictedMapValue(mapValue: Int): Boolean {
        // Only 2 (MB) and 3 (OSM) count; 0, 1 and any other Int pass through readMapType
        // unchanged.
        return mapValue == MixMapValue.MAP_VALUE_MB || mapValue == MixMapValue.MAP_VALUE_OSM
    }
}
