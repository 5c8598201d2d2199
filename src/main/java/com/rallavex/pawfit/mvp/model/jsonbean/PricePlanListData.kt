package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The plans on sale.
 */
class PricePlanListData(var plans: List<PricePlanData>? = null)
