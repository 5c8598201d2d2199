package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's (identity) billing item: its status (ACTIVE, INACTIVE, EXPIRED), the plan and
 * payment it runs on now and the next ones.
 */
class BillingItem {
    var id: Long = 0
    var uid: Long = 0
    var identity: String? = null
    var status: String? = null
    var currentPlan: PricePlanData? = null
    var currentPayment: PaymentStatus? = null
    var nextPlan: PricePlanData? = null
    var nextPayment: PaymentStatus? = null
}
