package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One page of new messages (msgs), the id of the newest one, and the server's count of messages
 * still waiting past this page (total; none when the server sends no count).
 */
class AppMessageResult(
    val latestMessageId: Long,
    val msgs: List<AppMessage>,
    val total: Int
)
