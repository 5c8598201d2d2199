package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.contract.AppMessageContract
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository

/**
 * Loads the app messages newer than a message id and stores the id of the last one handled.
 */
class AppMessagePresenter(
    private val view: AppMessageContract.IView,
    private val userDataRepository: UserDataRepository
) : AppMessageContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun loadAppMessages(msgId: Long) {
        val user = getCurrentUserRecord()
        userDataRepository.fetchAppMessage(user, msgId)
            .observeOnMainThread()
            .subscribe({ result ->
                // An empty batch is not reported, so the stored id stays where it is.
                val messages = result?.msgs.orEmpty()
                if (messages.isNotEmpty()) {
                    view.onAppMessages(messages)
                }
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
            })
            .also { add(it) }
    }

    override fun saveLastMessageId(id: Long) {
        val user = getCurrentUserRecord()
        userDataRepository.saveAppMessageId(user, id)
            .observeOnMainThread()
            .subscribe({}, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
            })
            .also { add(it) }
    }

    companion object {
        private const val TAG = "AppMessagePresenter"
    }
}
