package com.rallavex.pawfit.mvp.ui.messenger.message

import com.rallavex.pawfit.mvp.model.room.record.MessageRecord

/**
 * Posted once an incoming message has been saved.
 */
class NewMessageRecordMessage(val record: MessageRecord?)
