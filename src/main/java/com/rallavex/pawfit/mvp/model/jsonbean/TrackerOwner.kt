package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Who a bound tracker belongs to: the user and the pet it is on.
 */
class TrackerOwner(
    var userId: Long = 0,
    var petId: Long = 0
)
