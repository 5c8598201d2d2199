package com.rallavex.pawfit.mvp.model.jsonbean

/** The id the walk server gave a new walk friend. */
class CreateFriendResp(var id: Long = 0)
