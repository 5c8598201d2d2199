package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Whether the plan can be bought for the billing item.
 */
class PlanPayable(
    var item: Long = 0,
    var plan: Long = 0,
    var payable: Boolean = false
)
