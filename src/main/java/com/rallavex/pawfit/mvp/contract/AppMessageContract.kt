package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage

interface AppMessageContract {
    interface Presenter : BaseSimplePresenter{
        /**
         * Messages are addressed by id for both deletion and marking as read.
         */
        fun loadAppMessages(msgId: Long)
        fun saveLastMessageId(id: Long)
    }
    interface IView{

        fun onAppMessages(messages: List<AppMessage>)
    }

    interface View:BaseSimpleView<Presenter>,IView{

    }
}
