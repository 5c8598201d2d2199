/*
 * Declares the operations a message store offers per user: reading, paging, searching, inserting,
 * updating, deleting and clearing messages and reader records. Return styles differ by member.
 * Most return RxJava Observables, while queryMessages, createMessageFilter and updateMessage
 * return their result directly. A few return nothing, and clearMessagesByPetAndType is a suspend
 * function.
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
 * Interface for message data sources.
 */
interface MessageDataSource {

    fun getReaderRecords(
        user: UserRecord
    ): Observable<ReaderRecord>

    fun markMessageRead(
        user: UserRecord, record: MessageContent
    )

    fun getMessagePage(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        currentTime: Long
    ): Observable<Pair<Int, List<MessageContent>>>

    fun getReadTimes(user: UserRecord): Observable<HashMap<PetAndMsgType, Long>>

    fun getSafeZoneNames(user: UserRecord): Observable<HashMap<Long, String>>
    fun searchMessages(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        keywords: String,
        limit: Int,
        lastMinTime: Long
    ): Observable<List<MessageContent>>

    /**
     * sendMessageMatcher defaults to null, so callers may insert with just a user and a record;
     * the user itself may also be null.
     */
    fun insertMessage(
        user: UserRecord?, msg: MessageRecord, sendMessageMatcher: (() -> Boolean)? = null
    )

    /**
     * Takes a MessageFilter, the same type createMessageFilter returns, and yields a plain List
     * rather than a stream.
     */
    fun queryMessages(
        user: UserRecord, messageFilter: MessageFilter, limit: Int, lastMinTime: Long
    ): List<MessageRecord>

    fun getMessagesAfterTime(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        limit: Int,
        lastMaxTime: Long
    ): Observable<List<MessageContent>>

    fun clearReaderRecords(user: UserRecord)
    /**
     * Returns a nullable record, so callers must handle null; the lambda receives a MessageRecord
     * to change.
     */
    fun updateMessage(tid: Long, msgUpdateCall: (MessageRecord) -> Unit): MessageRecord?

    fun getLatestMessage(
        user: UserRecord,
        petAndMsgType: PetAndMsgType,
        messageTemplates: MessageTemplates
    ): Observable<MessageContent>

    fun deleteMessages(mids: Set<Long>): Observable<Boolean>
    /**
     * safezoneValues has the same Long-to-String map type that getSafeZoneNames emits.
     */
    fun createMessageFilter(
        user: UserRecord, keywords: String, safezoneValues: HashMap<Long, String>
    ): MessageFilter

    fun getAllMessages(
        user: UserRecord, messageTemplates: MessageTemplates
    ): Observable<List<MessageContent>>

    /**
     * Must be called from a coroutine or another suspend function.
     */
    suspend fun clearMessagesByPetAndType(pidAndTypeSet: Set<PetAndMsgType>)
    fun getMessagesBeforeTime(
        user: UserRecord,
        messageTemplate: MessageTemplates,
        pid: Long,
        msgType: Long,
        limit: Int,
        lastMinTime: Long
    ): Observable<List<MessageContent>>

}
