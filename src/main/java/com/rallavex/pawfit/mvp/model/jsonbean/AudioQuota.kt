package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * How many voice clips a tracker may still take, of how many in all.
 */
class AudioQuota(
    var remaining: Int = 0,
    var total: Int = 0
)
