/*
 * Serves message data from a MessageDao, wrapping most DAO calls in RxJava Observables that run on
 * the io scheduler. List queries then switch to the computation scheduler to turn MessageRecord
 * rows into MessageContent with MessageContent.create and the given templates, dropping rows for
 * which it returns null. Writes such as marking read, clearing reader records and inserting
 * messages are fire-and-forget subscriptions, so callers never see their outcome. insertMessage
 * can also post a NewMessageRecordMessage on the default EventBus, and updateMessage builds a
 * record for the current app user and routes it through insertMessage.
 */
package com.rallavex.pawfit.mvp.model.source.message.local

import com.rallavex.base.ext.observeOnComputation
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.MessageFilter
import com.rallavex.pawfit.mvp.model.jsonbean.MessageIdManager
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.room.dao.MessageDao
import com.rallavex.pawfit.mvp.model.room.record.MessageReadRecord
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.ReaderRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.message.MessageDataSource
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.messenger.message.NewMessageRecordMessage

import io.reactivex.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class MessageLocalDataSource(
    private val msgDao: MessageDao
) : MessageDataSource {
    /**
     * Each read record becomes one map entry keyed by pid and msgType with its maxTime as the
     * value; if two records share a key, the one later in the list wins because putAll overwrites.
     */
    override fun getReadTimes(user: UserRecord): Observable<HashMap<PetAndMsgType, Long>> {
        return Observable.create<HashMap<PetAndMsgType, Long>> {
            // These ids limit which pets' read records the DAO query returns.
            val mockPids = MessageIdManager.getAllMessageIds()

            val readRecords = msgDao.queryMessageReads(user.id, mockPids)

            val result: HashMap<PetAndMsgType, Long> = HashMap<PetAndMsgType, Long>().apply {
                putAll(readRecords.map { PetAndMsgType(it.pid, it.msgType) to it.maxTime })
            }

            it.onNext(result)

            it.onComplete()
        }.subscribeOnIo()
    }

    /**
     * Emits at most one item: when no row exists or MessageContent.create returns null, it only
     * completes, so subscribers must handle an empty result.
     */
    override fun getLatestMessage(
        user: UserRecord,
        petAndMsgType: PetAndMsgType,
        messageTemplates: MessageTemplates,
    ): Observable<MessageContent> {
        return Observable.create<MessageContent> {
            val latestMessage =
                msgDao.queryLatestMessage(user.id, petAndMsgType.pid, petAndMsgType.msgType)
            if (latestMessage != null) {
                val messageContent =
                    MessageContent.create(user, messageTemplates, latestMessage)
                if (messageContent != null) {
                    it.onNext(messageContent)
                }
            }
            it.onComplete()
        }.subscribeOnIo()
    }

    override fun getReaderRecords(user: UserRecord): Observable<ReaderRecord> {
        return Observable.create<ReaderRecord> {
            // Emits nothing and just completes when the DAO returns null.
            msgDao.queryReaderInfo(user.id)?.let(it::onNext)
            it.onComplete()
        }.subscribeOnIo()
    }

    override fun markMessageRead(
        user: UserRecord,
        record: MessageContent,
    ) {

        // The emitter never signals next or complete; the subscription only runs the insert on the
        // io scheduler, and the empty error handler discards any failure.
        Observable.create<Void> {
            msgDao.insertMessageRead(
                MessageReadRecord(
                    user.id, record.pid, record.msgType, record.time
                )
            )
        }.subscribeOnIo()
            .subscribe({}, {})

    }

    // Emits the count returned with the page together with the mapped messages
    override fun getMessagePage(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        currentTime: Long,
    ): Observable<Pair<Int, List<MessageContent>>> {
        // The count in the pair passes through unchanged, but rows dropped by mapNotNull can leave
        // the list shorter than the DAO returned.
        return Observable.fromCallable {
            msgDao.queryMessagesWithNewerCount(user.id, pid, msgType, currentTime)

        }.subscribeOnIo()
            .observeOnComputation()
            .map {
                it.first to it.second.mapNotNull { record ->
                    MessageContent.create(user, messageTemplate, record)
                }
            }
    }

    override fun getMessagesAfterTime(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        limit: Int,
        lastMaxTime: Long,
    ): Observable<List<MessageContent>> {
        return Observable.fromCallable {
            msgDao.queryMessagesAfter(user.id, pid, msgType, limit, lastMaxTime)
        }.subscribeOnIo()
            .observeOnComputation()
            .map {
                // The DAO order is reversed before mapping, so rows [a, b, c] are emitted as
                // contents for [c, b, a].
                it
                    .reversed()
                    .mapNotNull { record ->
                        MessageContent.create(user, messageTemplate, record)
                    }
            }
    }

    override fun getMessagesBeforeTime(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        limit: Int,
        lastMinTime: Long,
    ): Observable<List<MessageContent>> {
        return Observable.fromCallable {
            msgDao.queryOlderMessages(
                user.id,
                pid,
                msgType,
                limit,
                lastMinTime
            )
        }
            .subscribeOnIo()
            .observeOnComputation()
            .map { content ->
                content.mapNotNull {
                    // Unlike getMessagesAfterTime, the DAO order is kept as returned.
                    MessageContent.create(user, messageTemplate, it)
                }
            }

    }

    override fun updateMessage(
        tid: Long,
        msgUpdateCall: MessageRecord.() -> Unit,
    ): MessageRecord? {
        // Returns null without inserting anything when no user is signed in or the tid maps to no
        // pet.
        val user = AppUser.currentUser() ?: return null
        val pet = user.getBasePetByTid(tid) ?: return null
        val msg = MessageRecord().apply {
            uid = user.id
            pid = pet.pid
        }
        // The callback runs after uid and pid are set, so it sees them and can overwrite them.
        msgUpdateCall(msg)

        // The insert is asynchronous, so the record is returned before it is saved, and any event
        // follows later.
        insertMessage(user, msg)
        return msg
    }

    override fun getSafeZoneNames(user: UserRecord): Observable<HashMap<Long, String>> {
        return Observable.create<HashMap<Long, String>> {
            val result = HashMap<Long, String>()
            val zoneValues = msgDao.querySafeZoneValues(user.id)
            // Database zone names go in first, and rows with a null zoneName are skipped.
            result.putAll(zoneValues.mapNotNull { zoneValueRecord ->
                zoneValueRecord.zoneName?.let { zoneValueRecord.sid to it }
            })
            // Entries from the user's sidMap are added last, so they replace a database name for
            // the same sid.
            result.putAll(user.sidMap.map { entry ->
                entry.key to entry.value.name
            })
            it.onNext(result)
            it.onComplete()
        }.subscribeOnIo()
    }

    override fun insertMessage(
        user: UserRecord?,
        msg: MessageRecord,
        sendMessageMatcher: (() -> Boolean)?,
    ) {
        // A null user means nothing is saved and no event is posted.
        user ?: return
        Observable.fromCallable {
            msgDao.saveIncomingMessage(user, msg)
        }
            .subscribeOnIo()
            .doOnNext {
                // The event fires only when the DAO reports a save and the matcher is absent or
                // returns true; the matcher runs on the io thread that emitted the result.
                if (it && (sendMessageMatcher == null || sendMessageMatcher())) {
                    EventBus.getDefault().post(NewMessageRecordMessage(msg))
                }
            }
            .subscribe(
                {

                },
                {
                    // Errors from the DAO, the matcher or the post all end here and are only
                    // printed.
                    it.printStackTrace()
                }
            )

    }

    /**
     * Runs synchronously on the caller's thread; the DAO takes lastMinTime before limit, the
     * reverse of this method's parameters.
     */
    override fun queryMessages(
        user: UserRecord,
        messageFilter: MessageFilter,
        limit: Int,
        lastMinTime: Long,
    ): List<MessageRecord> {
        return msgDao.queryFilteredMessages(
            user,
            messageFilter,
            lastMinTime,
            limit,
        )
    }

    override fun searchMessages(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        keywords: String,
        limit: Int,
        lastMinTime: Long,
    ): Observable<List<MessageContent>> {

        return Observable.create<List<MessageContent>> {
            // Exceptions from the search are passed to onError, so subscribers get an error
            // instead of an empty list.
            try {
                val messages = msgDao.searchMessageContents(
                    user,
                    messageTemplate,
                    keywords,
                    lastMinTime,
                    limit,
                )
                it.onNext(messages)
                it.onComplete()
            } catch (e: Throwable) {
                it.onError(e)
            }
        }.subscribeOnIo()
    }

    override fun createMessageFilter(
        user: UserRecord,
        keywords: String,
        safezoneValues: HashMap<Long, String>,
    ): MessageFilter {
        // Synchronous; the filter comes straight from the DAO with no scheduler switch.
        return msgDao.createMessageFilter(user,keywords,safezoneValues)
    }



    override fun getAllMessages(
        user: UserRecord,
        messageTemplates: MessageTemplates,
    ): Observable<List<MessageContent>> {
        // The id list is read when this method is called, not when the Observable is subscribed.
        val mockPids = MessageIdManager.getAllMessageIds().toList()
        return Observable.fromCallable {
            msgDao.queryLatestByPids(
                user.id,
                mockPids
            )

        }.subscribeOnIo()
            .observeOnComputation()
            .map {
                it
                    .mapNotNull { record ->
                        MessageContent.create(user, messageTemplates, record)
                    }
            }
    }

    override fun clearReaderRecords(user: UserRecord) {
        // Same fire-and-forget shape as markMessageRead: no completion is signalled and failures
        // are ignored.
        Observable.create<Void> {
            msgDao.deleteReaderInfo(user.id)
        }.subscribeOnIo()
            .subscribe({}, {})
    }

    override suspend fun clearMessagesByPetAndType(petAndMsgTypes: Set<PetAndMsgType>) {
        // Suspends the caller until the delete finishes on the IO dispatcher.
        withContext(Dispatchers.IO) {
            msgDao.deleteByPetAndMsgTypes(petAndMsgTypes)
        }
    }

    override fun deleteMessages(mids: Set<Long>): Observable<Boolean> {
        // Emits true once the DAO call returns; a thrown exception reaches subscribers as an error
        // rather than false.
        return Observable.fromCallable {
            msgDao.deleteByMids(mids)
            true
        }.subscribeOnIo()
    }
}
