package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A walk-friend request from senderId to receiverId (REQUEST) or its answer (ACCEPTED) for the
 * friend friendId, with the sender's name, id for others (pawfitId) and image.
 */
@Parcelize
class FriendRequestMessage(
    var senderId: Long = 0,
    var receiverId: Long = 0,
    var friendId: Long = 0,
    var state: String? = null,
    var receiveTime: Long = 0,
    var name: String? = null,
    var pawfitId: String? = null,
    var imageUri: String? = null,
    /** the id and post time of the app message that carried it */
    var id: Long = 0,
    var time: Long = 0
) : Parcelable {
    val notNullId: String
        get() = pawfitId ?: ""
}
