/*
 * Parcelable record of a media marker's url, pet name and time, so it can pass between components.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MediaMarkerInfo(val url: String, val petName: String, val time: Long) : Parcelable
