package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage

interface AppMessageContract {
    interface Presenter : BaseSimplePresenter{
        /**
         * Loads the messages newer than msgId; saveLastMessageId stores the id of the last one
         * handled.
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
