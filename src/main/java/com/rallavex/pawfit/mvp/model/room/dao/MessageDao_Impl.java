package com.rallavex.pawfit.mvp.model.room.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.rallavex.pawfit.constant.MessageTemplates;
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of MessageDao. The message values are stored as text through TemplateValuesConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl extends MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageRecord> __insertionAdapterOfMessageRecord;

  private final TemplateValuesConverter __templateValuesConverter = new TemplateValuesConverter();

  private final EntityInsertionAdapter<MessageRecord> __insertionAdapterOfMessageRecord_1;

  private final EntityInsertionAdapter<MessageReadRecord> __insertionAdapterOfMessageReadRecord;

  private final EntityInsertionAdapter<ReaderRecord> __insertionAdapterOfReaderRecord;

  private final EntityInsertionAdapter<SafeZoneValueRecord> __insertionAdapterOfSafeZoneValueRecord;

  private final EntityInsertionAdapter<TemperatureValuesRecord> __insertionAdapterOfTemperatureValuesRecord;

  private final EntityDeletionOrUpdateAdapter<MessageRecord> __deletionAdapterOfMessageRecord;

  private final EntityDeletionOrUpdateAdapter<MessageRecord> __updateAdapterOfMessageRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPidAndMsgType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReaderInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMid;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageRecord = new EntityInsertionAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message` (`mid`,`pid`,`uid`,`msgTypeId`,`receiveTime`,`templateId`,`seq`,`values`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMid());
        stmt.bindLong(2, value.getPid());
        stmt.bindLong(3, value.getUid());
        stmt.bindLong(4, value.getMsgTypeId());
        stmt.bindLong(5, value.getReceiveTime());
        stmt.bindLong(6, value.getTemplateId());
        if (value.getSeq() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSeq());
        }
        final String _tmp = __templateValuesConverter.encodeValues(value.getValues());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMessageRecord_1 = new EntityInsertionAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `message` (`mid`,`pid`,`uid`,`msgTypeId`,`receiveTime`,`templateId`,`seq`,`values`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMid());
        stmt.bindLong(2, value.getPid());
        stmt.bindLong(3, value.getUid());
        stmt.bindLong(4, value.getMsgTypeId());
        stmt.bindLong(5, value.getReceiveTime());
        stmt.bindLong(6, value.getTemplateId());
        if (value.getSeq() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSeq());
        }
        final String _tmp = __templateValuesConverter.encodeValues(value.getValues());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMessageReadRecord = new EntityInsertionAdapter<MessageReadRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message_read` (`id`,`uid`,`pid`,`msgType`,`maxTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageReadRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getPid());
        stmt.bindLong(4, value.getMsgType());
        stmt.bindLong(5, value.getMaxTime());
      }
    };
    this.__insertionAdapterOfReaderRecord = new EntityInsertionAdapter<ReaderRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `reader_info` (`id`,`uid`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReaderRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
      }
    };
    this.__insertionAdapterOfSafeZoneValueRecord = new EntityInsertionAdapter<SafeZoneValueRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `safezone_value` (`id`,`zoneName`,`sid`,`pid`,`uid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SafeZoneValueRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getZoneName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getZoneName());
        }
        stmt.bindLong(3, value.getSid());
        stmt.bindLong(4, value.getPid());
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__insertionAdapterOfTemperatureValuesRecord = new EntityInsertionAdapter<TemperatureValuesRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `temperature_value` (`id`,`value`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemperatureValuesRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__deletionAdapterOfMessageRecord = new EntityDeletionOrUpdateAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `message` WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMid());
      }
    };
    this.__updateAdapterOfMessageRecord = new EntityDeletionOrUpdateAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `message` SET `mid` = ?,`pid` = ?,`uid` = ?,`msgTypeId` = ?,`receiveTime` = ?,`templateId` = ?,`seq` = ?,`values` = ? WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMid());
        stmt.bindLong(2, value.getPid());
        stmt.bindLong(3, value.getUid());
        stmt.bindLong(4, value.getMsgTypeId());
        stmt.bindLong(5, value.getReceiveTime());
        stmt.bindLong(6, value.getTemplateId());
        if (value.getSeq() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSeq());
        }
        final String _tmp = __templateValuesConverter.encodeValues(value.getValues());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.getMid());
      }
    };
    this.__preparedStmtOfDeleteByPidAndMsgType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message WHERE pid = ? AND msgTypeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReaderInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reader_info WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message WHERE mid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrReplaceMessage(final MessageRecord messageRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageRecord.insert(messageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessage(final MessageRecord messageRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageRecord_1.insert(messageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessageRead(final MessageReadRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageReadRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertReader(final ReaderRecord readerRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReaderRecord.insert(readerRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSafeZoneValue(final SafeZoneValueRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSafeZoneValueRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTemperatureValue(final TemperatureValuesRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemperatureValuesRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessages(final List<MessageRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMessageRecord.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessage(final MessageRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessageRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessages(final List<MessageRecord> updatingRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessageRecord.handleMultiple(updatingRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPetAndMsgTypes(final Set<PetAndMsgType> recordsToDeleted) {
    __db.beginTransaction();
    try {
      MessageDao_Impl.super.deleteByPetAndMsgTypes(recordsToDeleted);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markFriendRequestsAgreed(final UserRecord record, final long friendId) {
    __db.beginTransaction();
    try {
      MessageDao_Impl.super.markFriendRequestsAgreed(record, friendId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean saveIncomingMessage(final UserRecord self, final MessageRecord receivedRecord) {
    __db.beginTransaction();
    try {
      boolean _result = MessageDao_Impl.super.saveIncomingMessage(self, receivedRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MessageFilter createMessageFilter(final UserRecord self, final String keyWord,
      final HashMap<Long, String> titleMap) {
    __db.beginTransaction();
    try {
      MessageFilter _result = MessageDao_Impl.super.createMessageFilter(self, keyWord, titleMap);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MessageContent> searchMessageContents(final UserRecord self,
      final MessageTemplates templates, final String keyWord, final long lastMinTime,
      final int size) {
    __db.beginTransaction();
    try {
      List<MessageContent> _result = MessageDao_Impl.super.searchMessageContents(self, templates, keyWord, lastMinTime, size);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MessageRecord> queryFilteredMessages(final UserRecord self,
      final MessageFilter messageFilter, final long lastReceivedTime, final int size) {
    __db.beginTransaction();
    try {
      List<MessageRecord> _result = MessageDao_Impl.super.queryFilteredMessages(self, messageFilter, lastReceivedTime, size);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MessageRecord> queryLatestByPids(final long uid, final List<Long> pids) {
    __db.beginTransaction();
    try {
      List<MessageRecord> _result = MessageDao_Impl.super.queryLatestByPids(uid, pids);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPidAndMsgType(final long pid, final long msgType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPidAndMsgType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, msgType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPidAndMsgType.release(_stmt);
    }
  }

  @Override
  public void deleteReaderInfo(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReaderInfo.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReaderInfo.release(_stmt);
    }
  }

  @Override
  public void deleteByMid(final Long mid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMid.acquire();
    int _argIndex = 1;
    if (mid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, mid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMid.release(_stmt);
    }
  }

  @Override
  public List<MessageRecord> queryNewerMessages(final long uid, final long pid, final long msgType,
      final long currentTime) {
    final String _sql = "SELECT * FROM message WHERE receiveTime >= ? AND uid =? AND pid = ? AND msgTypeId = ? ORDER BY receiveTime DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 4;
    _statement.bindLong(_argIndex, msgType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _item.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _item.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _item.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _item.setValues(_tmpValues);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageRecord queryLatestMessage(final long uid, final long pid, final long msgId) {
    final String _sql = "SELECT * FROM message WHERE uid = ? AND pid = ? AND msgTypeId = ? ORDER BY receiveTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, msgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final MessageRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _result.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _result.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _result.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _result.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _result.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _result.setValues(_tmpValues);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageRecord> queryMessagesAfter(final long uid, final long pid, final long msgType,
      final int limit, final long lastMaxTime) {
    final String _sql = "SELECT * FROM message WHERE receiveTime > ? AND uid =? AND pid = ? AND msgTypeId = ? ORDER BY receiveTime LIMIT ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastMaxTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 4;
    _statement.bindLong(_argIndex, msgType);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _item.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _item.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _item.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _item.setValues(_tmpValues);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryMessagesBefore(final long uid, final long lastMinTime) {
    final String _sql = "SELECT * FROM message WHERE receiveTime <? AND uid = ? ORDER BY receiveTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastMinTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public List<MessageRecord> queryOlderMessages(final long uid, final long pid, final long msgType,
      final int limit, final long lastMinTime) {
    final String _sql = "SELECT * FROM message WHERE receiveTime < ? AND uid =? AND pid = ? AND msgTypeId = ? ORDER BY receiveTime DESC LIMIT ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastMinTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 4;
    _statement.bindLong(_argIndex, msgType);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _item.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _item.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _item.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _item.setValues(_tmpValues);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryMessagesByFilter(final long uid, final Set<Long> pids, final Set<Long> types,
      final Set<Long> templatePetIds, final Set<Long> templateIds, final long lastMinTime) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM message WHERE receiveTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND uid =");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND ( (pid in (");
    final int _inputSize = pids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR msgTypeId in (");
    final int _inputSize_1 = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") ) OR ( pid in (");
    final int _inputSize_2 = templatePetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(") AND templateId in (");
    final int _inputSize_3 = templateIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_3);
    _stringBuilder.append(") ) ) ORDER BY receiveTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastMinTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    for (Long _item : pids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 3 + _inputSize;
    for (Long _item_1 : types) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    _argIndex = 3 + _inputSize + _inputSize_1;
    for (Long _item_2 : templatePetIds) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    _argIndex = 3 + _inputSize + _inputSize_1 + _inputSize_2;
    for (Long _item_3 : templateIds) {
      if (_item_3 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_3);
      }
      _argIndex ++;
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public List<MessageRecord> queryMessagesByTemplate(final long uid, final long pid,
      final long tempId) {
    final String _sql = "SELECT * FROM message WHERE uid =? AND pid = ? AND templateId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, tempId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _item.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _item.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _item.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _item.setValues(_tmpValues);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageRecord> queryMessagesAtTime(final long uid, final long msgType,
      final long receiveTime) {
    final String _sql = "SELECT * FROM message WHERE receiveTime = ? AND uid =? AND msgTypeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, receiveTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, msgType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _item.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _item.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _item.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _item.setValues(_tmpValues);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageRecord> queryMessagesBySeq(final long uid, final String seq) {
    final String _sql = "SELECT * FROM message WHERE  uid =? AND seq = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (seq == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seq);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMsgTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTypeId");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        _item.setMid(_tmpMid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMsgTypeId;
        _tmpMsgTypeId = _cursor.getLong(_cursorIndexOfMsgTypeId);
        _item.setMsgTypeId(_tmpMsgTypeId);
        final long _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final long _tmpTemplateId;
        _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        _item.setTemplateId(_tmpTemplateId);
        final String _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getString(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final TemplateValues _tmpValues;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValues)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValues);
        }
        _tmpValues = __templateValuesConverter.decodeValues(_tmp);
        _item.setValues(_tmpValues);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageReadRecord> queryMessageReads(final long uid, final Set<Long> pids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM message_read WHERE uid =");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND pid in (");
    final int _inputSize = pids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    for (Long _item : pids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMaxTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTime");
      final List<MessageReadRecord> _result = new ArrayList<MessageReadRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageReadRecord _item_1;
        _item_1 = new MessageReadRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item_1.setPid(_tmpPid);
        final long _tmpMsgType;
        _tmpMsgType = _cursor.getLong(_cursorIndexOfMsgType);
        _item_1.setMsgType(_tmpMsgType);
        final long _tmpMaxTime;
        _tmpMaxTime = _cursor.getLong(_cursorIndexOfMaxTime);
        _item_1.setMaxTime(_tmpMaxTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReaderRecord queryReaderInfo(final long uid) {
    final String _sql = "SELECT * FROM reader_info WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final ReaderRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new ReaderRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SafeZoneValueRecord> querySafeZoneValues(final long uid) {
    final String _sql = "SELECT * FROM safezone_value WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneName");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final List<SafeZoneValueRecord> _result = new ArrayList<SafeZoneValueRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SafeZoneValueRecord _item;
        _item = new SafeZoneValueRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpZoneName;
        if (_cursor.isNull(_cursorIndexOfZoneName)) {
          _tmpZoneName = null;
        } else {
          _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        }
        _item.setZoneName(_tmpZoneName);
        final long _tmpSid;
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemperatureValuesRecord> queryTemperatureValues() {
    final String _sql = "SELECT * FROM temperature_value";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<TemperatureValuesRecord> _result = new ArrayList<TemperatureValuesRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemperatureValuesRecord _item;
        _item = new TemperatureValuesRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _item.setValue(_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByMids(final Set<Long> mids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM message WHERE mid in (");
    final int _inputSize = mids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : mids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
