package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The id of the tracker a power query was made for.
 */
class TrackerId(var tid: Long = 0)
