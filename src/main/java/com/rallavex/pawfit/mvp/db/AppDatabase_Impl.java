/*
 * Opens, creates, checks and empties the app's SQLite database through Room, and hands out the
 * four data access objects that run queries against it. createOpenHelper wires a RoomOpenHelper
 * callback that creates the tables on a fresh file, drops them on destructive fallback, and
 * compares each table on disk with the expected layout after migrations; onOpen then stores the
 * connection and starts the invalidation tracker. The same table names are written out in
 * createAllTables, dropAllTables, clearAllTables, the tracker and the validation, so a table added
 * or renamed must change in all five. The DAO getters share this object's lock and keep one
 * instance each.
 */
package com.rallavex.pawfit.mvp.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rallavex.pawfit.mvp.dao.UserDao;
import com.rallavex.pawfit.mvp.dao.UserDao_Impl;
import com.rallavex.pawfit.mvp.model.room.dao.MessageDao;
import com.rallavex.pawfit.mvp.model.room.dao.MessageDao_Impl;
import com.rallavex.pawfit.mvp.model.room.dao.RecommendDao;
import com.rallavex.pawfit.mvp.model.room.dao.RecommendDao_Impl;
import com.rallavex.pawfit.mvp.model.room.dao.WalkDao;
import com.rallavex.pawfit.mvp.model.room.dao.WalkDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase that Room instantiates: it supplies the DAO getters, the open helper with
 * schema creation and validation, the change tracker and the bulk wipe. Its four DAO fields are
 * the only state it adds; the connection, the transaction state and the callbacks live in the
 * RoomDatabase base class, and the rows live in the SQLite file.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Each DAO field stays null until its getter first runs and is then never reassigned. volatile
     * makes a fully built DAO, written inside the synchronized block, visible to threads that read
     * the field without taking the lock, which the getters' fast path depends on.
     */
    private volatile UserDao userDao;
    private volatile MessageDao messageDao;
    private volatile WalkDao walkDao;
    private volatile RecommendDao recommendDao;

    /**
     * Returns the single MessageDao for this database, creating it on first use with
     * double-checked locking, and gives the new DAO this database. If two threads make the first
     * call at once, both reach the synchronized block, but only the first finds the field null;
     * the second sees the stored instance and returns it, so at most one MessageDao_Impl exists
     * per database object.
     */
    @Override
    public MessageDao getMessageDao() {
        // Fast path: once the field is set it is read without locking, so every later call costs
        // one volatile read.
        if (messageDao != null) {
            return messageDao;
        } else {
            synchronized(this) {
                // Checked again under the lock because another thread may have created the DAO
                // between the unlocked read above and entering this block.
                if(messageDao == null) {
                    messageDao = new MessageDao_Impl(this);
                }
                // The field is read while the lock is still held, so the value returned is the
                // instance this thread or an earlier one stored.
                return messageDao;
            }
        }
    }

    /**
     * Same lazy, once-only creation as getMessageDao, for RecommendDao. All four getters lock on
     * this same object, so a first call here can wait briefly behind a first call to another
     * getter, but it never creates a second RecommendDao_Impl.
     */
    @Override
    public RecommendDao getRecommendDao() {
        if (recommendDao != null) {
            return recommendDao;
        } else {
            synchronized(this) {
                if(recommendDao == null) {
                    recommendDao = new RecommendDao_Impl(this);
                }
                return recommendDao;
            }
        }
    }

    /**
     * Lazily builds the single UserDao_Impl for this database. If its constructor throws, the
     * assignment never happens and the field stays null, so the next call simply tries again
     * instead of returning a broken instance.
     */
    @Override
    public UserDao getUserDao() {
        if (userDao != null) {
            return userDao;
        } else {
            synchronized(this) {
                if(userDao == null) {
                    userDao = new UserDao_Impl(this);
                }
                return userDao;
            }
        }
    }

    /**
     * Lazily builds the one WalkDao_Impl with the same check, lock and recheck sequence. Nothing
     * here clears the field afterwards, including clearAllTables, which removes rows but leaves
     * every DAO instance in place.
     */
    @Override
    public WalkDao getWalkDao() {
        if (walkDao != null) {
            return walkDao;
        } else {
            synchronized(this) {
                if(walkDao == null) {
                    walkDao = new WalkDao_Impl(this);
                }
                return walkDao;
            }
        }
    }

    /**
     * Deletes every row from the 36 entity tables in one transaction, then shrinks the file. The
     * schema, the room_master_table row and the schema version stay, so the next open needs no
     * create or migrate step. SQLite keeps AUTOINCREMENT counters in sqlite_sequence and DELETE
     * does not reset them: if the last message row had mid 500, the first message inserted after
     * clearing gets mid 501, not 1.
     */
    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, unless the builder allowed main-thread queries,
        // since deleting 36 tables and then vacuuming can block for a long time.
        super.assertNotMainThread();
        // Asking for the writable database opens the file if it is not open yet, which can itself
        // run createAllTables or migrations through the callback below before any row is deleted.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Room's own beginTransaction is used instead of the raw connection's: it syncs the
            // tracker's triggers first, and Room's endTransaction asks the tracker to refresh once
            // no transaction remains, so observers of these tables hear about the wipe.
            super.beginTransaction();
            // No table in this schema declares a foreign key, so the order of these DELETE
            // statements carries no constraint; it simply follows the same table order as the
            // other lists.
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `pet`");
            _db.execSQL("DELETE FROM `tracker`");
            _db.execSQL("DELETE FROM `trip`");
            _db.execSQL("DELETE FROM `message`");
            _db.execSQL("DELETE FROM `safezone_value`");
            _db.execSQL("DELETE FROM `temperature_value`");
            _db.execSQL("DELETE FROM `last_pet_setting`");
            _db.execSQL("DELETE FROM `reset_data`");
            _db.execSQL("DELETE FROM `message_read`");
            _db.execSQL("DELETE FROM `reader_info`");
            _db.execSQL("DELETE FROM `trip_time_range`");
            _db.execSQL("DELETE FROM `activity`");
            _db.execSQL("DELETE FROM `activity_time_range`");
            _db.execSQL("DELETE FROM `safezone`");
            _db.execSQL("DELETE FROM `invitee`");
            _db.execSQL("DELETE FROM `invitee_pet`");
            _db.execSQL("DELETE FROM `invitee_safezone`");
            _db.execSQL("DELETE FROM `live_share`");
            _db.execSQL("DELETE FROM `billing_item`");
            _db.execSQL("DELETE FROM `pay_customer`");
            _db.execSQL("DELETE FROM `offline_location`");
            _db.execSQL("DELETE FROM `user_walk_selected_pet`");
            _db.execSQL("DELETE FROM `recommend_goal`");
            _db.execSQL("DELETE FROM `trip_history`");
            _db.execSQL("DELETE FROM `activity_history`");
            _db.execSQL("DELETE FROM `safety_zone_voice`");
            _db.execSQL("DELETE FROM `walk_pet_path`");
            _db.execSQL("DELETE FROM `walk_pet_report`");
            _db.execSQL("DELETE FROM `live_stop`");
            _db.execSQL("DELETE FROM `send_auth`");
            _db.execSQL("DELETE FROM `auth_history`");
            _db.execSQL("DELETE FROM `tracker_version_success`");
            _db.execSQL("DELETE FROM `tracker_version_info`");
            _db.execSQL("DELETE FROM `tracker_version_popup`");
            _db.execSQL("DELETE FROM `tracker_version`");
            // Marks the transaction for commit only after all 36 deletes have succeeded; if any
            // execSQL throws, this line is skipped and endTransaction rolls every table back,
            // leaving the data exactly as it was.
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction whether it succeeded or not, and it must come before the
            // checkpoint and VACUUM, because VACUUM is rejected while a transaction is open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // endTransaction only closes the innermost level. If clearAllTables was called inside
            // an enclosing transaction, such as from runInTransaction, this flag is still true,
            // VACUUM is skipped and the file keeps its size, while the deletions still take effect
            // once the outer transaction commits.
            if (!_db.inTransaction()) {
                // Rebuilds the database file without the pages freed by the deletes, so the file
                // on disk shrinks; it rewrites the whole file and can take noticeable time on a
                // large database.
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Builds the tracker that tells observers registered with Room when rows in the listed tables
     * change. Only the names passed here can be watched, so a table left out of this list would
     * never cause a refresh, even though reads and writes on it still work.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty because no table here is an FTS table with a shadow content table to map onto.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        // Empty because the schema defines no database views whose underlying tables would need
        // tracking.
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The tracker gives each name an internal id by its position in this list and uses those
        // ids in its temporary modification log; the order matches the one in createAllTables,
        // dropAllTables and clearAllTables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","pet","tracker","trip","message","safezone_value","temperature_value","last_pet_setting","reset_data","message_read","reader_info","trip_time_range","activity","activity_time_range","safezone","invitee","invitee_pet","invitee_safezone","live_share","billing_item","pay_customer","offline_location","user_walk_selected_pet","recommend_goal","trip_history","activity_history","safety_zone_voice","walk_pet_path","walk_pet_report","live_stop","send_auth","auth_history","tracker_version_success","tracker_version_info","tracker_version_popup","tracker_version");
    }

    /**
     * Builds the SupportSQLiteOpenHelper through which Room opens the file, with a RoomOpenHelper
     * callback that creates, drops, opens and checks the schema. The two strings passed after the
     * delegate are the identity hash and the legacy hash: on open, Room compares them with the
     * hash stored in room_master_table and stops with an error if the stored one matches neither.
     * The first string equals the value createAllTables inserts.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 26 is the schema version. When the file's stored version is lower, Room runs the
        // configured migrations, or drops and recreates all tables if destructive fallback is
        // configured. A schema change that does not raise this number is not migrated on devices
        // that already have the file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(26) {
            // Creates every table and index on a fresh file, or again after dropAllTables during
            // destructive fallback, and then records the identity hash. Each statement uses IF NOT
            // EXISTS, so rerunning it over existing tables leaves them and their rows in place
            // instead of failing. Each index is created right after its table, since CREATE INDEX
            // needs the table to exist.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The user table's id is a plain INTEGER primary key without AUTOINCREMENT, so its
                // value is whatever is inserted and SQLite may reuse the id of a deleted row.
                // Settings columns such as tenantId, removalAlert or tripMode are nullable
                // INTEGERs, unlike the NOT NULL counters beside them, and the validation below
                // must record each column the same way.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `uid` TEXT, `sid` TEXT, `account` TEXT, `email` TEXT, `password` TEXT, `sessionId` INTEGER NOT NULL, `lastLoginTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `currentPetId` INTEGER NOT NULL, `petSortList` TEXT, `test` INTEGER NOT NULL, `loginType` INTEGER NOT NULL, `currentWalkId` INTEGER NOT NULL, `hasUseWalk` INTEGER NOT NULL, `tenantId` INTEGER, `projectId` INTEGER, `timezone` TEXT, `appOSType` INTEGER, `pushToken` TEXT, `image` TEXT, `customer` TEXT, `address1` TEXT, `address2` TEXT, `postcode` TEXT, `mobile` TEXT, `notification` TEXT, `imageSignKey` TEXT, `removalAlert` INTEGER, `safezoneAlert` INTEGER, `walkAlert` INTEGER, `tempAlert` INTEGER, `badgeAlert` INTEGER, `goalAlert` INTEGER, `sn` TEXT, `mapAccuracy` INTEGER, `country` TEXT, `language` TEXT, `unit` TEXT, `tripMode` INTEGER, `msgId` INTEGER, PRIMARY KEY(`id`))");
                // localId is an AUTOINCREMENT surrogate key, so every pet row gets a number never
                // used before in this table; the (uid, pid) pair is held unique by the index that
                // follows. REAL NOT NULL columns such as homeLat, homeLng and weight can never
                // hold NULL, so a missing value has to be stored as a number.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pet` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `name` TEXT, `type` INTEGER NOT NULL, `breed` TEXT, `image` TEXT, `birthday` INTEGER NOT NULL, `height` REAL NOT NULL, `weight` REAL NOT NULL, `male` INTEGER NOT NULL, `goal` INTEGER NOT NULL, `goalHour` INTEGER NOT NULL, `goalType` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `homeWifiAddress` TEXT, `ssid` TEXT, `enable` INTEGER NOT NULL, `imageSignKey` TEXT, `colorIndex` INTEGER NOT NULL, `idname` INTEGER NOT NULL, `idaddress` INTEGER NOT NULL, `idphone` INTEGER NOT NULL, `idpet` INTEGER NOT NULL, `idsilence` INTEGER NOT NULL, `isMixed` INTEGER NOT NULL, `homeLat` REAL NOT NULL, `homeLng` REAL NOT NULL, `accuracy` REAL NOT NULL, `wifiUpdateTime` INTEGER NOT NULL, `upperTemp` INTEGER NOT NULL, `lowerTemp` INTEGER NOT NULL, `baseSettingSuccess` INTEGER NOT NULL, `homeWifis` TEXT, `safeZones` TEXT, `disabledSafeZones` TEXT, `lastTrackerId` INTEGER NOT NULL)");
                // A second pet row with the same uid and pid, for example uid 7 and pid 3 when
                // such a row exists, violates this index even though its localId differs, so at
                // most one row exists per pair.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pet_uid_pid` ON `pet` (`uid`, `pid`)");
                // As in pet, tracker rows carry an AUTOINCREMENT localId, while the unique (tid,
                // uid) index below allows one row per tracker per user; the same tid can still
                // appear once under each of several uid values.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tracker` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identity` TEXT, `gpsLiveCheckTimer` INTEGER NOT NULL, `lightLiveCheckTimer` INTEGER NOT NULL, `speakerLiveCheckTimer` INTEGER NOT NULL, `gpsRequestTime` INTEGER NOT NULL, `dataUsage` INTEGER NOT NULL, `isDebug` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `trackerExtras` TEXT, `pid` INTEGER NOT NULL, `state` INTEGER NOT NULL, `audioUpdateTime` INTEGER NOT NULL, `audioUpdateServiceTime` INTEGER NOT NULL, `type` TEXT, `country` TEXT, `simServiceStatus` TEXT, `isSavingMode` INTEGER NOT NULL, `isLongBatteryLifeMode` INTEGER NOT NULL, `latestVersion` TEXT, `version` TEXT, `lastIgnoreVersion` TEXT, `baseSettingSuccess` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_tid_uid` ON `tracker` (`tid`, `uid`)");
                // The trip key spans four columns, so two points with equal uid, tid and
                // updateTime are kept apart only by isFromLocal: rows with 0 and 1 can coexist,
                // but a second row with the same four values breaks the key. isRemoteCache and
                // isFromLocal default to 0, so an INSERT that omits them stores 0 instead of
                // failing on NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`updateTime` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `LBSType` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `rid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `isRemoteCache` INTEGER NOT NULL DEFAULT 0, `isFromLocal` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`, `tid`, `updateTime`, `isFromLocal`))");
                // Three single-column, non-unique indexes let queries that filter on tid alone, on
                // uid alone or on an updateTime range each use one; the composite key gets its own
                // automatic index as well.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_tid` ON `trip` (`tid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_uid` ON `trip` (`uid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_updateTime` ON `trip` (`updateTime`)");
                // message rows get an AUTOINCREMENT mid. The column named values shares its name
                // with an SQL keyword; the backticks make the parser read it as a column name.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`mid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `msgTypeId` INTEGER NOT NULL, `receiveTime` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `seq` TEXT, `values` TEXT)");
                // None of the five message indexes is unique, so two messages with the same seq or
                // the same receiveTime are both stored; the indexes only speed up lookups, and
                // each one adds work to every insert and delete.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_uid_pid` ON `message` (`uid`, `pid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_msgTypeId` ON `message` (`msgTypeId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_uid_pid_templateId` ON `message` (`uid`, `pid`, `templateId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_seq` ON `message` (`seq`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_receiveTime` ON `message` (`receiveTime`)");
                // safezone_value has its own AUTOINCREMENT id, but the unique index on sid below
                // allows only one row per sid across all users, while the non-unique (uid, pid)
                // index serves lookups per user and pet.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `safezone_value` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `zoneName` TEXT, `sid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `uid` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_safezone_value_sid` ON `safezone_value` (`sid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_safezone_value_uid_pid` ON `safezone_value` (`uid`, `pid`)");
                // Only an id and a nullable text value; the unique index on value keeps each
                // distinct text once. SQLite treats NULLs in a unique index as distinct, so
                // several rows whose value is NULL can still be stored.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `temperature_value` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_temperature_value_value` ON `temperature_value` (`value`)");
                // One row per (uid, pid) through the unique index below. It repeats pet's idname
                // to idsilence, homeWifiAddress, ssid, homeWifis and the two temperature columns
                // with the same NOT NULL choices as pet, plus a model column that pet lacks.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_pet_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `idname` INTEGER NOT NULL, `idaddress` INTEGER NOT NULL, `idphone` INTEGER NOT NULL, `idpet` INTEGER NOT NULL, `idsilence` INTEGER NOT NULL, `homeWifiAddress` TEXT, `ssid` TEXT, `upperTemp` INTEGER NOT NULL, `lowerTemp` INTEGER NOT NULL, `homeWifis` TEXT, `model` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_last_pet_setting_uid_pid` ON `last_pet_setting` (`uid`, `pid`)");
                // reset_data keeps one time and data pair per (uid, pid) through its unique index;
                // both values are NOT NULL INTEGERs with no default, so every insert must supply
                // them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reset_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reset_data_uid_pid` ON `reset_data` (`uid`, `pid`)");
                // The unique (uid, pid, msgType) index below allows one maxTime per user, pet and
                // message type, so uid 7, pid 3 with msgType 1 and with msgType 2 are two separate
                // rows; the (uid, pid) index is a non-unique lookup on the first two columns only.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `message_read` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `maxTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_read_uid_pid` ON `message_read` (`uid`, `pid`)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_read_uid_pid_msgType` ON `message_read` (`uid`, `pid`, `msgType`)");
                // reader_info holds only an id and uid; the unique uid index makes it at most one
                // row per user, so the table behaves as a set of uid values.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reader_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reader_info_uid` ON `reader_info` (`uid`)");
                // start and end are quoted because END is an SQL keyword. The unique (tid, uid)
                // index keeps one start and end pair per tracker and user; nothing in the schema
                // requires start to be below end.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_time_range` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trip_time_range_tid_uid` ON `trip_time_range` (`tid`, `uid`)");
                // activity uses the same key layout as trip, PRIMARY KEY(uid, tid, time,
                // isFromLocal), so a sample for the same user, tracker and time can exist once
                // with isFromLocal 0 and once with 1. Both flag columns default to 0, as in trip.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `activity` (`time` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `active` REAL NOT NULL, `rest` REAL NOT NULL, `distance` REAL NOT NULL, `calorie` REAL NOT NULL, `pace` INTEGER NOT NULL, `isRemoteCache` INTEGER NOT NULL DEFAULT 0, `isFromLocal` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`, `tid`, `time`, `isFromLocal`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_uid_tid` ON `activity` (`uid`, `tid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_time` ON `activity` (`time`)");
                // Same shape as trip_time_range: one start and end pair per (tid, uid), held in
                // its own table so activity ranges and trip ranges are stored independently.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `activity_time_range` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_activity_time_range_tid_uid` ON `activity_time_range` (`tid`, `uid`)");
                // safezone uses sid itself as the primary key instead of an AUTOINCREMENT id, so
                // each insert must supply sid, and a second row with an existing sid breaks the
                // key whatever its uid is.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `safezone` (`tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `type` INTEGER NOT NULL, `shape` INTEGER NOT NULL, `icon` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `accuracyThreshold` REAL NOT NULL, `uid` INTEGER NOT NULL, `vertices` TEXT, `sid` INTEGER NOT NULL, `location` TEXT, `locationLang` TEXT, PRIMARY KEY(`sid`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_safezone_sid_uid` ON `safezone` (`sid`, `uid`)");
                // invitee keeps one row per (oid, pid) through its unique index; uid and pid each
                // get a separate non-unique index for lookups by either column alone.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `invitee` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `oid` INTEGER NOT NULL, `image` TEXT, `customer` TEXT, `pid` INTEGER NOT NULL, `nickname` TEXT, `access` INTEGER NOT NULL, `acceptedTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_invitee_oid_pid` ON `invitee` (`oid`, `pid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_invitee_uid` ON `invitee` (`uid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_invitee_pid` ON `invitee` (`pid`)");
                // invitee_pet holds pet-style and tracker-style columns together in one row, keyed
                // by an AUTOINCREMENT localId with a unique (uid, pid) pair; its 36 columns must
                // match the 36 put into the invitee_pet column map during validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `invitee_pet` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `oid` INTEGER NOT NULL, `name` TEXT, `type` INTEGER NOT NULL, `breed` TEXT, `birthday` INTEGER NOT NULL, `height` REAL NOT NULL, `weight` REAL NOT NULL, `male` INTEGER NOT NULL, `goal` INTEGER NOT NULL, `goalHour` INTEGER NOT NULL, `goalType` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `imageId` TEXT, `upperTemp` INTEGER NOT NULL, `lowerTemp` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `identity` TEXT, `safeZones` TEXT, `disabledSafeZones` TEXT, `trackerExtras` TEXT, `isMixed` INTEGER NOT NULL, `ssid` TEXT, `homeWifiAddress` TEXT, `colorIndex` INTEGER NOT NULL, `gpsRequestTime` INTEGER NOT NULL, `homeWifis` TEXT, `lastTrackerId` INTEGER NOT NULL, `gpsLiveCheckTimer` INTEGER NOT NULL, `lightLiveCheckTimer` INTEGER NOT NULL, `speakerLiveCheckTimer` INTEGER NOT NULL, `viewOnMap` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_invitee_pet_uid_pid` ON `invitee_pet` (`uid`, `pid`)");
                // Like safezone, invitee_safezone is keyed by sid alone, so the same sid cannot be
                // stored twice even for different oid values.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `invitee_safezone` (`sid` INTEGER NOT NULL, `oid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `type` INTEGER NOT NULL, `shape` INTEGER NOT NULL, `icon` INTEGER NOT NULL, `vertices` TEXT, `enable` INTEGER NOT NULL, `accuracyThreshold` REAL NOT NULL, `location` TEXT, `locationLang` TEXT, PRIMARY KEY(`sid`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_invitee_safezone_sid_oid` ON `invitee_safezone` (`sid`, `oid`)");
                // live_share keeps one row per (uid, walkId); pets is a single nullable TEXT
                // column, so the pet list of one share is read and written as one value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `live_share` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walkId` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `receiveTime` INTEGER NOT NULL, `pets` TEXT, `time` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_live_share_uid_walkId` ON `live_share` (`uid`, `walkId`)");
                // billing_item's id is a supplied INTEGER primary key, not AUTOINCREMENT. Its
                // unique (uid, identity) index does not stop duplicates when identity is NULL,
                // because SQLite treats each NULL as distinct: two rows with uid 7 and identity
                // NULL are both accepted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_item` (`id` INTEGER NOT NULL, `identity` TEXT, `uid` INTEGER NOT NULL, `status` TEXT, `currentPlan` TEXT, `currentPayment` TEXT, `nextPayment` TEXT, `nextPlan` TEXT, `recurring` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_billing_item_uid_identity` ON `billing_item` (`uid`, `identity`)");
                // pay_customer has uid as its whole primary key, so each user has at most one cid;
                // lookups by uid use the key itself, so no extra index is declared.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pay_customer` (`uid` INTEGER NOT NULL, `cid` TEXT, PRIMARY KEY(`uid`))");
                // offline_location gets an AUTOINCREMENT id, but the unique (uid, tid, time) index
                // below allows one point per user, tracker and time: a second point for the same
                // uid and tid at the same time violates it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `steps` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_location_uid_tid` ON `offline_location` (`uid`, `tid`)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_offline_location_uid_tid_time` ON `offline_location` (`uid`, `tid`, `time`)");
                // No unique index here: any number of rows may share a uid, pid and category, and
                // only the non-unique uid index speeds up lookups.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_walk_selected_pet` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `category` TEXT, `pid` INTEGER NOT NULL, `deviceId` TEXT, `useMobile` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_walk_selected_pet_uid` ON `user_walk_selected_pet` (`uid`)");
                // id is declared last in the column list but is still the primary key. The unique
                // (breed, type) index keeps one goals value per breed and type, except that rows
                // whose breed is NULL never collide with each other.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recommend_goal` (`type` INTEGER NOT NULL, `breed` TEXT, `goals` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recommend_goal_breed_type` ON `recommend_goal` (`breed`, `type`)");
                // trip_history adds pid and uses PRIMARY KEY(uid, pid, tid, updateTime), so unlike
                // trip its isFromLocal is outside the key and has no DEFAULT: two points that
                // differ only in isFromLocal cannot both be kept, and every insert must supply
                // isFromLocal.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_history` (`updateTime` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `LBSType` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `rid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `isFromLocal` INTEGER NOT NULL, PRIMARY KEY(`uid`, `pid`, `tid`, `updateTime`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_history_uid_pid` ON `trip_history` (`uid`, `pid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_history_updateTime` ON `trip_history` (`updateTime`)");
                // activity_history follows trip_history: the key is (uid, pid, tid, time), and
                // isFromLocal is outside the key and has no default, unlike in activity.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `activity_history` (`pid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `active` REAL NOT NULL, `rest` REAL NOT NULL, `distance` REAL NOT NULL, `calorie` REAL NOT NULL, `pace` INTEGER NOT NULL, `isFromLocal` INTEGER NOT NULL, PRIMARY KEY(`uid`, `pid`, `tid`, `time`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_history_uid_pid` ON `activity_history` (`uid`, `pid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_history_time` ON `activity_history` (`time`)");
                // One row per (uid, sid) through the unique index below; trackerToVoiceMap is a
                // single nullable TEXT, so the whole per-tracker mapping for a zone is stored and
                // replaced as one value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `safety_zone_voice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `trackerToVoiceMap` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_safety_zone_voice_uid_sid` ON `safety_zone_voice` (`uid`, `sid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_safety_zone_voice_uid` ON `safety_zone_voice` (`uid`)");
                // walk_pet_path is keyed by pid alone, so each pet has one stored paths value;
                // canCache is NOT NULL with no default, so every insert must supply it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `walk_pet_path` (`pid` INTEGER NOT NULL, `paths` TEXT, `canCache` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                // One report row per (pid, mid) pair, so the pets of one walk message each keep
                // their own report.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `walk_pet_report` (`mid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`pid`, `mid`))");
                // This unique index covers the same (pid, mid) pair as the primary key; validation
                // expects it by name, so it has to exist on the file for the schema check to pass.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_walk_pet_report_pid_mid` ON `walk_pet_report` (`pid`, `mid`)");
                // live_stop has only walkId, which is its primary key, so the table holds a set of
                // walkId values and a repeated walkId breaks the key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `live_stop` (`walkId` INTEGER NOT NULL, PRIMARY KEY(`walkId`))");
                // send_auth keeps one nullable lastSelected text per user, with uid as the whole
                // primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `send_auth` (`uid` INTEGER NOT NULL, `lastSelected` TEXT, PRIMARY KEY(`uid`))");
                // auth_history has an AUTOINCREMENT id and no unique index, so rows with equal
                // uid, tid and times are all kept; four separate non-unique indexes on uid,
                // acceptTime, startTime and endTime support filtering or ordering by any one of
                // them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `auth_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `identity` TEXT, `tid` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `acceptTime` INTEGER NOT NULL, `friendName` TEXT, `friendImage` TEXT, `friendUid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `finish` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_uid` ON `auth_history` (`uid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_acceptTime` ON `auth_history` (`acceptTime`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_startTime` ON `auth_history` (`startTime`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_endTime` ON `auth_history` (`endTime`)");
                // One row per (uid, tid) through the unique index below; success and time are NOT
                // NULL while versionInfo is nullable text.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version_success` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `versionInfo` TEXT, `success` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_success_uid_tid` ON `tracker_version_success` (`uid`, `tid`)");
                // Unique on (tid, version), but version is nullable, so rows whose version is NULL
                // are not limited to one per tid.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tid` INTEGER NOT NULL, `version` TEXT, `versionText` TEXT, `versionId` INTEGER NOT NULL, `model` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_info_tid_version` ON `tracker_version_info` (`tid`, `version`)");
                // Unique on (model, version) where both columns are nullable TEXT; only rows with
                // both values non-NULL are held to one per pair.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version_popup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model` TEXT, `version` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_popup_model_version` ON `tracker_version_popup` (`model`, `version`)");
                // tracker_version keeps one lastLatestVersion per (uid, tid) through the unique
                // index, and the extra non-unique uid index serves lookups by user alone.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lastLatestVersion` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_uid_tid` ON `tracker_version` (`uid`, `tid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tracker_version_uid` ON `tracker_version` (`uid`)");
                // room_master_table is Room's own bookkeeping table, created with IF NOT EXISTS
                // like the entity tables; it is absent from clearAllTables and dropAllTables, so
                // it survives both.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash under a fixed id; OR REPLACE overwrites that single row
                // on a rerun instead of adding another. The value equals the identity hash passed
                // to RoomOpenHelper at the end of createOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '69b5a0195248bfbfa71f4190b0b52f07')");
            }

            // Drops the 36 entity tables when Room falls back to destructive migration, after
            // which Room runs createAllTables to rebuild them empty. IF EXISTS lets this run on a
            // file where some tables never existed, and dropping a table also removes its indexes,
            // so no DROP INDEX statements are needed. Unlike clearAllTables, this discards the
            // schema as well as the rows.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `user`");
                _db.execSQL("DROP TABLE IF EXISTS `pet`");
                _db.execSQL("DROP TABLE IF EXISTS `tracker`");
                _db.execSQL("DROP TABLE IF EXISTS `trip`");
                _db.execSQL("DROP TABLE IF EXISTS `message`");
                _db.execSQL("DROP TABLE IF EXISTS `safezone_value`");
                _db.execSQL("DROP TABLE IF EXISTS `temperature_value`");
                _db.execSQL("DROP TABLE IF EXISTS `last_pet_setting`");
                _db.execSQL("DROP TABLE IF EXISTS `reset_data`");
                _db.execSQL("DROP TABLE IF EXISTS `message_read`");
                _db.execSQL("DROP TABLE IF EXISTS `reader_info`");
                _db.execSQL("DROP TABLE IF EXISTS `trip_time_range`");
                _db.execSQL("DROP TABLE IF EXISTS `activity`");
                _db.execSQL("DROP TABLE IF EXISTS `activity_time_range`");
                _db.execSQL("DROP TABLE IF EXISTS `safezone`");
                _db.execSQL("DROP TABLE IF EXISTS `invitee`");
                _db.execSQL("DROP TABLE IF EXISTS `invitee_pet`");
                _db.execSQL("DROP TABLE IF EXISTS `invitee_safezone`");
                _db.execSQL("DROP TABLE IF EXISTS `live_share`");
                _db.execSQL("DROP TABLE IF EXISTS `billing_item`");
                _db.execSQL("DROP TABLE IF EXISTS `pay_customer`");
                _db.execSQL("DROP TABLE IF EXISTS `offline_location`");
                _db.execSQL("DROP TABLE IF EXISTS `user_walk_selected_pet`");
                _db.execSQL("DROP TABLE IF EXISTS `recommend_goal`");
                _db.execSQL("DROP TABLE IF EXISTS `trip_history`");
                _db.execSQL("DROP TABLE IF EXISTS `activity_history`");
                _db.execSQL("DROP TABLE IF EXISTS `safety_zone_voice`");
                _db.execSQL("DROP TABLE IF EXISTS `walk_pet_path`");
                _db.execSQL("DROP TABLE IF EXISTS `walk_pet_report`");
                _db.execSQL("DROP TABLE IF EXISTS `live_stop`");
                _db.execSQL("DROP TABLE IF EXISTS `send_auth`");
                _db.execSQL("DROP TABLE IF EXISTS `auth_history`");
                _db.execSQL("DROP TABLE IF EXISTS `tracker_version_success`");
                _db.execSQL("DROP TABLE IF EXISTS `tracker_version_info`");
                _db.execSQL("DROP TABLE IF EXISTS `tracker_version_popup`");
                _db.execSQL("DROP TABLE IF EXISTS `tracker_version`");
                // Each registered callback's onDestructiveMigration runs after all tables are gone
                // and before createAllTables rebuilds them, so a callback can no longer read the
                // old rows here. The null check covers a database built without callbacks.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a brand-new file and forwards to each registered
            // callback's onCreate; RoomOpenHelper does not call it after a destructive rebuild or
            // on later opens of an existing file.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after creation or migration and the checks that go with them: it
            // stores the connection, starts change tracking on it, then forwards to registered
            // callbacks, so callbacks already see a database whose tracker is set up.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Storing the connection in mDatabase is what lets RoomDatabase.isOpen report true
                // and lets close release it.
                mDatabase = _db;
                // Sets up the tracker's temporary modification log on this connection; writes made
                // before this would not be reported to observers.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Empty because this schema has no FTS tables or views that need preparing before
            // migrations run.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Runs after the migrations have run and the schema check has passed.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Drops any trigger named with Room's FTS content-sync prefix that a migration may
                // have left behind; with no FTS tables in this schema, it normally finds none.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Checks, after migrations, that the tables in the file match what the entities
            // expect. For each table it builds the expected TableInfo from columns, foreign keys
            // and indexes, reads the actual one with TableInfo.read, and returns a failed result
            // at the first mismatch, so later tables are not checked. Room then stops the open
            // with an error carrying the Expected and Found dumps.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 41 matches the number of user columns put below; it only sizes the map
                // and does not limit it.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(41);
                // TableInfo.Column arguments: name, declared type, NOT NULL, position in the
                // primary key counting from 1 (0 when outside it), and default value text, null
                // for none. Here id is NOT NULL and the only key column.
                _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // uid and sid are TEXT in user, while every other table that has them stores them
                // as INTEGER; the type given here must match user's own CREATE statement or
                // validation fails.
                _columnsUser.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("sid", new TableInfo.Column("sid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lastLoginTime", new TableInfo.Column("lastLoginTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("currentPetId", new TableInfo.Column("currentPetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("petSortList", new TableInfo.Column("petSortList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("test", new TableInfo.Column("test", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("loginType", new TableInfo.Column("loginType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("currentWalkId", new TableInfo.Column("currentWalkId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("hasUseWalk", new TableInfo.Column("hasUseWalk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // tenantId and projectId are nullable in user but NOT NULL in pet, tracker and
                // others; false here records user's nullable form, as its CREATE statement
                // declares.
                _columnsUser.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("projectId", new TableInfo.Column("projectId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("appOSType", new TableInfo.Column("appOSType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("pushToken", new TableInfo.Column("pushToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("customer", new TableInfo.Column("customer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("address1", new TableInfo.Column("address1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("address2", new TableInfo.Column("address2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("postcode", new TableInfo.Column("postcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("notification", new TableInfo.Column("notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("imageSignKey", new TableInfo.Column("imageSignKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("removalAlert", new TableInfo.Column("removalAlert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("safezoneAlert", new TableInfo.Column("safezoneAlert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("walkAlert", new TableInfo.Column("walkAlert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("tempAlert", new TableInfo.Column("tempAlert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("badgeAlert", new TableInfo.Column("badgeAlert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("goalAlert", new TableInfo.Column("goalAlert", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("sn", new TableInfo.Column("sn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("mapAccuracy", new TableInfo.Column("mapAccuracy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("tripMode", new TableInfo.Column("tripMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("msgId", new TableInfo.Column("msgId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty: user declares no foreign keys and no indexes besides its
                // key, and an index created on the file by a migration alone would make the
                // comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(_db, "user");
                // equals compares the table name, the column map, the foreign keys and the indexes
                // as sets, so the order of columns in the CREATE statement does not matter, but a
                // type, nullability, key position or expected default does.
                if (! _infoUser.equals(_existingUser)) {
                    // The message names the table and its entity class and prints both layouts,
                    // which shows which column or index differs.
                    return new RoomOpenHelper.ValidationResult(false, "user(com.rallavex.pawfit.mvp.model.room.record.UserRecord).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // pet expects 38 columns and one unique index; a file whose pet table lacks
                // index_pet_uid_pid, or has it non-unique, fails here even if every column
                // matches.
                final HashMap<String, TableInfo.Column> _columnsPet = new HashMap<String, TableInfo.Column>(38);
                _columnsPet.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("breed", new TableInfo.Column("breed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("male", new TableInfo.Column("male", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("goalHour", new TableInfo.Column("goalHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("goalType", new TableInfo.Column("goalType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("homeWifiAddress", new TableInfo.Column("homeWifiAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("imageSignKey", new TableInfo.Column("imageSignKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("colorIndex", new TableInfo.Column("colorIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("idname", new TableInfo.Column("idname", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("idaddress", new TableInfo.Column("idaddress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("idphone", new TableInfo.Column("idphone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("idpet", new TableInfo.Column("idpet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("idsilence", new TableInfo.Column("idsilence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("isMixed", new TableInfo.Column("isMixed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("homeLat", new TableInfo.Column("homeLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("homeLng", new TableInfo.Column("homeLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("wifiUpdateTime", new TableInfo.Column("wifiUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("upperTemp", new TableInfo.Column("upperTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("lowerTemp", new TableInfo.Column("lowerTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("baseSettingSuccess", new TableInfo.Column("baseSettingSuccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("homeWifis", new TableInfo.Column("homeWifis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("safeZones", new TableInfo.Column("safeZones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("disabledSafeZones", new TableInfo.Column("disabledSafeZones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPet.put("lastTrackerId", new TableInfo.Column("lastTrackerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPet = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPet = new HashSet<TableInfo.Index>(1);
                // TableInfo.Index arguments: name, unique flag, column list and per-column order;
                // the columns must appear as uid then pid, since an index on (pid, uid) is a
                // different index.
                _indicesPet.add(new TableInfo.Index("index_pet_uid_pid", true, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoPet = new TableInfo("pet", _columnsPet, _foreignKeysPet, _indicesPet);
                final TableInfo _existingPet = TableInfo.read(_db, "pet");
                if (! _infoPet.equals(_existingPet)) {
                    return new RoomOpenHelper.ValidationResult(false, "pet(com.rallavex.pawfit.mvp.model.room.record.PetRecord).\n"
                            + " Expected:\n" + _infoPet + "\n"
                            + " Found:\n" + _existingPet);
                }
                // tracker expects 26 columns: identity, type, country, simServiceStatus and the
                // version strings are nullable TEXT, while the timers, flags and ids are NOT NULL
                // INTEGERs.
                final HashMap<String, TableInfo.Column> _columnsTracker = new HashMap<String, TableInfo.Column>(26);
                _columnsTracker.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("gpsLiveCheckTimer", new TableInfo.Column("gpsLiveCheckTimer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("lightLiveCheckTimer", new TableInfo.Column("lightLiveCheckTimer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("speakerLiveCheckTimer", new TableInfo.Column("speakerLiveCheckTimer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("gpsRequestTime", new TableInfo.Column("gpsRequestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("dataUsage", new TableInfo.Column("dataUsage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("isDebug", new TableInfo.Column("isDebug", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("trackerExtras", new TableInfo.Column("trackerExtras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("audioUpdateTime", new TableInfo.Column("audioUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("audioUpdateServiceTime", new TableInfo.Column("audioUpdateServiceTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("simServiceStatus", new TableInfo.Column("simServiceStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("isSavingMode", new TableInfo.Column("isSavingMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("isLongBatteryLifeMode", new TableInfo.Column("isLongBatteryLifeMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("latestVersion", new TableInfo.Column("latestVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("lastIgnoreVersion", new TableInfo.Column("lastIgnoreVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTracker.put("baseSettingSuccess", new TableInfo.Column("baseSettingSuccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTracker = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTracker = new HashSet<TableInfo.Index>(1);
                _indicesTracker.add(new TableInfo.Index("index_tracker_tid_uid", true, Arrays.asList("tid", "uid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoTracker = new TableInfo("tracker", _columnsTracker, _foreignKeysTracker, _indicesTracker);
                final TableInfo _existingTracker = TableInfo.read(_db, "tracker");
                if (! _infoTracker.equals(_existingTracker)) {
                    return new RoomOpenHelper.ValidationResult(false, "tracker(com.rallavex.pawfit.mvp.model.room.record.TrackerRecord).\n"
                            + " Expected:\n" + _infoTracker + "\n"
                            + " Found:\n" + _existingTracker);
                }
                // Key positions follow the PRIMARY KEY clause, not the column order: uid 1, tid 2,
                // updateTime 3, isFromLocal 4, even though updateTime is declared first.
                final HashMap<String, TableInfo.Column> _columnsTrip = new HashMap<String, TableInfo.Column>(12);
                _columnsTrip.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("LBSType", new TableInfo.Column("LBSType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("tid", new TableInfo.Column("tid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("rid", new TableInfo.Column("rid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected default "0" is compared with the file's column, so a migration that
                // adds isRemoteCache or isFromLocal must also give it DEFAULT 0 for the trip check
                // to pass.
                _columnsTrip.put("isRemoteCache", new TableInfo.Column("isRemoteCache", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsTrip.put("isFromLocal", new TableInfo.Column("isFromLocal", "INTEGER", true, 4, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrip = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrip = new HashSet<TableInfo.Index>(3);
                // All three trip indexes are non-unique and single-column, and their names must
                // match the CREATE INDEX statements exactly.
                _indicesTrip.add(new TableInfo.Index("index_trip_tid", false, Arrays.asList("tid"), Arrays.asList("ASC")));
                _indicesTrip.add(new TableInfo.Index("index_trip_uid", false, Arrays.asList("uid"), Arrays.asList("ASC")));
                _indicesTrip.add(new TableInfo.Index("index_trip_updateTime", false, Arrays.asList("updateTime"), Arrays.asList("ASC")));
                final TableInfo _infoTrip = new TableInfo("trip", _columnsTrip, _foreignKeysTrip, _indicesTrip);
                final TableInfo _existingTrip = TableInfo.read(_db, "trip");
                if (! _infoTrip.equals(_existingTrip)) {
                    return new RoomOpenHelper.ValidationResult(false, "trip(com.rallavex.pawfit.mvp.model.room.record.TripRecord).\n"
                            + " Expected:\n" + _infoTrip + "\n"
                            + " Found:\n" + _existingTrip);
                }
                // message expects eight columns and five non-unique indexes; index names are
                // compared, so renaming index_message_seq in the CREATE statement alone fails the
                // check.
                final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(8);
                _columnsMessage.put("mid", new TableInfo.Column("mid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("msgTypeId", new TableInfo.Column("msgTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("seq", new TableInfo.Column("seq", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessage.put("values", new TableInfo.Column("values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(5);
                _indicesMessage.add(new TableInfo.Index("index_message_uid_pid", false, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                _indicesMessage.add(new TableInfo.Index("index_message_msgTypeId", false, Arrays.asList("msgTypeId"), Arrays.asList("ASC")));
                _indicesMessage.add(new TableInfo.Index("index_message_uid_pid_templateId", false, Arrays.asList("uid", "pid", "templateId"), Arrays.asList("ASC", "ASC", "ASC")));
                _indicesMessage.add(new TableInfo.Index("index_message_seq", false, Arrays.asList("seq"), Arrays.asList("ASC")));
                _indicesMessage.add(new TableInfo.Index("index_message_receiveTime", false, Arrays.asList("receiveTime"), Arrays.asList("ASC")));
                final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                final TableInfo _existingMessage = TableInfo.read(_db, "message");
                if (! _infoMessage.equals(_existingMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "message(com.rallavex.pawfit.mvp.model.room.record.MessageRecord).\n"
                            + " Expected:\n" + _infoMessage + "\n"
                            + " Found:\n" + _existingMessage);
                }
                // safezone_value expects one unique index on sid and one non-unique index on (uid,
                // pid), both matched by name, uniqueness and column order.
                final HashMap<String, TableInfo.Column> _columnsSafezoneValue = new HashMap<String, TableInfo.Column>(5);
                _columnsSafezoneValue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezoneValue.put("zoneName", new TableInfo.Column("zoneName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezoneValue.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezoneValue.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezoneValue.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSafezoneValue = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSafezoneValue = new HashSet<TableInfo.Index>(2);
                _indicesSafezoneValue.add(new TableInfo.Index("index_safezone_value_sid", true, Arrays.asList("sid"), Arrays.asList("ASC")));
                _indicesSafezoneValue.add(new TableInfo.Index("index_safezone_value_uid_pid", false, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoSafezoneValue = new TableInfo("safezone_value", _columnsSafezoneValue, _foreignKeysSafezoneValue, _indicesSafezoneValue);
                final TableInfo _existingSafezoneValue = TableInfo.read(_db, "safezone_value");
                if (! _infoSafezoneValue.equals(_existingSafezoneValue)) {
                    return new RoomOpenHelper.ValidationResult(false, "safezone_value(com.rallavex.pawfit.mvp.model.room.record.SafeZoneValueRecord).\n"
                            + " Expected:\n" + _infoSafezoneValue + "\n"
                            + " Found:\n" + _existingSafezoneValue);
                }
                // temperature_value expects just id and value, with value nullable and its index
                // unique.
                final HashMap<String, TableInfo.Column> _columnsTemperatureValue = new HashMap<String, TableInfo.Column>(2);
                _columnsTemperatureValue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTemperatureValue.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTemperatureValue = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTemperatureValue = new HashSet<TableInfo.Index>(1);
                _indicesTemperatureValue.add(new TableInfo.Index("index_temperature_value_value", true, Arrays.asList("value"), Arrays.asList("ASC")));
                final TableInfo _infoTemperatureValue = new TableInfo("temperature_value", _columnsTemperatureValue, _foreignKeysTemperatureValue, _indicesTemperatureValue);
                final TableInfo _existingTemperatureValue = TableInfo.read(_db, "temperature_value");
                if (! _infoTemperatureValue.equals(_existingTemperatureValue)) {
                    return new RoomOpenHelper.ValidationResult(false, "temperature_value(com.rallavex.pawfit.mvp.model.room.record.TemperatureValuesRecord).\n"
                            + " Expected:\n" + _infoTemperatureValue + "\n"
                            + " Found:\n" + _existingTemperatureValue);
                }
                // 14 expected columns, ending with model, the one column last_pet_setting has that
                // pet does not.
                final HashMap<String, TableInfo.Column> _columnsLastPetSetting = new HashMap<String, TableInfo.Column>(14);
                _columnsLastPetSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("idname", new TableInfo.Column("idname", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("idaddress", new TableInfo.Column("idaddress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("idphone", new TableInfo.Column("idphone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("idpet", new TableInfo.Column("idpet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("idsilence", new TableInfo.Column("idsilence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("homeWifiAddress", new TableInfo.Column("homeWifiAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("upperTemp", new TableInfo.Column("upperTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("lowerTemp", new TableInfo.Column("lowerTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("homeWifis", new TableInfo.Column("homeWifis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastPetSetting.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLastPetSetting = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLastPetSetting = new HashSet<TableInfo.Index>(1);
                _indicesLastPetSetting.add(new TableInfo.Index("index_last_pet_setting_uid_pid", true, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoLastPetSetting = new TableInfo("last_pet_setting", _columnsLastPetSetting, _foreignKeysLastPetSetting, _indicesLastPetSetting);
                final TableInfo _existingLastPetSetting = TableInfo.read(_db, "last_pet_setting");
                if (! _infoLastPetSetting.equals(_existingLastPetSetting)) {
                    return new RoomOpenHelper.ValidationResult(false, "last_pet_setting(com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord).\n"
                            + " Expected:\n" + _infoLastPetSetting + "\n"
                            + " Found:\n" + _existingLastPetSetting);
                }
                // reset_data expects time and data as NOT NULL INTEGERs, and its single unique
                // index must list uid before pid.
                final HashMap<String, TableInfo.Column> _columnsResetData = new HashMap<String, TableInfo.Column>(5);
                _columnsResetData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsResetData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsResetData.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsResetData.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsResetData.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResetData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesResetData = new HashSet<TableInfo.Index>(1);
                _indicesResetData.add(new TableInfo.Index("index_reset_data_uid_pid", true, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoResetData = new TableInfo("reset_data", _columnsResetData, _foreignKeysResetData, _indicesResetData);
                final TableInfo _existingResetData = TableInfo.read(_db, "reset_data");
                if (! _infoResetData.equals(_existingResetData)) {
                    return new RoomOpenHelper.ValidationResult(false, "reset_data(com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord).\n"
                            + " Expected:\n" + _infoResetData + "\n"
                            + " Found:\n" + _existingResetData);
                }
                // Both message_read indexes are expected, the unique three-column one and the
                // non-unique two-column one; a file missing either fails the check.
                final HashMap<String, TableInfo.Column> _columnsMessageRead = new HashMap<String, TableInfo.Column>(5);
                _columnsMessageRead.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageRead.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageRead.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageRead.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageRead.put("maxTime", new TableInfo.Column("maxTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessageRead = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessageRead = new HashSet<TableInfo.Index>(2);
                _indicesMessageRead.add(new TableInfo.Index("index_message_read_uid_pid", false, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                _indicesMessageRead.add(new TableInfo.Index("index_message_read_uid_pid_msgType", true, Arrays.asList("uid", "pid", "msgType"), Arrays.asList("ASC", "ASC", "ASC")));
                final TableInfo _infoMessageRead = new TableInfo("message_read", _columnsMessageRead, _foreignKeysMessageRead, _indicesMessageRead);
                final TableInfo _existingMessageRead = TableInfo.read(_db, "message_read");
                if (! _infoMessageRead.equals(_existingMessageRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "message_read(com.rallavex.pawfit.mvp.model.room.record.MessageReadRecord).\n"
                            + " Expected:\n" + _infoMessageRead + "\n"
                            + " Found:\n" + _existingMessageRead);
                }
                // reader_info's expected shape is the id key plus a NOT NULL uid with its own
                // unique index.
                final HashMap<String, TableInfo.Column> _columnsReaderInfo = new HashMap<String, TableInfo.Column>(2);
                _columnsReaderInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReaderInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReaderInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReaderInfo = new HashSet<TableInfo.Index>(1);
                _indicesReaderInfo.add(new TableInfo.Index("index_reader_info_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
                final TableInfo _infoReaderInfo = new TableInfo("reader_info", _columnsReaderInfo, _foreignKeysReaderInfo, _indicesReaderInfo);
                final TableInfo _existingReaderInfo = TableInfo.read(_db, "reader_info");
                if (! _infoReaderInfo.equals(_existingReaderInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "reader_info(com.rallavex.pawfit.mvp.model.room.record.ReaderRecord).\n"
                            + " Expected:\n" + _infoReaderInfo + "\n"
                            + " Found:\n" + _existingReaderInfo);
                }
                // start and end appear here without quotes because map keys are plain names; the
                // quoting matters only in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsTripTimeRange = new HashMap<String, TableInfo.Column>(5);
                _columnsTripTimeRange.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripTimeRange.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripTimeRange.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripTimeRange.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripTimeRange.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTripTimeRange = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTripTimeRange = new HashSet<TableInfo.Index>(1);
                _indicesTripTimeRange.add(new TableInfo.Index("index_trip_time_range_tid_uid", true, Arrays.asList("tid", "uid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoTripTimeRange = new TableInfo("trip_time_range", _columnsTripTimeRange, _foreignKeysTripTimeRange, _indicesTripTimeRange);
                final TableInfo _existingTripTimeRange = TableInfo.read(_db, "trip_time_range");
                if (! _infoTripTimeRange.equals(_existingTripTimeRange)) {
                    return new RoomOpenHelper.ValidationResult(false, "trip_time_range(com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord).\n"
                            + " Expected:\n" + _infoTripTimeRange + "\n"
                            + " Found:\n" + _existingTripTimeRange);
                }
                // Key positions uid 1, tid 2, time 3, isFromLocal 4, matching the PRIMARY KEY
                // clause though time is declared first; isRemoteCache and isFromLocal carry the
                // expected default "0" as in trip.
                final HashMap<String, TableInfo.Column> _columnsActivity = new HashMap<String, TableInfo.Column>(10);
                _columnsActivity.put("time", new TableInfo.Column("time", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("tid", new TableInfo.Column("tid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("active", new TableInfo.Column("active", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("rest", new TableInfo.Column("rest", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("calorie", new TableInfo.Column("calorie", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("pace", new TableInfo.Column("pace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("isRemoteCache", new TableInfo.Column("isRemoteCache", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsActivity.put("isFromLocal", new TableInfo.Column("isFromLocal", "INTEGER", true, 4, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysActivity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesActivity = new HashSet<TableInfo.Index>(2);
                _indicesActivity.add(new TableInfo.Index("index_activity_uid_tid", false, Arrays.asList("uid", "tid"), Arrays.asList("ASC", "ASC")));
                _indicesActivity.add(new TableInfo.Index("index_activity_time", false, Arrays.asList("time"), Arrays.asList("ASC")));
                final TableInfo _infoActivity = new TableInfo("activity", _columnsActivity, _foreignKeysActivity, _indicesActivity);
                final TableInfo _existingActivity = TableInfo.read(_db, "activity");
                if (! _infoActivity.equals(_existingActivity)) {
                    return new RoomOpenHelper.ValidationResult(false, "activity(com.rallavex.pawfit.mvp.model.room.record.ActivityRecord).\n"
                            + " Expected:\n" + _infoActivity + "\n"
                            + " Found:\n" + _existingActivity);
                }
                // Same expected shape as trip_time_range, checked against activity_time_range's
                // own unique index name.
                final HashMap<String, TableInfo.Column> _columnsActivityTimeRange = new HashMap<String, TableInfo.Column>(5);
                _columnsActivityTimeRange.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityTimeRange.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityTimeRange.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityTimeRange.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityTimeRange.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysActivityTimeRange = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesActivityTimeRange = new HashSet<TableInfo.Index>(1);
                _indicesActivityTimeRange.add(new TableInfo.Index("index_activity_time_range_tid_uid", true, Arrays.asList("tid", "uid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoActivityTimeRange = new TableInfo("activity_time_range", _columnsActivityTimeRange, _foreignKeysActivityTimeRange, _indicesActivityTimeRange);
                final TableInfo _existingActivityTimeRange = TableInfo.read(_db, "activity_time_range");
                if (! _infoActivityTimeRange.equals(_existingActivityTimeRange)) {
                    return new RoomOpenHelper.ValidationResult(false, "activity_time_range(com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord).\n"
                            + " Expected:\n" + _infoActivityTimeRange + "\n"
                            + " Found:\n" + _existingActivityTimeRange);
                }
                // sid is the only key column, at position 1, although it sits near the end of the
                // column list; tenantId and projectId are NOT NULL here, unlike in user.
                final HashMap<String, TableInfo.Column> _columnsSafezone = new HashMap<String, TableInfo.Column>(16);
                _columnsSafezone.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("shape", new TableInfo.Column("shape", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("icon", new TableInfo.Column("icon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("accuracyThreshold", new TableInfo.Column("accuracyThreshold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("vertices", new TableInfo.Column("vertices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("sid", new TableInfo.Column("sid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafezone.put("locationLang", new TableInfo.Column("locationLang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSafezone = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSafezone = new HashSet<TableInfo.Index>(1);
                _indicesSafezone.add(new TableInfo.Index("index_safezone_sid_uid", true, Arrays.asList("sid", "uid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoSafezone = new TableInfo("safezone", _columnsSafezone, _foreignKeysSafezone, _indicesSafezone);
                final TableInfo _existingSafezone = TableInfo.read(_db, "safezone");
                if (! _infoSafezone.equals(_existingSafezone)) {
                    return new RoomOpenHelper.ValidationResult(false, "safezone(com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord).\n"
                            + " Expected:\n" + _infoSafezone + "\n"
                            + " Found:\n" + _existingSafezone);
                }
                // invitee expects three indexes, and only index_invitee_oid_pid is unique.
                final HashMap<String, TableInfo.Column> _columnsInvitee = new HashMap<String, TableInfo.Column>(9);
                _columnsInvitee.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("oid", new TableInfo.Column("oid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("customer", new TableInfo.Column("customer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("access", new TableInfo.Column("access", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInvitee.put("acceptedTime", new TableInfo.Column("acceptedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInvitee = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInvitee = new HashSet<TableInfo.Index>(3);
                _indicesInvitee.add(new TableInfo.Index("index_invitee_oid_pid", true, Arrays.asList("oid", "pid"), Arrays.asList("ASC", "ASC")));
                _indicesInvitee.add(new TableInfo.Index("index_invitee_uid", false, Arrays.asList("uid"), Arrays.asList("ASC")));
                _indicesInvitee.add(new TableInfo.Index("index_invitee_pid", false, Arrays.asList("pid"), Arrays.asList("ASC")));
                final TableInfo _infoInvitee = new TableInfo("invitee", _columnsInvitee, _foreignKeysInvitee, _indicesInvitee);
                final TableInfo _existingInvitee = TableInfo.read(_db, "invitee");
                if (! _infoInvitee.equals(_existingInvitee)) {
                    return new RoomOpenHelper.ValidationResult(false, "invitee(com.rallavex.pawfit.mvp.model.room.record.InviteeRecord).\n"
                            + " Expected:\n" + _infoInvitee + "\n"
                            + " Found:\n" + _existingInvitee);
                }
                // Capacity 36 matches the 36 invitee_pet columns put below, ending with viewOnMap,
                // which is NOT NULL with no expected default.
                final HashMap<String, TableInfo.Column> _columnsInviteePet = new HashMap<String, TableInfo.Column>(36);
                _columnsInviteePet.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("oid", new TableInfo.Column("oid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("breed", new TableInfo.Column("breed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("male", new TableInfo.Column("male", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("goalHour", new TableInfo.Column("goalHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("goalType", new TableInfo.Column("goalType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("imageId", new TableInfo.Column("imageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("upperTemp", new TableInfo.Column("upperTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("lowerTemp", new TableInfo.Column("lowerTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("safeZones", new TableInfo.Column("safeZones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("disabledSafeZones", new TableInfo.Column("disabledSafeZones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("trackerExtras", new TableInfo.Column("trackerExtras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("isMixed", new TableInfo.Column("isMixed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("homeWifiAddress", new TableInfo.Column("homeWifiAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("colorIndex", new TableInfo.Column("colorIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("gpsRequestTime", new TableInfo.Column("gpsRequestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("homeWifis", new TableInfo.Column("homeWifis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("lastTrackerId", new TableInfo.Column("lastTrackerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("gpsLiveCheckTimer", new TableInfo.Column("gpsLiveCheckTimer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("lightLiveCheckTimer", new TableInfo.Column("lightLiveCheckTimer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("speakerLiveCheckTimer", new TableInfo.Column("speakerLiveCheckTimer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteePet.put("viewOnMap", new TableInfo.Column("viewOnMap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInviteePet = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInviteePet = new HashSet<TableInfo.Index>(1);
                _indicesInviteePet.add(new TableInfo.Index("index_invitee_pet_uid_pid", true, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoInviteePet = new TableInfo("invitee_pet", _columnsInviteePet, _foreignKeysInviteePet, _indicesInviteePet);
                final TableInfo _existingInviteePet = TableInfo.read(_db, "invitee_pet");
                if (! _infoInviteePet.equals(_existingInviteePet)) {
                    return new RoomOpenHelper.ValidationResult(false, "invitee_pet(com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord).\n"
                            + " Expected:\n" + _infoInviteePet + "\n"
                            + " Found:\n" + _existingInviteePet);
                }
                // invitee_safezone expects sid at key position 1 plus the unique (sid, oid) index.
                final HashMap<String, TableInfo.Column> _columnsInviteeSafezone = new HashMap<String, TableInfo.Column>(15);
                _columnsInviteeSafezone.put("sid", new TableInfo.Column("sid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("oid", new TableInfo.Column("oid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("shape", new TableInfo.Column("shape", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("icon", new TableInfo.Column("icon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("vertices", new TableInfo.Column("vertices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("accuracyThreshold", new TableInfo.Column("accuracyThreshold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInviteeSafezone.put("locationLang", new TableInfo.Column("locationLang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInviteeSafezone = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInviteeSafezone = new HashSet<TableInfo.Index>(1);
                _indicesInviteeSafezone.add(new TableInfo.Index("index_invitee_safezone_sid_oid", true, Arrays.asList("sid", "oid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoInviteeSafezone = new TableInfo("invitee_safezone", _columnsInviteeSafezone, _foreignKeysInviteeSafezone, _indicesInviteeSafezone);
                final TableInfo _existingInviteeSafezone = TableInfo.read(_db, "invitee_safezone");
                if (! _infoInviteeSafezone.equals(_existingInviteeSafezone)) {
                    return new RoomOpenHelper.ValidationResult(false, "invitee_safezone(com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord).\n"
                            + " Expected:\n" + _infoInviteeSafezone + "\n"
                            + " Found:\n" + _existingInviteeSafezone);
                }
                // live_share expects six columns, with pets as the only nullable one, and the
                // unique (uid, walkId) index.
                final HashMap<String, TableInfo.Column> _columnsLiveShare = new HashMap<String, TableInfo.Column>(6);
                _columnsLiveShare.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLiveShare.put("walkId", new TableInfo.Column("walkId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLiveShare.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLiveShare.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLiveShare.put("pets", new TableInfo.Column("pets", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLiveShare.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLiveShare = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLiveShare = new HashSet<TableInfo.Index>(1);
                _indicesLiveShare.add(new TableInfo.Index("index_live_share_uid_walkId", true, Arrays.asList("uid", "walkId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoLiveShare = new TableInfo("live_share", _columnsLiveShare, _foreignKeysLiveShare, _indicesLiveShare);
                final TableInfo _existingLiveShare = TableInfo.read(_db, "live_share");
                if (! _infoLiveShare.equals(_existingLiveShare)) {
                    return new RoomOpenHelper.ValidationResult(false, "live_share(com.rallavex.pawfit.mvp.model.room.record.LiveShareRecord).\n"
                            + " Expected:\n" + _infoLiveShare + "\n"
                            + " Found:\n" + _existingLiveShare);
                }
                // billing_item's id sits at key position 1 with no default, matching a supplied
                // key; besides id and uid, recurring is the only NOT NULL column.
                final HashMap<String, TableInfo.Column> _columnsBillingItem = new HashMap<String, TableInfo.Column>(9);
                _columnsBillingItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("currentPlan", new TableInfo.Column("currentPlan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("currentPayment", new TableInfo.Column("currentPayment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("nextPayment", new TableInfo.Column("nextPayment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("nextPlan", new TableInfo.Column("nextPlan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBillingItem.put("recurring", new TableInfo.Column("recurring", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBillingItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBillingItem = new HashSet<TableInfo.Index>(1);
                _indicesBillingItem.add(new TableInfo.Index("index_billing_item_uid_identity", true, Arrays.asList("uid", "identity"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoBillingItem = new TableInfo("billing_item", _columnsBillingItem, _foreignKeysBillingItem, _indicesBillingItem);
                final TableInfo _existingBillingItem = TableInfo.read(_db, "billing_item");
                if (! _infoBillingItem.equals(_existingBillingItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "billing_item(com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord).\n"
                            + " Expected:\n" + _infoBillingItem + "\n"
                            + " Found:\n" + _existingBillingItem);
                }
                // pay_customer expects uid as the key, a nullable cid and no index beyond the key.
                final HashMap<String, TableInfo.Column> _columnsPayCustomer = new HashMap<String, TableInfo.Column>(2);
                _columnsPayCustomer.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPayCustomer.put("cid", new TableInfo.Column("cid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPayCustomer = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPayCustomer = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPayCustomer = new TableInfo("pay_customer", _columnsPayCustomer, _foreignKeysPayCustomer, _indicesPayCustomer);
                final TableInfo _existingPayCustomer = TableInfo.read(_db, "pay_customer");
                if (! _infoPayCustomer.equals(_existingPayCustomer)) {
                    return new RoomOpenHelper.ValidationResult(false, "pay_customer(com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord).\n"
                            + " Expected:\n" + _infoPayCustomer + "\n"
                            + " Found:\n" + _existingPayCustomer);
                }
                // Both offline_location indexes are expected, and only the three-column one is
                // unique.
                final HashMap<String, TableInfo.Column> _columnsOfflineLocation = new HashMap<String, TableInfo.Column>(7);
                _columnsOfflineLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLocation.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLocation.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLocation.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLocation.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLocation.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLocation.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineLocation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOfflineLocation = new HashSet<TableInfo.Index>(2);
                _indicesOfflineLocation.add(new TableInfo.Index("index_offline_location_uid_tid", false, Arrays.asList("uid", "tid"), Arrays.asList("ASC", "ASC")));
                _indicesOfflineLocation.add(new TableInfo.Index("index_offline_location_uid_tid_time", true, Arrays.asList("uid", "tid", "time"), Arrays.asList("ASC", "ASC", "ASC")));
                final TableInfo _infoOfflineLocation = new TableInfo("offline_location", _columnsOfflineLocation, _foreignKeysOfflineLocation, _indicesOfflineLocation);
                final TableInfo _existingOfflineLocation = TableInfo.read(_db, "offline_location");
                if (! _infoOfflineLocation.equals(_existingOfflineLocation)) {
                    return new RoomOpenHelper.ValidationResult(false, "offline_location(com.rallavex.pawfit.mvp.model.room.record.OfflineLocationRecord).\n"
                            + " Expected:\n" + _infoOfflineLocation + "\n"
                            + " Found:\n" + _existingOfflineLocation);
                }
                // Only the non-unique uid index is expected, so several rows per uid pass
                // validation.
                final HashMap<String, TableInfo.Column> _columnsUserWalkSelectedPet = new HashMap<String, TableInfo.Column>(6);
                _columnsUserWalkSelectedPet.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalkSelectedPet.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalkSelectedPet.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalkSelectedPet.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalkSelectedPet.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalkSelectedPet.put("useMobile", new TableInfo.Column("useMobile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserWalkSelectedPet = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserWalkSelectedPet = new HashSet<TableInfo.Index>(1);
                _indicesUserWalkSelectedPet.add(new TableInfo.Index("index_user_walk_selected_pet_uid", false, Arrays.asList("uid"), Arrays.asList("ASC")));
                final TableInfo _infoUserWalkSelectedPet = new TableInfo("user_walk_selected_pet", _columnsUserWalkSelectedPet, _foreignKeysUserWalkSelectedPet, _indicesUserWalkSelectedPet);
                final TableInfo _existingUserWalkSelectedPet = TableInfo.read(_db, "user_walk_selected_pet");
                if (! _infoUserWalkSelectedPet.equals(_existingUserWalkSelectedPet)) {
                    return new RoomOpenHelper.ValidationResult(false, "user_walk_selected_pet(com.rallavex.pawfit.mvp.model.room.record.UserWalkSelectedPetRecord).\n"
                            + " Expected:\n" + _infoUserWalkSelectedPet + "\n"
                            + " Found:\n" + _existingUserWalkSelectedPet);
                }
                // id is at key position 1 though declared last in the CREATE statement; breed is
                // nullable, and the unique index lists breed before type.
                final HashMap<String, TableInfo.Column> _columnsRecommendGoal = new HashMap<String, TableInfo.Column>(4);
                _columnsRecommendGoal.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecommendGoal.put("breed", new TableInfo.Column("breed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecommendGoal.put("goals", new TableInfo.Column("goals", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecommendGoal.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecommendGoal = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecommendGoal = new HashSet<TableInfo.Index>(1);
                _indicesRecommendGoal.add(new TableInfo.Index("index_recommend_goal_breed_type", true, Arrays.asList("breed", "type"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoRecommendGoal = new TableInfo("recommend_goal", _columnsRecommendGoal, _foreignKeysRecommendGoal, _indicesRecommendGoal);
                final TableInfo _existingRecommendGoal = TableInfo.read(_db, "recommend_goal");
                if (! _infoRecommendGoal.equals(_existingRecommendGoal)) {
                    return new RoomOpenHelper.ValidationResult(false, "recommend_goal(com.rallavex.pawfit.mvp.model.room.record.RecommendGoalRecord).\n"
                            + " Expected:\n" + _infoRecommendGoal + "\n"
                            + " Found:\n" + _existingRecommendGoal);
                }
                // Key positions uid 1, pid 2, tid 3, updateTime 4; isFromLocal is at 0 with no
                // expected default, unlike trip's.
                final HashMap<String, TableInfo.Column> _columnsTripHistory = new HashMap<String, TableInfo.Column>(12);
                _columnsTripHistory.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("LBSType", new TableInfo.Column("LBSType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("tenantId", new TableInfo.Column("tenantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("tid", new TableInfo.Column("tid", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("rid", new TableInfo.Column("rid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("pid", new TableInfo.Column("pid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTripHistory.put("isFromLocal", new TableInfo.Column("isFromLocal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTripHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTripHistory = new HashSet<TableInfo.Index>(2);
                _indicesTripHistory.add(new TableInfo.Index("index_trip_history_uid_pid", false, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                _indicesTripHistory.add(new TableInfo.Index("index_trip_history_updateTime", false, Arrays.asList("updateTime"), Arrays.asList("ASC")));
                final TableInfo _infoTripHistory = new TableInfo("trip_history", _columnsTripHistory, _foreignKeysTripHistory, _indicesTripHistory);
                final TableInfo _existingTripHistory = TableInfo.read(_db, "trip_history");
                if (! _infoTripHistory.equals(_existingTripHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "trip_history(com.rallavex.pawfit.mvp.model.room.record.TripHistoryRecord).\n"
                            + " Expected:\n" + _infoTripHistory + "\n"
                            + " Found:\n" + _existingTripHistory);
                }
                // Key positions uid 1, pid 2, tid 3, time 4, while the columns are declared as
                // pid, time, uid, tid; isFromLocal again sits outside the key.
                final HashMap<String, TableInfo.Column> _columnsActivityHistory = new HashMap<String, TableInfo.Column>(10);
                _columnsActivityHistory.put("pid", new TableInfo.Column("pid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("tid", new TableInfo.Column("tid", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("active", new TableInfo.Column("active", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("rest", new TableInfo.Column("rest", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("calorie", new TableInfo.Column("calorie", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("pace", new TableInfo.Column("pace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActivityHistory.put("isFromLocal", new TableInfo.Column("isFromLocal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysActivityHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesActivityHistory = new HashSet<TableInfo.Index>(2);
                _indicesActivityHistory.add(new TableInfo.Index("index_activity_history_uid_pid", false, Arrays.asList("uid", "pid"), Arrays.asList("ASC", "ASC")));
                _indicesActivityHistory.add(new TableInfo.Index("index_activity_history_time", false, Arrays.asList("time"), Arrays.asList("ASC")));
                final TableInfo _infoActivityHistory = new TableInfo("activity_history", _columnsActivityHistory, _foreignKeysActivityHistory, _indicesActivityHistory);
                final TableInfo _existingActivityHistory = TableInfo.read(_db, "activity_history");
                if (! _infoActivityHistory.equals(_existingActivityHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "activity_history(com.rallavex.pawfit.mvp.model.room.record.ActivityHistoryRecord).\n"
                            + " Expected:\n" + _infoActivityHistory + "\n"
                            + " Found:\n" + _existingActivityHistory);
                }
                // safety_zone_voice expects the unique (uid, sid) index and a separate non-unique
                // uid index.
                final HashMap<String, TableInfo.Column> _columnsSafetyZoneVoice = new HashMap<String, TableInfo.Column>(4);
                _columnsSafetyZoneVoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafetyZoneVoice.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafetyZoneVoice.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSafetyZoneVoice.put("trackerToVoiceMap", new TableInfo.Column("trackerToVoiceMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSafetyZoneVoice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSafetyZoneVoice = new HashSet<TableInfo.Index>(2);
                _indicesSafetyZoneVoice.add(new TableInfo.Index("index_safety_zone_voice_uid_sid", true, Arrays.asList("uid", "sid"), Arrays.asList("ASC", "ASC")));
                _indicesSafetyZoneVoice.add(new TableInfo.Index("index_safety_zone_voice_uid", false, Arrays.asList("uid"), Arrays.asList("ASC")));
                final TableInfo _infoSafetyZoneVoice = new TableInfo("safety_zone_voice", _columnsSafetyZoneVoice, _foreignKeysSafetyZoneVoice, _indicesSafetyZoneVoice);
                final TableInfo _existingSafetyZoneVoice = TableInfo.read(_db, "safety_zone_voice");
                if (! _infoSafetyZoneVoice.equals(_existingSafetyZoneVoice)) {
                    return new RoomOpenHelper.ValidationResult(false, "safety_zone_voice(com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceRecord).\n"
                            + " Expected:\n" + _infoSafetyZoneVoice + "\n"
                            + " Found:\n" + _existingSafetyZoneVoice);
                }
                // pid is the whole key at position 1; no index beyond the key is expected.
                final HashMap<String, TableInfo.Column> _columnsWalkPetPath = new HashMap<String, TableInfo.Column>(3);
                _columnsWalkPetPath.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalkPetPath.put("paths", new TableInfo.Column("paths", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalkPetPath.put("canCache", new TableInfo.Column("canCache", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWalkPetPath = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWalkPetPath = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWalkPetPath = new TableInfo("walk_pet_path", _columnsWalkPetPath, _foreignKeysWalkPetPath, _indicesWalkPetPath);
                final TableInfo _existingWalkPetPath = TableInfo.read(_db, "walk_pet_path");
                if (! _infoWalkPetPath.equals(_existingWalkPetPath)) {
                    return new RoomOpenHelper.ValidationResult(false, "walk_pet_path(com.rallavex.pawfit.mvp.model.room.record.WalkPetPathRecord).\n"
                            + " Expected:\n" + _infoWalkPetPath + "\n"
                            + " Found:\n" + _existingWalkPetPath);
                }
                // mid is declared first but is key position 2 and pid is position 1, following
                // PRIMARY KEY(pid, mid); the unique index on the same pair must also be present on
                // the file.
                final HashMap<String, TableInfo.Column> _columnsWalkPetReport = new HashMap<String, TableInfo.Column>(3);
                _columnsWalkPetReport.put("mid", new TableInfo.Column("mid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalkPetReport.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalkPetReport.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWalkPetReport = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWalkPetReport = new HashSet<TableInfo.Index>(1);
                _indicesWalkPetReport.add(new TableInfo.Index("index_walk_pet_report_pid_mid", true, Arrays.asList("pid", "mid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoWalkPetReport = new TableInfo("walk_pet_report", _columnsWalkPetReport, _foreignKeysWalkPetReport, _indicesWalkPetReport);
                final TableInfo _existingWalkPetReport = TableInfo.read(_db, "walk_pet_report");
                if (! _infoWalkPetReport.equals(_existingWalkPetReport)) {
                    return new RoomOpenHelper.ValidationResult(false, "walk_pet_report(com.rallavex.pawfit.mvp.model.room.record.ShareWalkReportRecord).\n"
                            + " Expected:\n" + _infoWalkPetReport + "\n"
                            + " Found:\n" + _existingWalkPetReport);
                }
                // A single column that is the whole key; any extra column in the file's live_stop
                // table fails the check.
                final HashMap<String, TableInfo.Column> _columnsLiveStop = new HashMap<String, TableInfo.Column>(1);
                _columnsLiveStop.put("walkId", new TableInfo.Column("walkId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLiveStop = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLiveStop = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLiveStop = new TableInfo("live_stop", _columnsLiveStop, _foreignKeysLiveStop, _indicesLiveStop);
                final TableInfo _existingLiveStop = TableInfo.read(_db, "live_stop");
                if (! _infoLiveStop.equals(_existingLiveStop)) {
                    return new RoomOpenHelper.ValidationResult(false, "live_stop(com.rallavex.pawfit.mvp.model.room.record.LiveStopRecord).\n"
                            + " Expected:\n" + _infoLiveStop + "\n"
                            + " Found:\n" + _existingLiveStop);
                }
                // send_auth expects a uid key plus a nullable lastSelected, with no index.
                final HashMap<String, TableInfo.Column> _columnsSendAuth = new HashMap<String, TableInfo.Column>(2);
                _columnsSendAuth.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSendAuth.put("lastSelected", new TableInfo.Column("lastSelected", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSendAuth = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSendAuth = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSendAuth = new TableInfo("send_auth", _columnsSendAuth, _foreignKeysSendAuth, _indicesSendAuth);
                final TableInfo _existingSendAuth = TableInfo.read(_db, "send_auth");
                if (! _infoSendAuth.equals(_existingSendAuth)) {
                    return new RoomOpenHelper.ValidationResult(false, "send_auth(com.rallavex.pawfit.mvp.model.room.record.SendAuthPetHistoryRecord).\n"
                            + " Expected:\n" + _infoSendAuth + "\n"
                            + " Found:\n" + _existingSendAuth);
                }
                // Twelve expected columns and four non-unique single-column indexes, none of them
                // unique.
                final HashMap<String, TableInfo.Column> _columnsAuthHistory = new HashMap<String, TableInfo.Column>(12);
                _columnsAuthHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("acceptTime", new TableInfo.Column("acceptTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("friendName", new TableInfo.Column("friendName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("friendImage", new TableInfo.Column("friendImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("friendUid", new TableInfo.Column("friendUid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAuthHistory.put("finish", new TableInfo.Column("finish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAuthHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAuthHistory = new HashSet<TableInfo.Index>(4);
                _indicesAuthHistory.add(new TableInfo.Index("index_auth_history_uid", false, Arrays.asList("uid"), Arrays.asList("ASC")));
                _indicesAuthHistory.add(new TableInfo.Index("index_auth_history_acceptTime", false, Arrays.asList("acceptTime"), Arrays.asList("ASC")));
                _indicesAuthHistory.add(new TableInfo.Index("index_auth_history_startTime", false, Arrays.asList("startTime"), Arrays.asList("ASC")));
                _indicesAuthHistory.add(new TableInfo.Index("index_auth_history_endTime", false, Arrays.asList("endTime"), Arrays.asList("ASC")));
                final TableInfo _infoAuthHistory = new TableInfo("auth_history", _columnsAuthHistory, _foreignKeysAuthHistory, _indicesAuthHistory);
                final TableInfo _existingAuthHistory = TableInfo.read(_db, "auth_history");
                if (! _infoAuthHistory.equals(_existingAuthHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "auth_history(com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord).\n"
                            + " Expected:\n" + _infoAuthHistory + "\n"
                            + " Found:\n" + _existingAuthHistory);
                }
                // tracker_version_success expects seven columns and the unique (uid, tid) index.
                final HashMap<String, TableInfo.Column> _columnsTrackerVersionSuccess = new HashMap<String, TableInfo.Column>(7);
                _columnsTrackerVersionSuccess.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionSuccess.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionSuccess.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionSuccess.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionSuccess.put("versionInfo", new TableInfo.Column("versionInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionSuccess.put("success", new TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionSuccess.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackerVersionSuccess = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackerVersionSuccess = new HashSet<TableInfo.Index>(1);
                _indicesTrackerVersionSuccess.add(new TableInfo.Index("index_tracker_version_success_uid_tid", true, Arrays.asList("uid", "tid"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoTrackerVersionSuccess = new TableInfo("tracker_version_success", _columnsTrackerVersionSuccess, _foreignKeysTrackerVersionSuccess, _indicesTrackerVersionSuccess);
                final TableInfo _existingTrackerVersionSuccess = TableInfo.read(_db, "tracker_version_success");
                if (! _infoTrackerVersionSuccess.equals(_existingTrackerVersionSuccess)) {
                    return new RoomOpenHelper.ValidationResult(false, "tracker_version_success(com.rallavex.pawfit.mvp.model.room.record.TrackerVersionSuccessRecord).\n"
                            + " Expected:\n" + _infoTrackerVersionSuccess + "\n"
                            + " Found:\n" + _existingTrackerVersionSuccess);
                }
                // tracker_version_info expects versionId NOT NULL, the three text columns
                // nullable, and the unique (tid, version) index.
                final HashMap<String, TableInfo.Column> _columnsTrackerVersionInfo = new HashMap<String, TableInfo.Column>(6);
                _columnsTrackerVersionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionInfo.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionInfo.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionInfo.put("versionText", new TableInfo.Column("versionText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionInfo.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionInfo.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackerVersionInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackerVersionInfo = new HashSet<TableInfo.Index>(1);
                _indicesTrackerVersionInfo.add(new TableInfo.Index("index_tracker_version_info_tid_version", true, Arrays.asList("tid", "version"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoTrackerVersionInfo = new TableInfo("tracker_version_info", _columnsTrackerVersionInfo, _foreignKeysTrackerVersionInfo, _indicesTrackerVersionInfo);
                final TableInfo _existingTrackerVersionInfo = TableInfo.read(_db, "tracker_version_info");
                if (! _infoTrackerVersionInfo.equals(_existingTrackerVersionInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "tracker_version_info(com.rallavex.pawfit.mvp.model.room.record.TrackerVersionInfoRecord).\n"
                            + " Expected:\n" + _infoTrackerVersionInfo + "\n"
                            + " Found:\n" + _existingTrackerVersionInfo);
                }
                // tracker_version_popup expects id plus two nullable text columns, held by the
                // unique (model, version) index.
                final HashMap<String, TableInfo.Column> _columnsTrackerVersionPopup = new HashMap<String, TableInfo.Column>(3);
                _columnsTrackerVersionPopup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionPopup.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersionPopup.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackerVersionPopup = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackerVersionPopup = new HashSet<TableInfo.Index>(1);
                _indicesTrackerVersionPopup.add(new TableInfo.Index("index_tracker_version_popup_model_version", true, Arrays.asList("model", "version"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoTrackerVersionPopup = new TableInfo("tracker_version_popup", _columnsTrackerVersionPopup, _foreignKeysTrackerVersionPopup, _indicesTrackerVersionPopup);
                final TableInfo _existingTrackerVersionPopup = TableInfo.read(_db, "tracker_version_popup");
                if (! _infoTrackerVersionPopup.equals(_existingTrackerVersionPopup)) {
                    return new RoomOpenHelper.ValidationResult(false, "tracker_version_popup(com.rallavex.pawfit.mvp.model.room.record.TrackerVersionPopupRecord).\n"
                            + " Expected:\n" + _infoTrackerVersionPopup + "\n"
                            + " Found:\n" + _existingTrackerVersionPopup);
                }
                // tracker_version expects the unique (uid, tid) index and the non-unique uid
                // index, both matched by name.
                final HashMap<String, TableInfo.Column> _columnsTrackerVersion = new HashMap<String, TableInfo.Column>(4);
                _columnsTrackerVersion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersion.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersion.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackerVersion.put("lastLatestVersion", new TableInfo.Column("lastLatestVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackerVersion = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackerVersion = new HashSet<TableInfo.Index>(2);
                _indicesTrackerVersion.add(new TableInfo.Index("index_tracker_version_uid_tid", true, Arrays.asList("uid", "tid"), Arrays.asList("ASC", "ASC")));
                _indicesTrackerVersion.add(new TableInfo.Index("index_tracker_version_uid", false, Arrays.asList("uid"), Arrays.asList("ASC")));
                final TableInfo _infoTrackerVersion = new TableInfo("tracker_version", _columnsTrackerVersion, _foreignKeysTrackerVersion, _indicesTrackerVersion);
                final TableInfo _existingTrackerVersion = TableInfo.read(_db, "tracker_version");
                if (! _infoTrackerVersion.equals(_existingTrackerVersion)) {
                    return new RoomOpenHelper.ValidationResult(false, "tracker_version(com.rallavex.pawfit.mvp.model.room.record.TrackerVersionRecord).\n"
                            + " Expected:\n" + _infoTrackerVersion + "\n"
                            + " Found:\n" + _existingTrackerVersion);
                }
                // Reached only when no table failed its check; a valid result carries no error
                // text, hence the null message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "69b5a0195248bfbfa71f4190b0b52f07", "0fcea3bfc765c70a9e7af431155649dd");
        // The helper configuration gets the context, the database name and the RoomOpenHelper
        // callback; Room passes a null name for an in-memory database, in which case no file is
        // created.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory comes from the builder's configuration, so the SQLite binding is chosen
        // there; the returned helper does not open the database until a readable or writable
        // database is first requested.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Returns no auto migrations, so upgrades rely only on the Migration objects and fallback
     * settings given to the builder, and the spec map passed in goes unused.
     */
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    /**
     * No AutoMigrationSpec classes are required, so Room has nothing to look for among the
     * builder's specs.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    /**
     * Tells Room which type converter classes each DAO needs. During initialisation Room checks
     * that an instance of each listed class was added to the builder, and stops with an error
     * naming the missing converter otherwise.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each list comes from the DAO implementation itself, so this map does not need to change
        // when a DAO gains or loses a converter.
        _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(WalkDao.class, WalkDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(RecommendDao.class, RecommendDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
