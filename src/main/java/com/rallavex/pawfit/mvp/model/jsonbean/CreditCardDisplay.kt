package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * How a stored card is shown: its type and masked number.
 */
class CreditCardDisplay(
    var type: String? = null,
    var cardNumber: String? = null
)
