/*
 * Implements MessageDataSource by forwarding every call to the source passed to the constructor,
 * with the arguments unchanged and in the same order, and returns that source's result as is.
 * Nothing is cached, merged or transformed here. Threading, error behaviour and emission timing
 * are therefore all those of the wrapped source. Observable-returning calls hand back the source's
 * stream untouched, the suspend call must run inside a coroutine, and the remaining calls finish
 * before they return.
 */
package com.rallavex.pawfit.mvp.model.source.message

import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.MessageFilter
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.ReaderRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable
import java.util.HashMap

/**
 * Delegates every call to the given local message data source.
 */
class MessageDataRepository(
    messageLocalDataSource: MessageDataSource
) : MessageDataSource {

    /**
     * The only state in the class; it is set once at construction and never replaced, so every
     * method reaches the same source.
     */
    private val localDataSource: MessageDataSource = messageLocalDataSource

    override fun getReaderRecords(user: UserRecord): Observable<ReaderRecord> {
        return localDataSource.getReaderRecords(user)
    }

    override fun markMessageRead(user: UserRecord, record: MessageContent) {
        localDataSource.markMessageRead(user, record)
    }

    /**
     * Neither part of the returned Pair is inspected here; the source's stream is returned
     * directly.
     */
    override fun getMessagePage(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        currentTime: Long
    ): Observable<Pair<Int, List<MessageContent>>> {
        return localDataSource.getMessagePage(user, messageTemplate, pid, msgType, currentTime)
    }

    override fun getReadTimes(user: UserRecord): Observable<HashMap<PetAndMsgType, Long>> {
        return localDataSource.getReadTimes(user)
    }

    override fun getSafeZoneNames(user: UserRecord): Observable<HashMap<Long, String>> {
        return localDataSource.getSafeZoneNames(user)
    }

    override fun searchMessages(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        keywords: String,
        limit: Int,
        lastMinTime: Long
    ): Observable<List<MessageContent>> {
        return localDataSource.searchMessages(user,messageTemplate, keywords, limit, lastMinTime)
    }

    /**
     * Kotlin overrides inherit the interface's null default for sendMessageMatcher, so callers
     * holding this type may still omit it. A null user is forwarded as is.
     */
    override fun insertMessage(
        user: UserRecord?,
        msg: MessageRecord,
        sendMessageMatcher: (() -> Boolean)?
    ) {
        return localDataSource.insertMessage(user, msg, sendMessageMatcher)
    }

    /**
     * query message
     */
    override fun queryMessages(
        user: UserRecord,
        messageFilter: MessageFilter,
        limit: Int,
        lastMinTime: Long
    ): List<MessageRecord> {
        // Unlike most methods here it returns a plain List, so the result is already built when
        // the call returns, and the caller pays for that work on its own thread.
        return localDataSource.queryMessages(user, messageFilter, limit, lastMinTime)
    }


    override fun getMessagesAfterTime(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        limit: Int,
        lastMaxTime: Long
    ): Observable<List<MessageContent>> {
        // lastMaxTime is the bound for this direction. getMessagesBeforeTime below mirrors this
        // call, taking lastMinTime in the same sixth position.
        return localDataSource.getMessagesAfterTime(
            user, messageTemplate, pid, msgType, limit, lastMaxTime
        )
    }

    override fun clearReaderRecords(user: UserRecord) {
        localDataSource.clearReaderRecords(user)
    }

    /**
     * The msgUpdateCall lambda is handed on untouched; whether and how it is applied, and when
     * null comes back, is decided by the source.
     */
    override fun updateMessage(tid: Long, msgUpdateCall: (MessageRecord) -> Unit): MessageRecord? {
        return localDataSource.updateMessage(tid, msgUpdateCall)
    }

    override fun getLatestMessage(
        user: UserRecord,
        petAndMsgType: PetAndMsgType,
        messageTemplates: MessageTemplates
    ): Observable<MessageContent> {
        return localDataSource.getLatestMessage(user, petAndMsgType, messageTemplates)
    }

    override fun deleteMessages(mids: Set<Long>): Observable<Boolean> {
        return localDataSource.deleteMessages(mids)
    }

    override fun createMessageFilter(
        user: UserRecord,
        keywords: String,
        safezoneValues: HashMap<Long, String>
    ): MessageFilter {
        return localDataSource.createMessageFilter(user, keywords, safezoneValues)
    }

    override fun getAllMessages(
        user: UserRecord,
        messageTemplates: MessageTemplates
    ): Observable<List<MessageContent>> {
        return localDataSource.getAllMessages(user, messageTemplates)
    }

    /**
     * The only suspend member; it suspends for as long as the source's call does.
     */
    override suspend fun clearMessagesByPetAndType(pidAndTypeSet: Set<PetAndMsgType>) {
        localDataSource.clearMessagesByPetAndType(pidAndTypeSet)
    }

    override fun getMessagesBeforeTime(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        limit: Int,
        lastMinTime: Long
    ): Observable<List<MessageContent>> {
        return localDataSource.getMessagesBeforeTime(
            user, messageTemplate, pid, msgType, limit, lastMinTime
        )
    }
}
