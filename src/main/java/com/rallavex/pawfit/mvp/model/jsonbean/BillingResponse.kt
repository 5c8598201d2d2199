package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A pushed billing notice for a tracker (target, trackId): its billing status (EXPIRED,
 * RESTRICTED, FAILURE...) and when it took effect (time, milliseconds).
 */
class BillingResponse : FireBaseResponse() {
    var target: String? = null
    var status: String? = null
    var time: Long = 0
}
