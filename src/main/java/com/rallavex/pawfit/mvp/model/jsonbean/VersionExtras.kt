package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The download part of a version: the release notes, the markets to offer (letters separated by
 * commas) and the direct download address.
 */
@Parcelize
class VersionExtras(
    var content: String? = null,
    var market: String? = null,
    var downloadUrl: String? = null
) : Parcelable {
    val markets: String?
        get() = market
}
