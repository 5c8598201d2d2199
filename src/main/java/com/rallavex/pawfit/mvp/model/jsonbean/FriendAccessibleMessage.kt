package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A walk friend let the user see their location or stopped it.
 */
class FriendAccessibleMessage(
    var friendId: Long = 0,
    var accessible: Boolean = false
)
