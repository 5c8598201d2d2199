package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Where a friend sharing their location is, and when (milliseconds).
 */
class FriendLocationResp(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var time: Long = 0
)
