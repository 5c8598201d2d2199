package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * The data a tracker used, in bytes.
 */
class DataUsage(
    var tid: Long = 0,
    @SerializedName("used")
    var amount: Long = 0
)
