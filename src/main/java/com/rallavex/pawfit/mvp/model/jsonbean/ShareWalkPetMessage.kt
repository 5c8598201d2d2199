package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Posted on the event bus when a friend's live walk share arrives.
 */
class ShareWalkPetMessage(val response: WalkShareResponse)
