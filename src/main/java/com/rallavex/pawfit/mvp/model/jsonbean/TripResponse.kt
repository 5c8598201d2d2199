/*
 * Gson-mapped reply pairing a tracker id with its list of TripData, with both exposed through
 * getters because the fields are private.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

data class TripResponse(
    @SerializedName("tracker")
    private val tid: Long,
    @SerializedName("coordinates")
    private val trips: List<TripData>
) {

    fun getTrackerId(): Long {
        return tid
    }

    fun getTripList(): List<TripData> {
        return trips
    }
}
