/*
 * Defines the message center contract. For a MessageTemplates, the presenter loads, filters,
 * refreshes, clears and marks messages read. The view shows one message, a list of messages, or a
 * read record.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType

interface MessageCenterContract {

    interface IView {
        fun showMessage(item: MessageContent)
        /**
         * The read record is a mutable HashMap keyed by PetAndMsgType, with one Long per key.
         */
        fun showReadRecord(readRecord: HashMap<PetAndMsgType, Long>)
        fun showMessages(items: List<MessageContent>)
    }

    interface Presenter : BaseSimplePresenter {
        fun markMessageRead(petAndMsgType: PetAndMsgType, messageTemplates: MessageTemplates)
        fun loadMessages(messageTemplates: MessageTemplates)
        fun filterMessages(petAndMsgTypes: Set<PetAndMsgType>, data: List<MessageContent>, messageTemplates: MessageTemplates)
        fun markAsRead(msg: MessageContent)
        fun clearMessages()
        fun refreshMessages()
    }

    interface View : BaseSimpleView<Presenter>, IView

}
