package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * live check计时
 * @param gpsLiveCheckTimer gps live check计时
 * @param lightLiveCheckTimer light live check 计时
 * @param speakerLiveCheckTimer speaker live check 计时
 */
data class LiveCheckData(
    val gpsLiveCheckTimer: Long?,
    val lightLiveCheckTimer: Long?,
    val speakerLiveCheckTimer: Long?
)
