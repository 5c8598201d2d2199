/*
 * Runs paged keyword searches over messages for a view, fetching on the IO scheduler and
 * delivering results on the main thread. searchMessages only sets the keyword, disposing the old
 * subscription holder and creating a new one. searchMessagesBefore then runs the actual query.
 * queryMessagesByTemplate must be called before a search with a non-empty keyword, since the
 * templates field is lateinit.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.utils.AppLog
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.contract.MessageSearchContract
import com.rallavex.pawfit.mvp.model.jsonbean.MessageFilter
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.disposables.Disposable

class MessageSearchPresenter constructor(
    private val view: MessageSearchContract.IView,
    private val messageDataRepository: MessageDataRepository,
) : MessageSearchContract.Presenter, ISubscriptioner {

    private var filter: MessageFilter? = null

    override fun searchMessagesBefore(lastMinTime: Long) {
        val user = AppUser.currentUser()
        // An empty keyword, which is the initial state, makes this call a no-op, so nothing
        // reaches the view.
        if (keywords.isNotEmpty()) {  // 以keywords作为搜索词，查询数据
            messageDataRepository.searchMessages(
                user, messageTemplates, keywords,
                20, lastMinTime // page size
            ).subscribeOnIo()
                .observeOnMainThread()
                .subscribe({ view.showSearchResults(it) }) { error ->
                    App.instance.bugReportTools
                        .pushErr(error, "queryMessagesByKeywords")
                    AppLog.error(AppLog.getStackTraceString(error))
                }
                .also { subscriptioner.add(it) }

        }
    }

    override fun add(subscription: Disposable) {
        // Goes to whichever holder is current, so after searchMessages it lands in the new one.
        subscriptioner.add(subscription)
    }

    override fun dispose() {
        // Disposes only the current holder. searchMessages swaps in a fresh one afterwards.
        subscriptioner.dispose()
    }

    override fun queryMessagesByTemplate(messageTemplates: MessageTemplates) {
        this.messageTemplates = messageTemplates
    }

    fun release() {
        dispose()
    }

    private var keywords = String() // 查询keywords通知列表中的关键词
    private lateinit var messageTemplates: MessageTemplates // 查询消息列表依赖的模版
    private var subscriptioner: ISubscriptioner = Subscriptioner()

    override fun searchMessages(keywords: String) {
        this.filter = null
        this.keywords = keywords
        // Disposing before the swap stops requests pending for the previous keyword, so their
        // results cannot reach the view once the keyword has changed.
        dispose()
        subscriptioner = Subscriptioner()
    }

}
