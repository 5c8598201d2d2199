package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The card a payment was made with as the payment record shows it: its type and masked number,
 * whether it renews, and the months of the plan it upgraded from.
 */
class BillCardDisplay(
    var isRecurring: Boolean = false,
    var type: String? = null,
    var cardNumber: String? = null,
    var upgradeFromMonths: Int = 0
)
