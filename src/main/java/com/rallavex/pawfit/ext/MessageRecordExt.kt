/*
 * Derived MessageRecord properties: every record maps to the same channel id, and type 202 marks a
 * safety zone message.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.mvp.model.room.record.MessageRecord

val MessageRecord.msgChannelId: String
    get() = "app_msg_channel"

val MessageRecord.isSafetyZoneMessage:Boolean
    get()=msgTypeId==202L
