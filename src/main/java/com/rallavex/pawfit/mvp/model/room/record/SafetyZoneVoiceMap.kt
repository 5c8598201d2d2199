package com.rallavex.pawfit.mvp.model.room.record

/**
 * Which voice each tracker plays for one safety zone: tracker id to voice id. Stored as JSON in
 * the `trackerToVoiceMap` column of `safety_zone_voice`.
 */
class SafetyZoneVoiceMap {
    var map: MutableMap<Long, Long> = HashMap()
}
