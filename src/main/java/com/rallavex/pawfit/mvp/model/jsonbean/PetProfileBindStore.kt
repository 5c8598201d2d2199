package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Where setting up a tracker from the pet's profile was left: the page, and whether the safe zone
 * step was shown.
 */
class PetProfileBindStore(
    var pid: Long,
    var currentPage: PetProfileBindPage,
    var safeZoneShown: Boolean = false
)
