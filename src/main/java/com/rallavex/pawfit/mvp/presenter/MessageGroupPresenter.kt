/*
 * Loads one message group for a view, a page at a time, and deletes messages from it, passing
 * repository results to the view on the main thread. queryMessages must run first, because both
 * query methods read the lateinit templates field and throw if it is unset. Every subscription is
 * added to the delegated disposables, and every failure goes to the bug report tool with a tag
 * naming the call.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.contract.MessageGroupContract
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class MessageGroupPresenter constructor(
    private val view : MessageGroupContract.IView,
    private val messageDataRepository: MessageDataRepository,
) : MessageGroupContract.Presenter, IDisposables by IDisposablesImpl() {

    companion object {

        /**
         * Used as the log tag in deleteMessages.
         */
        const val EMPTY = ""

    }

    private lateinit var messageTemplates: MessageTemplates

    override fun queryLatestMessages(pid: Long, msgType: Long, currentTime: Long) {
        // The repository yields a pair, and its first and second parts become the two arguments of
        // showGroupPage.
        add( messageDataRepository.getMessagePage(AppUser.currentUser(), messageTemplates, pid, msgType, currentTime)
            .observeOnMainThread().subscribe({ pair ->
            view.showGroupPage(pair.first, pair.second)
        }, { error ->
            App.instance.bugReportTools
                .pushErr(error, "queryMessageGroupCurrent")
        }))
    }

    override fun queryMessagesBefore(
        pid: Long,
        msgType: Long,
        lastMinTIme: Long
    ) {

        // Passes a fixed page size of 20 with lastMinTIme as the reference time. Results go to
        // showMessages rather than showGroupPage.
        add( messageDataRepository.getMessagesBeforeTime(AppUser.currentUser(), messageTemplates, pid, msgType, 20,lastMinTIme)
            .observeOnMainThread().subscribe({
            view.showMessages(it)
        }, { error ->
            App.instance.bugReportTools
                .pushErr(error, "queryMessageGroup")
        } ))

    }

    override fun deleteMessages(mids : Set<Long>) {
        AppLog.infoWithTag(EMPTY,"deleteMessages mids = $mids")
        // The view drops these same mids only after the repository delete succeeds. On failure,
        // the view is not updated.
        add( messageDataRepository.deleteMessages(mids).observeOnMainThread().subscribe({
            view.showMessagesDeleted(mids)
        }, {error ->
            App.instance.bugReportTools
                .pushErr(error, "deleteMessages")
            error.printStackTrace()
        }))

    }

    override fun queryMessages(messageTemplates: MessageTemplates) {
        // Only stores the templates for later queries and makes no query itself.
        this.messageTemplates = messageTemplates
    }

}
