package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * New messages and the id of the newest one.
 */
class AppMessageResult(
    val latestMessageId: Long,
    val messages: List<AppMessage>
)
