/*
 * Carries a query time window and a range window.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class ActivityRequest(
        val queryStartTime: Long,
        val queryEndTime: Long,
        val rangeStart: Long,
        val rangeEnd: Long
)
