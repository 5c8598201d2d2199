package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The id of a tracker's billing item.
 */
class BillingItemId(var id: Long = 0)
