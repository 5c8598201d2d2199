/*
 * Defines the message search contract: the presenter searches by keywords, pages back before a
 * time, or queries by template, and the view receives each result list.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent

interface MessageSearchContract {

    interface IView {
        fun showSearchResults(data: List<MessageContent>)
    }

    interface Presenter : BaseSimplePresenter {
        fun searchMessagesBefore(lastMinTime: Long)
        fun queryMessagesByTemplate(messageTemplates: MessageTemplates)
        fun searchMessages(keywords: String)
    }

    interface View : BaseSimpleView<Presenter>, IView

    companion object {
        /**
         * This is separate from groupPageSize, so changing one leaves the other at 20.
         */
        const val searchPageSize = 20
    }
}
