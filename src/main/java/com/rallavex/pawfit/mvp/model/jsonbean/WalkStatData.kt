package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The figures of a whole walk (walkstat): its average distance over the walking pets (km).
 */
class WalkStatData {
    var walk: Long = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var avgDistance: Double = 0.0
}
