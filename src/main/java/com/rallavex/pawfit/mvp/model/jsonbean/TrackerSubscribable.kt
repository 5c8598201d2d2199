package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Whether a tracker (target) can take a subscription, and its billing status.
 */
class TrackerSubscribable(
    var target: String? = null,
    var subscribable: Boolean = false,
    var status: String? = null
)
