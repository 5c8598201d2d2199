/*
 * Holds two mutable flags, both false by default, for a new location and a host stop.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class GetHostLocationStatus(
    var hasNewLocation: Boolean = false,
    var isHostStop: Boolean = false
)
