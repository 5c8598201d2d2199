package com.rallavex.pawfit.mvp.model.room.record

import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

/**
 * What the safe zone screens read of a zone, whether the user's own (SafeZoneRecord) or shared
 * with the user (InviteeSafeZoneRecord).
 */
interface ISafeZoneRecord {
    val sid: Long
    val name: String?
    val icon: Int
    val radius: Double
    val shape: Int
    val latitude: Double
    val longitude: Double
    val location: String?
    val locationLang: String?
    val vertices: Vertices?
    val wifis: List<WifiInfo>
    val isEnable: Boolean
}
