package com.rallavex.pawfit.mvp.model.jsonbean

/** The id the walk server gave a friend's new pet. */
class AddWalkPetResponse(var id: Long = 0)
