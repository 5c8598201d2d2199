package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The server's time of a request it took, in milliseconds.
 */
class TimeResp(var time: Long = 0)
