/*
 * Groups a tracker record with its version and an accompanying text.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

data class VersionSuccessInfo(
    val tracker: TrackerRecord,
    val version: TrackerVersion,
    val text: String
)
