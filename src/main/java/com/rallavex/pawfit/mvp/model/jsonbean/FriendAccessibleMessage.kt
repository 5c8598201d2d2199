package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A walk friend let the user see their location or stopped it.
 */
class FriendAccessibleMessage(
    var friendId: Long = 0,
    var accessible: Boolean = false,
    /** the id and post time of the app message that carried it */
    var id: Long = 0,
    var time: Long = 0
)
