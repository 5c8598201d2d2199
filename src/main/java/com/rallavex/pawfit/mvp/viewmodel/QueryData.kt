package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * One queued activity query of MainActivityViewModel: the pet and its day range.
 */
data class QueryData(
    val pet: BasePetRecord,
    val showMinDay: Day,
    val startDay: Day,
    val endDay: Day
)
