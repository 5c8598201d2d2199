package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One located point of a tracker's trip as the server sends it: where, how accurate, how it was
 * located (lbsType) and when (updateTime).
 */
class TripData(
    var rid: Long = 0,
    var updateTime: Long = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var accuracy: Double = 0.0,
    var lbsType: Int = 0,
    var tenantId: Int = 0,
    var projectId: Int = 0
)
