package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A location-sharing message: the host (hostId, name) asks the friend (friendId) to share
 * locations in the sharing sharingId, or ends it. state is REQUEST, ACCEPTED, REMOVED...; time is
 * when it was sent (milliseconds).
 */
@Parcelize
class ShareLocationMsg(
    var id: Long = 0,
    var sharingId: Long = 0,
    var hostId: Long = 0,
    var friendId: Long = 0,
    var name: String? = null,
    var state: String? = null,
    var time: Long = 0,
    /** The friend lets the host see the friend's location. */
    var isAccessibleToHost: Boolean = false
) : Parcelable
