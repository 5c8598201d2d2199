package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.isDuplicateSeq
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord

class AppMessageService : BaseAppMessageService() {


    override fun handleMsgGroups(msgGroups: Map<String, List<Map<String, String>>>) {
        val msgs: MutableList<OtherMqttLikeMsg> = mutableListOf()
        // Groups are keyed by tracker and message code ("12_114"), and items within a group are
        // handled in list order.
        for ((trackerAndMsg, group) in msgGroups) {
            for ((index, item) in group.withIndex()) {
                val msgId = item["MSG"]
                // For a group of 3 items, indices 0, 1 and 2 pass false, false and true.
                if (msgId == "113") {
                    try {
                        // only the last message of a group is flagged as last
                        getFirebaseMessageProxy()?.handleMessageData(item, true, index == group.size - 1)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                } else if (msgId == "114") {
                    try {
                        val seq = item["SEQ"]
                        // A missing MSG becomes -1. A non-numeric value throws and is caught
                        // below.
                        val msgIdInteger = item["MSG"]?.toInt() ?: -1
                        // Items without a SEQ, or whose sequence was already seen, are skipped.
                        if (seq != null&&!getApp().isDuplicateSeq(seq,msgIdInteger,parseMessageId(msgIdInteger,seq))) {
                            val convertor = GsonsHolder.getConvertor()
                            // Round-trips the string map through a JSON tree to build
                            // OtherMqttLikeMsg.
                            val msg: OtherMqttLikeMsg = convertor.fromJson(
                                convertor.toJsonTree(item),
                                object : TypeToken<OtherMqttLikeMsg>() {}.type
                            )
                            msgs.add(msg)
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }

        }
        // each shared walk report is kept as a message of type 30003 (a friend's, no pet of this user)
        val user = getCurrentUser() ?: return
        for (msg in msgs) {
            MessageRecord().apply {
                uid = user.id
                pid = Long.MIN_VALUE
                msgTypeId = 30003L
                setTemplateId(30003L)
                setReceiveTime(msg.time)
                setValues(TemplateValues("WALK_ID" to msg.walk, "PID" to msg.pid, "FRIEND_ID" to msg.byUser, "TIME" to msg.time))
            }.also { getMessageRepository().insertMessage(user, it) }
        }
    }
}
