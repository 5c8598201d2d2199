/*
 * Immutable Jsonable holder of four Long bounds: a query start and end pair and a range start and
 * end pair.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.interfaces.Jsonable

data class TripRequest(
    val queryStartTime: Long,
    val queryEndTime: Long,
    val rangeStart: Long,
    val rangeEnd: Long
) : Jsonable
