/*
 * Keeps the pets a user picked for a walk in user_walk_selected_pet and deletes or inserts them by
 * owner uid. replaceUserWalkSelectedPets opens a transaction and runs the inherited body, which
 * calls this class's delete and insert; each of those opens its own transaction nested inside it.
 * For example, replacing user 7's selection with two records removes all of user 7's rows, then
 * inserts the two.
 */
package com.rallavex.pawfit.mvp.model.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.rallavex.pawfit.mvp.model.room.record.UserWalkSelectedPetRecord;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of WalkDao. Methods with a body in WalkDao run inside one transaction here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WalkDao_Impl extends WalkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserWalkSelectedPetRecord> __insertionAdapterOfUserWalkSelectedPetRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserWalkSelectedPets;

  public WalkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserWalkSelectedPetRecord = new EntityInsertionAdapter<UserWalkSelectedPetRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL instead of as 0; OR REPLACE overwrites an existing row
        // with the same key.
        return "INSERT OR REPLACE INTO `user_walk_selected_pet` (`id`,`uid`,`category`,`pid`,`deviceId`,`useMobile`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserWalkSelectedPetRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        stmt.bindLong(4, value.getPid());
        if (value.getDeviceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceId());
        }
        // The boolean is stored as 1 or 0.
        final int _tmp = value.getUseMobile() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfDeleteUserWalkSelectedPets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_walk_selected_pet WHERE uid = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteUserWalkSelectedPets(final long uid) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the one compiled delete statement reused across calls; the finally block
    // releases it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserWalkSelectedPets.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserWalkSelectedPets.release(_stmt);
    }
  }

  @Override
  public void insertUserWalkSelectedPets(final List<UserWalkSelectedPetRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each record in the list is inserted in turn within this one transaction; an empty list
      // writes nothing.
      __insertionAdapterOfUserWalkSelectedPetRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceUserWalkSelectedPets(final long uid,
      final List<UserWalkSelectedPetRecord> records) {
    __db.beginTransaction();
    try {
      // If the delete or the insert throws, setTransactionSuccessful is skipped and endTransaction
      // rolls back both steps together.
      WalkDao_Impl.super.replaceUserWalkSelectedPets(uid, records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
