/*
 * Stores and queries message rows and the side records kept for readers, read marks, safe-zone
 * names and temperature units. Room generates the abstract queries, and the concrete @Transaction
 * methods combine them so each runs as one unit. saveIncomingMessage drops duplicates, replaces
 * earlier friend requests from the same friend, inserts the message, and records the temperature
 * unit or safe-zone name the message carries. The two cursor-based searches walk rows from newest
 * to oldest below a receiveTime bound and stop after a requested count, so a following call can
 * start from the oldest receiveTime returned.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.rallavex.base.utils.AppLog;
import com.rallavex.pawfit.constant.MessageTemplates;
import com.rallavex.pawfit.constant.MessageTypeConstants;
import com.rallavex.pawfit.ext.CollectionExtKt;
import com.rallavex.pawfit.mvp.holder.MessageMatcher;
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent;
import com.rallavex.pawfit.mvp.model.jsonbean.MessageFilter;
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType;
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues;
import com.rallavex.pawfit.mvp.model.room.converter.TemplateValuesConverter;
import com.rallavex.pawfit.mvp.model.room.record.MessageReadRecord;
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord;
import com.rallavex.pawfit.mvp.model.room.record.ReaderRecord;
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneValueRecord;
import com.rallavex.pawfit.mvp.model.room.record.TemperatureValuesRecord;
import com.rallavex.pawfit.mvp.model.room.record.UserRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Dao
public abstract class MessageDao {
    @Transaction
    public void deleteByPetAndMsgTypes(Set<PetAndMsgType> recordsToDeleted) {
        if (recordsToDeleted == null || recordsToDeleted.isEmpty()) {
            return;
        }
        for (PetAndMsgType record : recordsToDeleted) {
            deleteByPidAndMsgType(record.getPid(), record.getMsgType());
        }
    }


    @Transaction
    public void markFriendRequestsAgreed(UserRecord record, long friendId) {
        List<MessageRecord> selfAllRequests = this.queryMessagesByTemplate(record.getId(), Long.MIN_VALUE, 30001L);
        ArrayList<MessageRecord> desRequests = new ArrayList<>();
        if (selfAllRequests != null) {
            for (MessageRecord item : selfAllRequests) {
                Object desIdObj = item.getValues().getValues().get("FRIEND_ID");
                long desId = 0;
                if (desIdObj != null && (desIdObj instanceof Long)) {
                    desId = (Long) desIdObj;
                }

                if (desId == friendId) {
                    // The map changes only in memory; nothing is saved until updateMessages below.
                    item.getValues().getValues().put("AGREE", true);
                    desRequests.add(item);
                }
            }
        }

        updateMessages(desRequests);
    }

    @Transaction
    public boolean saveIncomingMessage(UserRecord self, MessageRecord receivedRecord) {
        String seq = receivedRecord.getSeq();
        List<MessageRecord> last = null;
        // A null or empty seq skips this lookup and goes straight to the type-and-time lookup.
        if (seq != null && !seq.isEmpty()) {
            last = queryMessagesBySeq(self.getId(), seq);
        }

        if (last == null || last.size() == 0) {
            // No match by seq: fall back to message type and receive time, which cannot tell apart
            // duplicates of the same type received within the same millisecond
            last = queryMessagesAtTime(self.getId(), receivedRecord.getMsgTypeId(), receivedRecord.getReceiveTime());
        }

        // A row found by either lookup means the message was saved before.
        if (CollectionExtKt.getSizeSafe(last) != 0) {
            return false;
        }

        // For template-30001 messages, older ones from the same FRIEND_ID under the same pid are
        // deleted before the insert, so only the newest request from that friend remains; for
        // example, two requests carrying FRIEND_ID 42 leave just the second.
        if (receivedRecord.getTemplateId() == 30001L) {
            Object desIdObj = receivedRecord.getValues().getValues().get("FRIEND_ID");
            long desId = 0;
            if (desIdObj != null && (desIdObj instanceof Long)) {
                desId = (Long) desIdObj;
            }

            // A FRIEND_ID that is absent or not a Long leaves desId at 0, and the message is
            // rejected.
            if (desId == 0) {
                return false;
            }
            List<MessageRecord> selfAllRequests = this.queryMessagesByTemplate(self.getId(), receivedRecord.getPid(), 30001L);
            ArrayList<MessageRecord> desRequests = new ArrayList<>();
            if (selfAllRequests != null) {
                for (MessageRecord item : selfAllRequests) {
                    Object desIdObj2 = item.getValues().getValues().get("FRIEND_ID");
                    long desId2 = 0;
                    if (desIdObj2 != null && (desIdObj2 instanceof Long)) {
                        desId2 = (Long) desIdObj2;
                    }

                    if (desId2 == desId) {
                        desRequests.add(item);
                    }
                }
            }

            deleteMessages(desRequests);
        }

        // Plain @Insert uses Room's default ABORT strategy, so a primary-key clash throws and the
        // transaction rolls back, undoing the deletions above.
        insertMessage(receivedRecord);
        if (receivedRecord.getTemplateId() == 403L) {
            // The unit must be a String or null, since it is cast before being stored in a
            // TemperatureValuesRecord.
            String unit = (String) receivedRecord.getValues().getValues().get("TYPE_NUMBER_VALUE");
            insertTemperatureValue(new TemperatureValuesRecord(unit));
        } else if (receivedRecord.getTemplateId() == 402L || receivedRecord.getTemplateId() == 401L) {
            Object safezoneObj = receivedRecord.getValues().getValues().get("SAFE_ZONE_ID");
            // SAFE_ZONE_ID is accepted as any Number, so 7.0 becomes 7; a zero id or an empty name
            // means nothing is recorded.
            long safezoneId = safezoneObj instanceof Number ? ((Number) safezoneObj).longValue() : 0;
            String name = (String) receivedRecord.getValues().getValues().get("SAFE_ZONE_NAME");
            if (safezoneId != 0 && !TextUtils.isEmpty(name)) {
                insertSafeZoneValue(new SafeZoneValueRecord(name, self.getId(), safezoneId, receivedRecord.getPid()));
            }
        }

        return true;
    }

    @Query("DELETE FROM message WHERE pid = :pid AND msgTypeId = :msgType")
    public abstract void deleteByPidAndMsgType(long pid, long msgType);

    /**
     * Rows are matched by each record's primary key.
     */
    @Delete
    public abstract void deleteMessages(List<MessageRecord> list);

    @Query("DELETE FROM message WHERE mid in (:mids)")
    public abstract void deleteByMids(Set<Long> mids);

    @Query("DELETE FROM reader_info WHERE uid = :uid")
    public abstract void deleteReaderInfo(long uid);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateMessage(MessageRecord record);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateMessages(List<MessageRecord> updatingRecords);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertOrReplaceMessage(MessageRecord messageRecord);

    @Insert
    public abstract void insertMessage(MessageRecord messageRecord);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMessageRead(MessageReadRecord record);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReader(ReaderRecord readerRecord);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertSafeZoneValue(SafeZoneValueRecord record);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTemperatureValue(TemperatureValuesRecord record);

    @Query("SELECT * FROM message WHERE receiveTime >= :currentTime AND uid =:uid AND pid = :pid AND msgTypeId = :msgType ORDER BY receiveTime DESC ")
    public abstract List<MessageRecord> queryNewerMessages(long uid, long pid, long msgType, long currentTime);

    @Query("SELECT * FROM message WHERE uid = :uid AND pid = :pid AND msgTypeId = :msgId ORDER BY receiveTime DESC LIMIT 1")
    public abstract MessageRecord queryLatestMessage(long uid, long pid, long msgId);

    @Query("SELECT * FROM message WHERE receiveTime > :lastMaxTime AND uid =:uid AND pid = :pid AND msgTypeId = :msgType ORDER BY receiveTime LIMIT :limit ")
    public abstract List<MessageRecord> queryMessagesAfter(long uid, long pid, long msgType, int limit, long lastMaxTime);

    @Query("SELECT * FROM message WHERE receiveTime <:lastMinTime AND uid = :uid ORDER BY receiveTime DESC")
    public abstract Cursor queryMessagesBefore(long uid, long lastMinTime);

    @Query("SELECT * FROM message WHERE receiveTime < :lastMinTime AND uid =:uid AND pid = :pid AND msgTypeId = :msgType ORDER BY receiveTime DESC LIMIT :limit ")
    public abstract List<MessageRecord> queryOlderMessages(long uid, long pid, long msgType, int limit, long lastMinTime);

    @Query("SELECT * FROM message WHERE receiveTime < :lastMinTime AND uid =:uid AND ( " +
            "(pid in (:pids) OR msgTypeId in (:types) ) OR ( pid in (:templatePetIds) AND templateId in (:templateIds) ) " +
            ") ORDER BY receiveTime DESC")
    public abstract Cursor queryMessagesByFilter(long uid, Set<Long> pids, Set<Long> types, Set<Long> templatePetIds, Set<Long> templateIds, long lastMinTime);

    @Query("SELECT * FROM message WHERE uid =:uid AND pid = :pid AND templateId = :tempId")
    public abstract List<MessageRecord> queryMessagesByTemplate(long uid, long pid, long tempId);

    @Query("SELECT * FROM message WHERE receiveTime = :receiveTime AND uid =:uid AND msgTypeId = :msgType")
    public abstract List<MessageRecord> queryMessagesAtTime(long uid, long msgType, long receiveTime);

    @Query("SELECT * FROM message WHERE  uid =:uid AND seq = :seq")
    public abstract List<MessageRecord> queryMessagesBySeq(long uid, String seq);

    @Query("SELECT * FROM message_read WHERE uid =:uid AND pid in (:pids)")
    public abstract List<MessageReadRecord> queryMessageReads(long uid, Set<Long> pids);

    @Query("SELECT * FROM reader_info WHERE uid = :uid")
    public abstract ReaderRecord queryReaderInfo(long uid);

    @Query("SELECT * FROM safezone_value WHERE uid = :uid")
    public abstract List<SafeZoneValueRecord> querySafeZoneValues(long uid);

    /**
     * No uid clause: every stored row is returned.
     */
    @Query("SELECT * FROM temperature_value")
    public abstract List<TemperatureValuesRecord> queryTemperatureValues();

    @Query("DELETE FROM message WHERE mid = :mid")
    public abstract void deleteByMid(Long mid);

    @Transaction
    public MessageFilter createMessageFilter(UserRecord self, String keyWord, HashMap<Long, String> titleMap) {
        return new MessageFilter(keyWord, titleMap, queryTemperatureValues());
    }

    @Transaction
    public List<MessageContent> searchMessageContents(UserRecord self,
                                                      MessageTemplates templates,
                                                      String keyWord,
                                                      long lastMinTime,
                                                      int size) {
        List<MessageContent> messageContents = new ArrayList<>();
        TemplateValuesConverter converter = new TemplateValuesConverter();

        Cursor mCursor = null;
        try {
            mCursor = queryMessagesBefore(self.getId(), lastMinTime);
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast() && messageContents.size() < size) {
                MessageRecord record = new MessageRecord();
                record.setUid(self.getId());
                record.setMid(mCursor.getLong(mCursor.getColumnIndex("mid")));
                record.setPid(mCursor.getLong(mCursor.getColumnIndex("pid")));
                // A raw Cursor bypasses Room's type converters, so the values column is decoded
                // here with the same converter.
                String valuesStr = mCursor.getString(mCursor.getColumnIndex("values"));
                TemplateValues values = converter.decodeValues(valuesStr);
                record.setTemplateId(mCursor.getLong(mCursor.getColumnIndex("templateId")));
                record.setMsgTypeId(mCursor.getLong(mCursor.getColumnIndex("msgTypeId")));
                record.setValues(values);
                record.setReceiveTime(mCursor.getLong(mCursor.getColumnIndex("receiveTime")));


                AppLog.debug("queryMessageByKeyWordAndTime " + record.getMid());
                MessageContent message = MessageContent.create(self, templates, record);
                // A null MessageContent means the row is skipped without a keyword check.
                if (message == null) {
                    mCursor.moveToNext();
                } else if (MessageMatcher.matchesKeywords(self, record, keyWord)) {
                    AppLog.debug("queryMessageByKeyWordAndTime match name");
                    messageContents.add(message);
                    mCursor.moveToNext();
                } else if (message.getTitle().contains(keyWord)) {
                    AppLog.debug("queryMessageByKeyWordAndTime match title");
                    messageContents.add(message);
                    mCursor.moveToNext();
                } else if (message.getContent().contains(keyWord)) {
                    AppLog.debug("queryMessageByKeyWordAndTime match content");
                    messageContents.add(message);
                    mCursor.moveToNext();
                } else {
                    mCursor.moveToNext();
                }
            }

        } catch (Throwable e) {
            // Return the contents collected before the failure
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return messageContents;
    }

    @Transaction
    public List<MessageRecord> queryFilteredMessages(UserRecord self, MessageFilter messageFilter, long lastReceivedTime, int size) {

        Cursor mCursor = null;
        long uid = self.getId();
        TemplateValuesConverter converter = new TemplateValuesConverter();
        List<MessageRecord> records = new ArrayList<>();

        Set<String> matchedTemperatures = messageFilter.getMatchedTemperatures();
        Set<Long> matchedPetIds = messageFilter.getMatchedPetIds();
        Set<Long> matchedTypeIds = messageFilter.getMatchedTypeIds();
        Set<Long> matchedSafeZoneIds = messageFilter.getMatchedSafeZoneIds();
        Set<Long> petsUserFilterAll = messageFilter.getSafeZoneIds();
        try {
            mCursor = queryMessagesByFilter(uid, messageFilter.getMatchedPetIds(), messageFilter.getMatchedTypeIds(),
                    messageFilter.getPetIds(), messageFilter.getTemplateIds(), lastReceivedTime);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast() && size > 0) {
                MessageRecord model2 = new MessageRecord();
                model2.setPid(mCursor.getLong(mCursor.getColumnIndex("pid")));
                String valuesStr = mCursor.getString(mCursor.getColumnIndex("values"));
                TemplateValues values = converter.decodeValues(valuesStr);
                model2.setTemplateId(mCursor.getLong(mCursor.getColumnIndex("templateId")));
                model2.setMsgTypeId(mCursor.getLong(mCursor.getColumnIndex("msgTypeId")));
                // For example, a row whose pid 5 is in matchedPetIds is kept with no template
                // check, even if it is a 403 message.
                if (!matchedPetIds.contains(model2.getPid())
                        && !matchedTypeIds.contains(model2.getMsgTypeId())) {
                    boolean match = true;

                    if (model2.getTemplateId() == 403L) {
                        Object unitValue = values.getValues().get("TYPE_NUMBER_VALUE");
                        // Set.contains uses equals on the raw map value, so the unit must equal an
                        // element of matchedTemperatures.
                        if (!matchedTemperatures.contains(unitValue)) {
                            match = false;
                        }
                    }

                    if (match && model2.getTemplateId() == 402L) {
                        Object safezoneId = values.getValues().get("SAFE_ZONE_ID");
                        // The map value must be a Long equal to an element to match; a Double 7.0
                        // does not equal a Long 7.
                        if (!matchedSafeZoneIds.contains(safezoneId)) {
                            match = false;
                        }
                    }

                    // Template 401 is checked against the filter's safeZoneIds (its 401 hits),
                    // while 402 uses matchedSafeZoneIds (its 402 hits).
                    if (match && model2.getTemplateId() == 401L) {
                        Object safezoneId = values.getValues().get("SAFE_ZONE_ID");
                        if (!petsUserFilterAll.contains(safezoneId)) {
                            match = false;
                        }
                    }

                    if (!match) {
                        // Rejected rows do not count toward size.
                        mCursor.moveToNext();
                        continue;
                    }
                }

                model2.setMid(mCursor.getLong(mCursor.getColumnIndex("mid")));
                model2.setReceiveTime(mCursor.getLong(mCursor.getColumnIndex("receiveTime")));
                model2.setValues(values);
                records.add(model2);
                size--;
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结果必须要关闭
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return records;
    }

    /**
     * Not transactional: the two reads run separately. The first value is the number of rows at or
     * after currentTime minus one; the second is those rows, newest first, followed by up to 10
     * older ones. For example, 3 newer and 15 older rows give a count of 2 and a 13-row list; no
     * newer rows give -1.
     */
    public Pair<Integer, List<MessageRecord>> queryMessagesWithNewerCount(long uid, long pid, long msgTypeId, long currentTime) {
        List<MessageRecord> records = queryNewerMessages(uid, pid, msgTypeId, currentTime);
        int newer = records.size() - 1;
        records.addAll(queryOlderMessages(uid, pid, msgTypeId, 10, currentTime));
        return new Pair<>(newer, records);
    }



    @Transaction
    public List<MessageRecord> queryLatestByPids(long uid, @NotNull List<Long> pids) {
        List<MessageRecord> target = new ArrayList<>();

        for (long pid : pids) {
            for (long msgType : MessageTypeConstants.MSG_TYPES) {
                MessageRecord record = queryLatestMessage(uid, pid, msgType);
                if (record == null) {
                    continue;
                }

                target.add(record);
            }
        }

        Collections.sort(target, new Comparator<MessageRecord>() {
            @Override
            public int compare(MessageRecord o1, MessageRecord o2) {
                // The arguments are swapped to sort in descending order; Collections.sort is
                // stable, so equal times keep pid-then-type order.
                return Long.compare(o2.getReceiveTime(), o1.getReceiveTime());
            }
        });

        return target;
    }
}
