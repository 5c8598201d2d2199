/*
 * Enum of eight pet card guide types, starting with NONE.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class PetCardGuideType {

    NONE,
    SIGNAL,
    GPS_WEAK,
    GPS_FOUND,
    LOCATION_TIME,
    NO_SIGNAL,
    LOW_POWER,
    CHARGING
}
