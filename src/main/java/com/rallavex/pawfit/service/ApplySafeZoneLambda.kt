/*
 * Builds a safe-zone message from one parsed response as a (MessageRecord) -> Unit callback that
 * fills in the record's type, template, time and template values. It then may post a local
 * notification. The proxy and index are used only when the response carries no time.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSafeZoneResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.ui.module.NotificationHandler
import com.rallavex.pawfit.value.ConstValue

/**
 * 按进出安全区填充消息记录，并按需弹出通知
 */
internal class ApplySafeZoneLambda(
    private val seq: String,
    private val response: FireBaseSafeZoneResponse,
    private val proxy: BaseFirebaseMessageProxy,
    private val index: Int,
    private val notifyEnabled: Boolean?,
) : (MessageRecord) -> Unit {
    override fun invoke(it: MessageRecord) {
        it.seq = seq
        it.msgTypeId = 202L
        // Leaving the zone selects template 401 and entering selects 402, and both use message
        // type 202.
        it.templateId = if (response.isOut) {
            401L
        } else {
            402L
        }
        // The response time is scaled by 1000, so 1700 becomes 1700000; a null time falls back to
        // the proxy's default for this index and seq.
        it.receiveTime = response.time?.let { time ->
            time * 1000
        } ?: proxy.defaultReceiveTime(index, seq)
        // This runs after receiveTime is set, so TIME holds the resolved value, and PID reads the
        // pid already on the record.
        it.values = TemplateValues(
            "PID" to it.pid,
            "TIME" to it.receiveTime,
            "SAFE_ZONE_ID" to response.zoneId,
            "SAFE_ZONE_NAME" to response.zoneName
        )
        // The local notification appears only when remote push is disabled and notifyEnabled is
        // true or null; false suppresses it.
        if (!ConstValue.isRemotePushEnabled() && notifyEnabled != false) {
            NotificationHandler.notifyMessage(it)
        }
    }
}
