/*
 * Forwards start and stop requests for the current user's reader records to MessageDataRepository.
 * The start subscription is kept in the delegated IDisposables holder so it can be disposed.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.ReaderContract
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class ReaderPresenter(
        private val view: ReaderContract.IView,
        private val messageDataRepository: MessageDataRepository
) : ReaderContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun startReader() {
        val record = AppUser.getUser()
        messageDataRepository.getReaderRecords(record)
                .observeOnMainThread()
                .subscribe({ }, { })
                .also { add(it) }
    }

    override fun stopReader() {
        val record = AppUser.getUser()
        messageDataRepository.clearReaderRecords(record)
    }

}
