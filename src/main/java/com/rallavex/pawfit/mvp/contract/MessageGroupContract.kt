/*
 * Defines the contract for a message group page. The presenter queries messages by template, or by
 * pid and msgType either before a time or up to a current time, and deletes messages by id. The
 * view shows pages, lists and deletions.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent

interface MessageGroupContract {

    interface IView {
        fun showGroupPage(currentPosition: Int, data: List<MessageContent>)
        /**
         * A Set, so duplicate message ids collapse before deleting.
         */
        fun showMessagesDeleted(mids: Set<Long>)
        fun showMessages(data: List<MessageContent>)
    }

    interface Presenter : BaseSimplePresenter {
        fun deleteMessages(mids: Set<Long>)
        fun queryMessagesBefore(pid: Long, msgType: Long, lastMinTime: Long)
        fun queryLatestMessages(pid: Long, msgType: Long, currentTime: Long)
        fun queryMessages(messageTemplates: MessageTemplates)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        /**
         * Page size constant for the message group, set to 20.
         */
        const val groupPageSize = 20
    }
}
