package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * A badge the server offers: what it is called, its group, the points and steps it is worth and
 * the pet type it is for.
 */
class BadgeData(
    var id: Long = 0,
    var name: String? = null,
    var desc: String? = null,
    var category: String? = null,
    var points: Long = 0,
    var steps: Long = 0,
    var type: Int = 0,
    @SerializedName("enable")
    var isEnable: Boolean = false,
    @SerializedName("onlyOnce")
    var isOnlyOnce: Boolean = false
)
