package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Whether the plan can be paid by WeChat for the billing item.
 */
class PreCheckStatus(
    var item: Long = 0,
    var plan: Long = 0,
    var payable: Boolean = false
)
