package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to making the owner of a tracker a walk friend: the friend's id.
 */
class CreateFriendByOwnerResponse(var friendId: Long = 0)
