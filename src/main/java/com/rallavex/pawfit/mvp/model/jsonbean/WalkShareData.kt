package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One live share of a walk as the walk server lists it (listliveshare): the walk and the
 * selected-pet ids of the walk's pets it shows (none once the share has ended).
 */
class WalkShareData(
    var walk: Long = 0,
    var pets: List<Long>? = null
)
