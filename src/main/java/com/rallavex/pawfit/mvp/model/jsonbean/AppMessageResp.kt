package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to a message query: the id of the newest message, the messages after the asked id and
 * the count of messages still waiting on the server (0 when it sends none).
 */
class AppMessageResp(
    var msgId: Long = 0,
    var messages: List<AppMessage>? = null,
    var total: Int = 0
)
