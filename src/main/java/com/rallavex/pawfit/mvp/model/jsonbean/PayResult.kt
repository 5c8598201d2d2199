package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A submitted payment: its id (payment) and order, and its state (PENDING until it is paid).
 */
class PayResult(
    var id: Long = 0,
    var payment: Long = 0,
    var orderId: String? = null,
    var state: String? = null
)
