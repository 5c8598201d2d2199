package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The server's login reply: the user's id and the session id, both as text.
 */
data class UserID(
    var userId: String = "",
    var sessionId: String = ""
)
