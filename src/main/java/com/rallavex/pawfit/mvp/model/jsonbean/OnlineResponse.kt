package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Whether a tracker is online.
 */
class OnlineResponse(var isOnline: Boolean = false)
