/*
 * Turns a stored MessageRecord into displayable message content. create returns null unless the
 * record's pid is known and both a title and formatted content exist, copying ids, type, template
 * id and receive time across. Most other properties are read-only aliases of constructor fields.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

/**
 * Generated equals and hashCode cover all eight constructor fields, the source record included,
 * but not the lazy pair.
 */
data class MessageContent(
        val mid: Long,
        val pid: Long,
        val msgType: Long,
        val contentType: Long,
        val time: Long,
        val title: String,
        private val _content: String,
        /**
         * 源记录
         */
        val record: MessageRecord
) {
    val content: String
        get() = _content

    val msgTypeValue: Long
        get() = msgType

    val recordValue: MessageRecord
        get() = record

    val messageId: Long
        get() = mid

    /**
     * The id the message was sent under: its pid.
     */
    val senderId: Long
        get() = pid

    val midValue: Long get() = mid

    val timeValue: Long get() = time

    /**
     * id对
     */
    val petAndMsgType: PetAndMsgType by lazy {
        PetAndMsgType(pid, msgType)
    }

    companion object {
        @JvmStatic
        fun create(user: UserRecord, messageTemplates: MessageTemplates, messageRecord: MessageRecord): MessageContent? {
            // Checked first, so an unknown pid skips title lookup and formatting.
            if (messageRecord.pid !in MessageIdManager.getAllMessageIds()) {
                return null
            }
            // A missing title or content aborts with null rather than a partial message.
            val title = MessageTemplates.getTitle(messageRecord.msgTypeId) ?: return null
            val content = messageTemplates.formatSafely(messageRecord.templateId, user, messageRecord.values) ?: return null
            return MessageContent(
                mid = messageRecord.mid,
                pid = messageRecord.pid,
                msgType = messageRecord.msgTypeId,
                contentType = messageRecord.templateId,
                time = messageRecord.receiveTime,
                title = title,
                _content = content,
                record = messageRecord
            )
        }
    }

}
