package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Which voice clip (voiceIndex) a tracker plays for a safe zone.
 */
class SafetyZoneVoiceData(
    var safetyZoneId: Long = 0,
    var trackerId: Long = 0,
    var voiceIndex: Int = 0
)
