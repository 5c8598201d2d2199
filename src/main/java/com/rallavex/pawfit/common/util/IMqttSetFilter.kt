package com.rallavex.pawfit.common.util

/**
 * Decides which MQTT messages are new: per pet and type by time, and by sequence id.
 */
interface IMqttSetFilter {
    fun isNewMessage(petId: Long, msg: Int, time: Long): Boolean
    fun markSeen(id: String, msg: Int, time: Long)
    fun isSeen(sequence: String): Boolean
}
