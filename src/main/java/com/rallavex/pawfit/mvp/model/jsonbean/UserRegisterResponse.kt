package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The server's reply to a registration: the new user's id.
 */
data class UserRegisterResponse(var userId: Long = 0)
