/*
 * Builds a warning message from one parsed response as a (MessageRecord) -> Unit callback. It sets
 * seq and the receive time first, then picks the message type, template and template values from
 * the warning kind. It may then post a local notification.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseWarningResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.ui.module.NotificationHandler
import com.rallavex.pawfit.value.ConstValue

/**
 * 按预警类型（低电量、拆卸、温度）填充消息记录，并按需弹出通知
 */
internal class ApplyWarningLambda(
    private val seq: String,
    private val response: FireBaseWarningResponse,
    private val proxy: BaseFirebaseMessageProxy,
    private val index: Int,
    private val notifyEnabled: Boolean?,
) : (MessageRecord) -> Unit {
    override fun invoke(it: MessageRecord) {
        it.seq = seq
        // The message time is scaled by 1000, so 42 becomes 42000; a null time uses the proxy's
        // default for this index and seq.
        it.receiveTime = response.messageTime?.let { messageTime ->
            messageTime * 1000
        } ?: proxy.defaultReceiveTime(index, seq)
        // The flags are tested in order, so power wins over disassemble and disassemble wins over
        // temperature. If none is set, msgTypeId, templateId and values keep whatever the record
        // already held.
        if (response.isPower) {
            it.msgTypeId = 201L
            it.templateId = 400L
            it.values = TemplateValues(
                "PID" to it.pid,
                "TYPE_NUMBER_VALUE" to response.value
            )
        } else if (response.isDisassemble) {
            it.msgTypeId = 204L
            it.templateId = 404L
            it.values = TemplateValues(
                "PID" to it.pid,
                "TIME" to it.receiveTime
            )
        } else if (response.isTemperature) {
            it.msgTypeId = 203L
            it.templateId = 403L
            it.values = TemplateValues(
                "PID" to it.pid,
                "TIME" to it.receiveTime,
                "TYPE_NUMBER_VALUE" to response.value
            )
        }

        // The notification fires only when remote push is off and notifyEnabled is not false; null
        // counts as enabled, and this check also runs when no warning branch matched.
        if (!ConstValue.isRemotePushEnabled() && notifyEnabled != false) {
            NotificationHandler.notifyMessage(it)
        }
    }
}
