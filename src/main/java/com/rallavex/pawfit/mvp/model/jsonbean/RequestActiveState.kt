/*
 * Immutable pair of a tracker id and its active status, read through getters.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class RequestActiveState(
    private val tid: Long,
    private val trackerActiveStatus: TrackerActiveStatus
) {
    fun getTrackerId() = tid
    fun getTrackerActiveStatus() = trackerActiveStatus
}
