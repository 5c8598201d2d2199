/*
 * Value pair of a tracker id and a message type code; as a data class it compares by both fields.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class TrackerAndMsgType(
    val tid: Long,
    val msgType: Int
)
