package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A friend (byUser) started or stopped sharing their walk (walk) live.
 */
@Parcelize
class WalkShareResponse(
    var walk: Long = 0,
    var byUser: Long = 0,
    var isSharing: Boolean = false,
    /** The sharer's name and the shared pet's name. */
    var byName: String? = null,
    var petName: String? = null
) : Parcelable
