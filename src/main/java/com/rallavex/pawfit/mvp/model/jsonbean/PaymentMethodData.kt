package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A stored payment method: its token, type and how to show it (a JSON card display).
 */
class PaymentMethodData(
    var id: Long = 0,
    var uid: Long = 0,
    var token: String? = null,
    var type: String? = null,
    var display: String? = null
)
