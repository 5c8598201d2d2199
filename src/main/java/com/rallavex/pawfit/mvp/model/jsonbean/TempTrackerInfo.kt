/*
 * Parcelable holder of a tracker identity and its TrackerType, with getters that forward the type
 * and its typeId.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TempTrackerInfo(val identity: String, val trackerType: TrackerType):Parcelable {

    val typeId: Long
        get() = trackerType.typeId

    val trackerTypeValue: TrackerType
        get() = trackerType
}
