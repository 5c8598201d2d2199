package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The token a new payment method is added with.
 */
class PaymentMethodToken(var token: String? = null)
