package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.SubscriptionPlanRecord

/**
 * A plan as the server sent it and as it is stored.
 */
data class PricePlanDataPair(
    val data: PricePlanData,
    val record: SubscriptionPlanRecord
)
