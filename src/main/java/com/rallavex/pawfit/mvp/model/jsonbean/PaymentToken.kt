package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The token the payment page is opened with.
 */
class PaymentToken(var token: String? = null)
