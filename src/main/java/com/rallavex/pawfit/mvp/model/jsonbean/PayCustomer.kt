package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The user's account on the payment server (cid) and its billing items.
 */
class PayCustomer {
    var uid: Long = 0
    var cid: String? = null
    var billingItems: List<BillingItem>? = null
}
