package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to a message query: the id of the newest message and the messages after the asked id.
 */
class AppMessageResp(
    var msgId: Long = 0,
    var messages: List<AppMessage>? = null
)
