package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One coordinate of a pet's walk path as the walk server lists it (listwalkcoorzip); time in
 * milliseconds.
 */
class WalkCoorData(
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var accuracy: Double = 0.0,
    var time: Long = 0
)
