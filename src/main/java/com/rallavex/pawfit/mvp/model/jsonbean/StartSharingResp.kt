/*
 * Gson-mapped response body holding the numeric sharingId field from JSON.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

data class StartSharingResp(
        @SerializedName("sharingId")
        var sharingId: Long
)
