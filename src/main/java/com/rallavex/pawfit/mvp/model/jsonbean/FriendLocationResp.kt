package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName
import com.rallavex.imap.ILatLng

/**
 * Where a friend sharing their location is, and when (milliseconds).
 */
class FriendLocationResp(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    @SerializedName("time")
    var updateTime: Long = 0
) {
    val location: ILatLng
        get() = ILatLng(latitude, longitude)
}
