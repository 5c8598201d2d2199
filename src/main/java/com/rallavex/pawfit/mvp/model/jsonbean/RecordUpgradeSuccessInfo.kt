/*
 * Stores an upgrade version string and a notify flag as JSON under fixed Gson names.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName
import com.rallavex.base.interfaces.Jsonable

data class RecordUpgradeSuccessInfo(
    @SerializedName("version")
    var version: String,
    @SerializedName("notify")
    var notify: Boolean,
) : Jsonable
