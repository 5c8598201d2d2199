package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * What a walk marker records, by group: media (photo, video), the pet's activities and what it
 * reacted to. The server names a marker by its enum name.
 */
enum class PawfitWalkMarkerType(val group: PawfitWalkMarkerGroup) {
    PHOTO(PawfitWalkMarkerGroup.MEDIA),
    VIDEO(PawfitWalkMarkerGroup.MEDIA),
    PEE(PawfitWalkMarkerGroup.ACTIVITY),
    POO(PawfitWalkMarkerGroup.ACTIVITY),
    WATER(PawfitWalkMarkerGroup.ACTIVITY),
    FOOD(PawfitWalkMarkerGroup.ACTIVITY),
    DOG(PawfitWalkMarkerGroup.REACTION),
    CAT(PawfitWalkMarkerGroup.REACTION),
    CHILD(PawfitWalkMarkerGroup.REACTION),
    ADULT(PawfitWalkMarkerGroup.REACTION),
    BIKE(PawfitWalkMarkerGroup.REACTION),
    CAR(PawfitWalkMarkerGroup.REACTION),
    NOISE(PawfitWalkMarkerGroup.REACTION),
    UNKNOWN(PawfitWalkMarkerGroup.REACTION)
}
