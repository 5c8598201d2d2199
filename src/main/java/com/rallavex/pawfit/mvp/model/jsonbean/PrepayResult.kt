package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The billing item a payment is about to be made for, and its status.
 */
class PrepayResult(
    var item: Long = 0,
    var status: String? = null
)
