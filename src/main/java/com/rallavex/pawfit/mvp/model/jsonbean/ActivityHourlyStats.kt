package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One hour of a pet's activity: its start (timestamp), minutes active and resting, distance,
 * calories and steps (pace).
 */
class ActivityHourlyStats(
    var timestamp: Long = 0,
    var active: Double = 0.0,
    var rest: Double = 0.0,
    var distance: Double = 0.0,
    var calorie: Double = 0.0,
    var pace: Int = 0
)
