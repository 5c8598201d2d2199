/*
 * Loads messages for AppUser.currentUser() through MessageDataRepository and hands the results to
 * the view. Each Rx query is observed through observeOnMainThread, and its errors go to
 * bugReportTools.pushErr with a tag naming the query. loadMessages only stores the templates that
 * clearMessages later reads, so it must run first.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.contract.MessageCenterContract
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable

class MessageCenterPresenter(
    private val view: MessageCenterContract.IView,
    private val messageDataRepository: MessageDataRepository,
) :
    MessageCenterContract.Presenter
    , IDisposables by IDisposablesImpl() {
    // Set only by loadMessages; clearMessages throws if called before it.
    private lateinit var messageTemplates: MessageTemplates

    // Fetches the latest message for one pet and message type and passes it to view.showMessage.
    override fun markMessageRead(petAndMsgType: PetAndMsgType, messageTemplates: MessageTemplates) {
        val user = AppUser.currentUser()
        val disposable = messageDataRepository.getLatestMessage(user, petAndMsgType, messageTemplates)
            .observeOnMainThread()
            .subscribe({
                view.showMessage(it)
            }, {
                App.instance.bugReportTools.pushErr(it, "queryMessagePetAndType")
            })
        add(disposable)
    }

    override fun loadMessages(messageTemplates: MessageTemplates) {
        this.messageTemplates = messageTemplates
    }

    override fun filterMessages(
        petAndMsgTypes: Set<PetAndMsgType>,
        data: List<MessageContent>,
        messageTemplates: MessageTemplates
    ) {
        val user = AppUser.currentUser()
        // Fetches the latest message for each requested type and gathers them into one list. If
        // any fetch fails, toList fails and the view is not updated. An empty set yields an empty
        // list, so the view gets data unchanged apart from sorting.
        val disposable = Observable.fromIterable(petAndMsgTypes)
            .flatMap {
                messageDataRepository.getLatestMessage(user, it, messageTemplates)
            }
            .toList()
            .observeOnMainThread()
            .subscribe({
                // Old entries for the refreshed types are replaced with the fetched ones. Example:
                // types {A}, data holding messages of types A, B and C, and one fetched A message
                // give B, C and the new A, sorted newest first.
                val items = HashSet(petAndMsgTypes)
                val list =
                    data.filter {
                        !items.contains(it.petAndMsgType)
                    }
                        .toMutableList()
                        .apply {
                            addAll(it)
                        }
                // Sorting is skipped for zero or one item. flatMap may emit in any order, and the
                // sort also orders the fetched messages.
                if (list.size > 1)
                    list.sortWith(compareByDescending<MessageContent> { it.time })
                view.showMessages(list)
            }, {
                App.instance.bugReportTools.pushErr(it, "queryMessagePetAndTypes")
            })
        add(disposable)
    }

    // The repository is called directly, with no subscription and no view update.
    override fun markAsRead(msg: MessageContent) {
        val user = AppUser.currentUser()
        messageDataRepository.markMessageRead(user, msg)
    }

    // Reloads all messages with the templates stored by loadMessages and replaces the view's list.
    override fun clearMessages() {
        val user = AppUser.currentUser()
        val disposable = messageDataRepository.getAllMessages(user, messageTemplates)
            .observeOnMainThread()
            .subscribe({
                view.showMessages(it)
            }, {
                App.instance.bugReportTools.pushErr(it, "clearMessages")
                it.printStackTrace()
            })
        add(disposable)
    }

    override fun refreshMessages() {
        val user = AppUser.currentUser()
        val disposable = messageDataRepository.getReadTimes(user)
            .observeOnMainThread()
            .subscribe({
                view.showReadRecord(it)
            }, {
                App.instance.bugReportTools.pushErr(it, "refreshMessages")
            })
        add(disposable)
    }
}
