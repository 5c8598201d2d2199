/*
 * Persists one account's data in SQLite through Room: the user row with its embedded settings,
 * pets, trackers, invitee shares, safe zones, trip and activity caches, tracker version records
 * and billing data. On writes it binds Java records to positional SQL parameters, and on reads it
 * copies cursor columns back into fresh record objects. The constructor prepares one insertion,
 * update or deletion adapter per entity and one shared statement per fixed query, all tied to the
 * same RoomDatabase; the methods below only bind arguments and run them. Each write runs between
 * beginTransaction and endTransaction and marks success only after the statement returns, so a
 * thrown exception rolls it back. Methods whose logic lives in UserDao are wrapped the same way so
 * their several writes commit together. The converter fields turn sets, lists and bean objects
 * into single text columns and back, so the converter that binds a column must also be the one
 * that decodes it.
 */
package com.rallavex.pawfit.mvp.dao;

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
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion;
import com.rallavex.pawfit.mvp.model.room.converter.LongLinkHashSetExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.LongListExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.PaymentStatusToRecordConverter;
import com.rallavex.pawfit.mvp.model.room.converter.SubscriptionPlanToRecordConverter;
import com.rallavex.pawfit.mvp.model.room.converter.SafetyZoneVoiceMapConverter;
import com.rallavex.pawfit.mvp.model.room.converter.TrackerExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.TrackerVersionConverter;
import com.rallavex.pawfit.mvp.model.room.converter.VerticesConverter;
import com.rallavex.pawfit.mvp.model.room.converter.WifiListConverter;
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord;
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord;
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord;
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord;
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord;
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord;
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord;
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord;
import com.rallavex.pawfit.mvp.model.room.record.OfflineLocationRecord;
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord;
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord;
import com.rallavex.pawfit.mvp.model.room.record.PetRecord;
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord;
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord;
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceMap;
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionInfoRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionPopupRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionSuccessRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord;
import com.rallavex.pawfit.mvp.model.room.record.UserRecord;
import com.rallavex.pawfit.mvp.model.room.record.UserSettingRecord;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of UserDao. Methods with a body in UserDao run inside one transaction here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  // The one database that every adapter and shared statement below is bound to. It also provides
  // the transaction calls that wrap each write and the query entry point used by each read, so all
  // work in this class shares its connection and locking rules.
  private final RoomDatabase __db;

  // Insertion adapters compile their INSERT text on first use and keep the compiled statement.
  // insert(record) binds one record and runs it. insert(list) rebinds the same statement once per
  // element, so one adapter serves both the single and the batch variants below.
  private final EntityInsertionAdapter<UserRecord> __insertionAdapterOfUserRecord;

  // Encodes an ordered set of longs into one text column and decodes it back. It serves
  // user.petSortList and the safeZones column of both pet and invitee_pet, plus updatePetSortList
  // and updateSafeZones. A change to its text format therefore touches every one of those columns
  // and rows already on disk.
  private final LongLinkHashSetExtrasConverter __longLinkHashSetExtrasConverter = new LongLinkHashSetExtrasConverter();

  private final EntityInsertionAdapter<PetRecord> __insertionAdapterOfPetRecord;

  // Turns the homeWifis list into text for the pet, last_pet_setting and invitee_pet tables and
  // decodes it on the matching reads. Rows written with one text format must still decode with
  // whatever format this converter expects.
  private final WifiListConverter __wifiListConverter = new WifiListConverter();

  // Used only for the disabledSafeZones column of pet and invitee_pet and by
  // updateDisabledSafeZones. Despite its name, it is handed a HashSet there, so the order of ids
  // in the stored text is whatever the set iteration yields.
  private final LongListExtrasConverter __longListExtrasConverter = new LongListExtrasConverter();

  private final EntityInsertionAdapter<TrackerRecord> __insertionAdapterOfTrackerRecord;

  // Encodes the TrackerExtras bean for tracker.trackerExtras and invitee_pet.trackerExtras. It is
  // reused by updatePetExtrasByTid and updatePetExtras, so both tables hold the same text shape
  // for this bean.
  private final TrackerExtrasConverter __trackerExtrasConverter = new TrackerExtrasConverter();

  // Converts a TrackerVersion bean to text for tracker.latestVersion, in both the entity adapters
  // and updateVersionInfo, and back to a bean when queryTrackers reads the row.
  private final TrackerVersionConverter __trackerVersionConverter = new TrackerVersionConverter();

  private final EntityInsertionAdapter<LastPetSettingRecord> __insertionAdapterOfLastPetSettingRecord;

  private final EntityInsertionAdapter<ResetDataRecord> __insertionAdapterOfResetDataRecord;

  private final EntityInsertionAdapter<OfflineLocationRecord> __insertionAdapterOfOfflineLocationRecord;

  private final EntityInsertionAdapter<TrackerVersionInfoRecord> __insertionAdapterOfTrackerVersionInfoRecord;

  private final EntityInsertionAdapter<TrackerVersionSuccessRecord> __insertionAdapterOfTrackerVersionSuccessRecord;

  private final EntityInsertionAdapter<TrackerVersionRecord> __insertionAdapterOfTrackerVersionRecord;

  private final EntityInsertionAdapter<InviteePetRecord> __insertionAdapterOfInviteePetRecord;

  private final EntityInsertionAdapter<InviteeRecord> __insertionAdapterOfInviteeRecord;

  private final EntityInsertionAdapter<SafeZoneRecord> __insertionAdapterOfSafeZoneRecord;

  // Encodes the vertices value of safe zones for both the safezone and invitee_safezone tables, so
  // polygon data for owned zones and shared zones is stored the same way.
  private final VerticesConverter __verticesConverter = new VerticesConverter();

  private final EntityInsertionAdapter<InviteeSafeZoneRecord> __insertionAdapterOfInviteeSafeZoneRecord;

  private final EntityInsertionAdapter<SafetyZoneVoiceRecord> __insertionAdapterOfSafetyZoneVoiceRecord;

  // Encodes the SafetyZoneVoiceMap held by each safety_zone_voice row into its trackerToVoiceMap
  // column and decodes it on both voice-record reads.
  private final SafetyZoneVoiceMapConverter __safetyZoneVoiceMapConverter = new SafetyZoneVoiceMapConverter();

  private final EntityInsertionAdapter<TripRecord> __insertionAdapterOfTripRecord;

  private final EntityInsertionAdapter<TripTimeRangeRecord> __insertionAdapterOfTripTimeRangeRecord;

  private final EntityInsertionAdapter<ActivityRecord> __insertionAdapterOfActivityRecord;

  private final EntityInsertionAdapter<ActivityTimeRangeRecord> __insertionAdapterOfActivityTimeRangeRecord;

  // Deletion adapter for offline locations. It matches rows by id alone, so only the id of each
  // passed record affects which rows go.
  private final EntityDeletionOrUpdateAdapter<OfflineLocationRecord> __deletionAdapterOfOfflineLocationRecord;

  // Update adapters rewrite every mapped column of the row whose key matches the record. A caller
  // that changes one field must therefore pass a record with all other fields already current, or
  // the stale values overwrite the stored ones.
  private final EntityDeletionOrUpdateAdapter<UserRecord> __updateAdapterOfUserRecord;

  private final EntityDeletionOrUpdateAdapter<PetRecord> __updateAdapterOfPetRecord;

  private final EntityDeletionOrUpdateAdapter<TrackerRecord> __updateAdapterOfTrackerRecord;

  // Each shared statement wraps one fixed SQL text. acquire() hands out the cached compiled
  // statement when it is free and compiles a new one when it is already in use. release() frees
  // the cached one again, which is why every caller below releases in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePassword;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMsgId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCurrentPetId;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePetSortList;

  private final SharedSQLiteStatement __preparedStmtOfDeletePets;

  private final SharedSQLiteStatement __preparedStmtOfDeletePetRow;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTrackers;

  private final SharedSQLiteStatement __preparedStmtOfDeletePetTrackers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTracker;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePetImage;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHomeLocation;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHomeWifi;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePetWifiUpdateTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBaseSettingSuccess;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSafeZones;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDisabledSafeZones;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePetExtrasByTid;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVersionInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBaseSetting;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGpsRequestTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDataUsage;

  private final SharedSQLiteStatement __preparedStmtOfSaveVersion;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTrackOpen;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLiveCheckTimerByTid;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSavingMode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLongBatteryLifeMode;

  private final SharedSQLiteStatement __preparedStmtOfInsertTrackerVersionPopup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTrackerVersionSuccessRecords;

  private final SharedSQLiteStatement __preparedStmtOfDeleteInviteePets;

  private final SharedSQLiteStatement __preparedStmtOfDeleteInviteePet;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePetExtras;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInviteeGpsRequestTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInviteeLiveCheckTimer;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInviteeViewOnMap;

  private final SharedSQLiteStatement __preparedStmtOfRemoveInvitee;

  private final SharedSQLiteStatement __preparedStmtOfDeleteInvitees;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInviteeNickname;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSafeZones;

  private final SharedSQLiteStatement __preparedStmtOfDeleteInviteeSafeZones;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInviteeSafeZoneLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSafetyZoneVoiceRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSafetyZoneVoiceRecords;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripTimeRange;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripsFrom;

  private final SharedSQLiteStatement __preparedStmtOfClipTripRangeEnd;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripsBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripRangesEndBefore;

  private final SharedSQLiteStatement __preparedStmtOfClipTripRangeStart;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripRecords;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivityTimeRange;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivityHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivitiesInRange;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivitiesFrom;

  private final SharedSQLiteStatement __preparedStmtOfClipActivityRangeEnd;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivityRecordsBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivityRangesEndedBy;

  private final SharedSQLiteStatement __preparedStmtOfClipActivityRangeStart;

  private final SharedSQLiteStatement __preparedStmtOfDeleteActivityRecords;

  // Writes pay_customer rows. They map a user id to a text cid and, by INSERT OR REPLACE, a second
  // insert that hits the same key replaces the first.
  private final EntityInsertionAdapter<PayCustomerRecord> __insertionAdapterOfPayCustomerRecord;

  private final EntityInsertionAdapter<BillingItemRecord> __insertionAdapterOfBillingItemRecord;

  // Converts payment status records to and from text for the currentPayment and nextPayment
  // columns of billing_item. The plan converter below handles currentPlan and nextPlan the same
  // way.
  private final PaymentStatusToRecordConverter __paymentStatusToRecordConverter = new PaymentStatusToRecordConverter();

  private final SubscriptionPlanToRecordConverter __subscriptionPlanToRecordConverter = new SubscriptionPlanToRecordConverter();

  // Inserts auth_history rows. The id column is wrapped in nullif, so records with id 0 receive
  // fresh keys.
  private final EntityInsertionAdapter<AuthHistoryRecord> __insertionAdapterOfAuthHistoryRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeletePayCustomer;

  // Builds every adapter and shared statement against the given database before any method can
  // run. Each compiles its SQL only when first acquired, so construction itself touches no table
  // and cannot fail on a schema mismatch.
  public UserDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    this.__insertionAdapterOfUserRecord = new EntityInsertionAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: when a row with the same key already exists, SQLite deletes it and
        // writes this record in full, settings columns included. Unlike most tables here, id is
        // bound as is without nullif, so an id of 0 is stored literally rather than auto-assigned.
        // The 41 column names must stay in step with the bind indices below.
        return "INSERT OR REPLACE INTO `user` (`id`,`uid`,`sid`,`account`,`email`,`password`,`sessionId`,`lastLoginTime`,`createTime`,`currentPetId`,`petSortList`,`test`,`loginType`,`currentWalkId`,`hasUseWalk`,`tenantId`,`projectId`,`timezone`,`appOSType`,`pushToken`,`image`,`customer`,`address1`,`address2`,`postcode`,`mobile`,`notification`,`imageSignKey`,`removalAlert`,`safezoneAlert`,`walkAlert`,`tempAlert`,`badgeAlert`,`goalAlert`,`sn`,`mapAccuracy`,`country`,`language`,`unit`,`tripMode`,`msgId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        // Bind indices are 1-based and follow the column list above. Every nullable string is
        // routed through bindNull, because binding a null Java string with bindString is rejected
        // by the Android statement API.
        stmt.bindLong(1, value.id);
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        if (value.sid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sid);
        }
        if (value.account == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.account);
        }
        if (value.email == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.email);
        }
        if (value.password == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.password);
        }
        stmt.bindLong(7, value.sessionId);
        stmt.bindLong(8, value.lastLoginTime);
        stmt.bindLong(9, value.createTime);
        stmt.bindLong(10, value.currentPetId);
        // petSortList is stored as one text value. If the converter returns null, for example for
        // a null set, the column is written as SQL NULL.
        final String _tmp = __longLinkHashSetExtrasConverter.encodeLongSet(value.petSortList);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        // SQLite has no boolean type, so each flag is stored as 1 or 0. Every reader below turns
        // it back with value != 0, so any nonzero stored integer reads as true.
        final int _tmp_1 = value.test ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.loginType);
        stmt.bindLong(14, value.currentWalkId);
        final int _tmp_2 = value.hasUseWalk ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // The embedded settings occupy columns 16 to 41 of the same row. With a null settings
        // object all 26 columns become NULL, and findUserById rebuilds the object only when at
        // least one of them is not NULL. So a user saved without settings reads back with
        // userSettingRecord null, while a settings object whose strings are all null still reads
        // back, because its integers and flags are stored as numbers.
        final UserSettingRecord _tmpUserSettingRecord = value.userSettingRecord;
        if(_tmpUserSettingRecord != null) {
          stmt.bindLong(16, _tmpUserSettingRecord.tenantId);
          stmt.bindLong(17, _tmpUserSettingRecord.projectId);
          if (_tmpUserSettingRecord.timezone == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpUserSettingRecord.timezone);
          }
          stmt.bindLong(19, _tmpUserSettingRecord.appOSType);
          if (_tmpUserSettingRecord.pushToken == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpUserSettingRecord.pushToken);
          }
          if (_tmpUserSettingRecord.image == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpUserSettingRecord.image);
          }
          if (_tmpUserSettingRecord.customer == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpUserSettingRecord.customer);
          }
          if (_tmpUserSettingRecord.address1 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpUserSettingRecord.address1);
          }
          if (_tmpUserSettingRecord.address2 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpUserSettingRecord.address2);
          }
          if (_tmpUserSettingRecord.postcode == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpUserSettingRecord.postcode);
          }
          if (_tmpUserSettingRecord.mobile == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpUserSettingRecord.mobile);
          }
          if (_tmpUserSettingRecord.notification == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpUserSettingRecord.notification);
          }
          if (_tmpUserSettingRecord.imageSignKey == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpUserSettingRecord.imageSignKey);
          }
          final int _tmp_3 = _tmpUserSettingRecord.removalAlert ? 1 : 0;
          stmt.bindLong(29, _tmp_3);
          final int _tmp_4 = _tmpUserSettingRecord.safezoneAlert ? 1 : 0;
          stmt.bindLong(30, _tmp_4);
          final int _tmp_5 = _tmpUserSettingRecord.walkAlert ? 1 : 0;
          stmt.bindLong(31, _tmp_5);
          final int _tmp_6 = _tmpUserSettingRecord.tempAlert ? 1 : 0;
          stmt.bindLong(32, _tmp_6);
          final int _tmp_7 = _tmpUserSettingRecord.badgeAlert ? 1 : 0;
          stmt.bindLong(33, _tmp_7);
          final int _tmp_8 = _tmpUserSettingRecord.goalAlert ? 1 : 0;
          stmt.bindLong(34, _tmp_8);
          if (_tmpUserSettingRecord.sn == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmpUserSettingRecord.sn);
          }
          stmt.bindLong(36, _tmpUserSettingRecord.mapAccuracy);
          if (_tmpUserSettingRecord.country == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpUserSettingRecord.country);
          }
          if (_tmpUserSettingRecord.language == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpUserSettingRecord.language);
          }
          if (_tmpUserSettingRecord.unit == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpUserSettingRecord.unit);
          }
          stmt.bindLong(40, _tmpUserSettingRecord.tripMode);
          stmt.bindLong(41, _tmpUserSettingRecord.msgId);
        } else {
          // These 26 NULLs mirror the 26 columns bound above. The count must match exactly, or a
          // stale value from a previous use of this compiled statement stays bound at the missed
          // index.
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
        }
      }
    };
    this.__insertionAdapterOfPetRecord = new EntityInsertionAdapter<PetRecord>(__db) {
      @Override
      public String createQuery() {
        // The 13th value, localId, is wrapped in nullif(?, 0). A PetRecord whose localId is 0
        // becomes NULL there and receives a new SQLite-assigned key. A record whose localId is,
        // say, 5 replaces the stored row with key 5 through INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `pet` (`image`,`imageSignKey`,`idname`,`idaddress`,`idphone`,`idpet`,`idsilence`,`homeLat`,`homeLng`,`accuracy`,`wifiUpdateTime`,`baseSettingSuccess`,`localId`,`pid`,`uid`,`name`,`type`,`breed`,`birthday`,`height`,`weight`,`male`,`goal`,`goalHour`,`goalType`,`tenantId`,`projectId`,`enable`,`upperTemp`,`lowerTemp`,`isMixed`,`ssid`,`homeWifiAddress`,`colorIndex`,`homeWifis`,`safeZones`,`disabledSafeZones`,`lastTrackerId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PetRecord value) {
        if (value.image == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.image);
        }
        if (value.imageSignKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageSignKey);
        }
        final int _tmp = value.idname ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1 = value.idaddress ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2 = value.idphone ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3 = value.idpet ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4 = value.idsilence ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        // Home coordinates and their accuracy are stored as REAL via bindDouble.
        // updateHomeLocation rewrites just these three columns without touching the rest of the
        // row.
        stmt.bindDouble(8, value.homeLat);
        stmt.bindDouble(9, value.homeLng);
        stmt.bindDouble(10, value.accuracy);
        stmt.bindLong(11, value.wifiUpdateTime);
        final int _tmp_5 = value.baseSettingSuccess ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        stmt.bindLong(13, value.localId);
        stmt.bindLong(14, value.pid);
        stmt.bindLong(15, value.uid);
        if (value.name == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.name);
        }
        stmt.bindLong(17, value.type);
        if (value.breed == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.breed);
        }
        stmt.bindLong(19, value.birthday);
        stmt.bindDouble(20, value.height);
        stmt.bindDouble(21, value.weight);
        final int _tmp_6 = value.male ? 1 : 0;
        stmt.bindLong(22, _tmp_6);
        stmt.bindLong(23, value.goal);
        stmt.bindLong(24, value.goalHour);
        stmt.bindLong(25, value.goalType);
        stmt.bindLong(26, value.tenantId);
        stmt.bindLong(27, value.projectId);
        final int _tmp_7 = value.enable ? 1 : 0;
        stmt.bindLong(28, _tmp_7);
        stmt.bindLong(29, value.upperTemp);
        stmt.bindLong(30, value.lowerTemp);
        final int _tmp_8 = value.isMixed ? 1 : 0;
        stmt.bindLong(31, _tmp_8);
        if (value.ssid == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.ssid);
        }
        if (value.homeWifiAddress == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.homeWifiAddress);
        }
        stmt.bindLong(34, value.colorIndex);
        // The three collection columns go through three different converters: homeWifis through
        // the Wi-Fi list converter, safeZones through the ordered set converter, and
        // disabledSafeZones through the list-named converter. Each column must be decoded by the
        // same converter on read.
        final String _tmp_9 = __wifiListConverter.encodeWifiList(value.homeWifis);
        if (_tmp_9 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_9);
        }
        final String _tmp_10 = __longLinkHashSetExtrasConverter.encodeLongSet(value.safeZones);
        if (_tmp_10 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_10);
        }
        final String _tmp_11 = __longListExtrasConverter.encodeLongSet(value.disabledSafeZones);
        if (_tmp_11 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_11);
        }
        // lastTrackerId is the final column; the count of 38 placeholders in createQuery must
        // match the 38 indices used here.
        stmt.bindLong(38, value.lastTrackerId);
      }
    };
    this.__insertionAdapterOfTrackerRecord = new EntityInsertionAdapter<TrackerRecord>(__db) {
      @Override
      public String createQuery() {
        // localId comes first and is wrapped in nullif, so a TrackerRecord with localId 0 is
        // inserted with a new key and a nonzero localId replaces that row. Several fields use
        // different names from their columns: debug maps to isDebug, savingMode to isSavingMode,
        // longBatteryLifeMode to isLongBatteryLifeMode.
        return "INSERT OR REPLACE INTO `tracker` (`localId`,`identity`,`gpsLiveCheckTimer`,`lightLiveCheckTimer`,`speakerLiveCheckTimer`,`gpsRequestTime`,`dataUsage`,`isDebug`,`tenantId`,`projectId`,`tid`,`uid`,`trackerExtras`,`pid`,`state`,`audioUpdateTime`,`audioUpdateServiceTime`,`type`,`country`,`simServiceStatus`,`isSavingMode`,`isLongBatteryLifeMode`,`latestVersion`,`version`,`lastIgnoreVersion`,`baseSettingSuccess`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerRecord value) {
        // The raw localId is bound even when it is 0; the nullif in the SQL, not this code, turns
        // that 0 into NULL.
        stmt.bindLong(1, value.localId);
        if (value.identity == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.identity);
        }
        stmt.bindLong(3, value.gpsLiveCheckTimer);
        stmt.bindLong(4, value.lightLiveCheckTimer);
        stmt.bindLong(5, value.speakerLiveCheckTimer);
        stmt.bindLong(6, value.gpsRequestTime);
        stmt.bindLong(7, value.dataUsage);
        // The record field is debug but the column is isDebug. queryTrackers maps it back the same
        // way, so a rename on either side must change both places.
        final int _tmp = value.debug ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.tenantId);
        stmt.bindLong(10, value.projectId);
        stmt.bindLong(11, value.tid);
        stmt.bindLong(12, value.uid);
        // trackerExtras is stored as converter text; a null result writes SQL NULL, and
        // queryTrackers passes NULL straight to decodeExtras.
        final String _tmp_1 = __trackerExtrasConverter.encodeExtras(value.trackerExtras);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        stmt.bindLong(14, value.pid);
        stmt.bindLong(15, value.state);
        stmt.bindLong(16, value.audioUpdateTime);
        stmt.bindLong(17, value.audioUpdateServiceTime);
        if (value.type == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.type);
        }
        if (value.country == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.country);
        }
        if (value.simServiceStatus == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.simServiceStatus);
        }
        // Both power-mode flags are stored as 1 or 0 in the is-prefixed columns. updateSavingMode
        // and updateLongBatteryLifeMode flip these columns in place without rewriting the rest of
        // the row.
        final int _tmp_2 = value.savingMode ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3 = value.longBatteryLifeMode ? 1 : 0;
        stmt.bindLong(22, _tmp_3);
        // Only latestVersion goes through the version converter. version and lastIgnoreVersion are
        // plain strings, written separately by saveVersion and updateIgnoreVersions.
        final String _tmp_4 = __trackerVersionConverter.encodeVersion(value.latestVersion);
        if (_tmp_4 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_4);
        }
        if (value.version == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.version);
        }
        if (value.lastIgnoreVersion == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.lastIgnoreVersion);
        }
        final int _tmp_5 = value.baseSettingSuccess ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
      }
    };
    this.__insertionAdapterOfLastPetSettingRecord = new EntityInsertionAdapter<LastPetSettingRecord>(__db) {
      @Override
      public String createQuery() {
        // last_pet_setting keys on id with nullif, so each record with id 0 adds a new row.
        // queryLastPetSetting reads the first row matching uid and pid, so repeated inserts for
        // one pet leave earlier rows in place.
        return "INSERT OR REPLACE INTO `last_pet_setting` (`id`,`pid`,`uid`,`idname`,`idaddress`,`idphone`,`idpet`,`idsilence`,`homeWifiAddress`,`ssid`,`upperTemp`,`lowerTemp`,`homeWifis`,`model`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastPetSettingRecord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.pid);
        stmt.bindLong(3, value.uid);
        final int _tmp = value.idname ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1 = value.idaddress ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2 = value.idphone ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3 = value.idpet ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4 = value.idsilence ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.homeWifiAddress == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.homeWifiAddress);
        }
        if (value.ssid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.ssid);
        }
        stmt.bindLong(11, value.upperTemp);
        stmt.bindLong(12, value.lowerTemp);
        final String _tmp_5 = __wifiListConverter.encodeWifiList(value.homeWifis);
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        if (value.model == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.model);
        }
      }
    };
    this.__insertionAdapterOfResetDataRecord = new EntityInsertionAdapter<ResetDataRecord>(__db) {
      @Override
      public String createQuery() {
        // The key column id is listed last here, and nullif turns an id of 0 into NULL so SQLite
        // assigns it. A record built without an id therefore always adds a row instead of
        // replacing one.
        return "INSERT OR REPLACE INTO `reset_data` (`uid`,`pid`,`time`,`data`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResetDataRecord value) {
        // ResetDataRecord exposes getters, so values are read through them. The order uid, pid,
        // time, data, id must match the column list above, not the field order in the class.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getPid());
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getData());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__insertionAdapterOfOfflineLocationRecord = new EntityInsertionAdapter<OfflineLocationRecord>(__db) {
      @Override
      public String createQuery() {
        // Offline location points get fresh ids through nullif when their id is 0.
        // deleteOfflineLocations later removes them by those ids, so records passed to it should
        // come from queryOfflineLocations, which fills the id in.
        return "INSERT OR REPLACE INTO `offline_location` (`id`,`uid`,`tid`,`time`,`lat`,`lng`,`steps`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLocationRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getTid());
        stmt.bindLong(4, value.getTime());
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLng());
        stmt.bindLong(7, value.getSteps());
      }
    };
    this.__insertionAdapterOfTrackerVersionInfoRecord = new EntityInsertionAdapter<TrackerVersionInfoRecord>(__db) {
      @Override
      public String createQuery() {
        // Version info rows are looked up by tid and version in queryTrackerVersionInfo. With
        // nullif on id, inserting the same tid and version twice adds a second row unless the
        // table has a unique constraint that INSERT OR REPLACE resolves.
        return "INSERT OR REPLACE INTO `tracker_version_info` (`id`,`tid`,`version`,`versionText`,`versionId`,`model`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerVersionInfoRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTid());
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getVersionText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersionText());
        }
        stmt.bindLong(5, value.getVersionId());
        if (value.getModel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModel());
        }
      }
    };
    this.__insertionAdapterOfTrackerVersionSuccessRecord = new EntityInsertionAdapter<TrackerVersionSuccessRecord>(__db) {
      @Override
      public String createQuery() {
        // Success records keep uid, tid and pid together with a boolean outcome and a time.
        // deleteTrackerVersionSuccessRecords later clears them for a whole uid at once.
        return "INSERT OR REPLACE INTO `tracker_version_success` (`id`,`uid`,`tid`,`pid`,`versionInfo`,`success`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerVersionSuccessRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getTid());
        stmt.bindLong(4, value.getPid());
        if (value.getVersionInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersionInfo());
        }
        // The success flag is stored as 1 or 0; queryTrackerVersionSuccessRecords maps any nonzero
        // value back to true.
        final int _tmp = value.getSuccess() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getTime());
      }
    };
    this.__insertionAdapterOfTrackerVersionRecord = new EntityInsertionAdapter<TrackerVersionRecord>(__db) {
      @Override
      public String createQuery() {
        // Holds one lastLatestVersion text per tid and uid pair. insertTrackerVersionRecords
        // writes a whole list in one transaction.
        return "INSERT OR REPLACE INTO `tracker_version` (`id`,`tid`,`uid`,`lastLatestVersion`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerVersionRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTid());
        stmt.bindLong(3, value.getUid());
        if (value.getLastLatestVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastLatestVersion());
        }
      }
    };
    this.__insertionAdapterOfInviteePetRecord = new EntityInsertionAdapter<InviteePetRecord>(__db) {
      @Override
      public String createQuery() {
        // Invitee pets repeat the pet columns after ten invitee-only ones. localId is the 11th
        // value and is wrapped in nullif, so its bind index is 11 here, not 13 as in the pet
        // adapter.
        return "INSERT OR REPLACE INTO `invitee_pet` (`oid`,`imageId`,`tid`,`identity`,`trackerExtras`,`gpsRequestTime`,`gpsLiveCheckTimer`,`lightLiveCheckTimer`,`speakerLiveCheckTimer`,`viewOnMap`,`localId`,`pid`,`uid`,`name`,`type`,`breed`,`birthday`,`height`,`weight`,`male`,`goal`,`goalHour`,`goalType`,`tenantId`,`projectId`,`enable`,`upperTemp`,`lowerTemp`,`isMixed`,`ssid`,`homeWifiAddress`,`colorIndex`,`homeWifis`,`safeZones`,`disabledSafeZones`,`lastTrackerId`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InviteePetRecord value) {
        // oid is the first column and is bound as a plain long. Only localId goes through nullif,
        // so a zero oid is stored as 0.
        stmt.bindLong(1, value.oid);
        if (value.imageId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageId);
        }
        stmt.bindLong(3, value.tid);
        if (value.identity == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.identity);
        }
        final String _tmp = __trackerExtrasConverter.encodeExtras(value.trackerExtras);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.gpsRequestTime);
        stmt.bindLong(7, value.gpsLiveCheckTimer);
        stmt.bindLong(8, value.lightLiveCheckTimer);
        stmt.bindLong(9, value.speakerLiveCheckTimer);
        // viewOnMap is stored as 1 or 0, and updateInviteeViewOnMap later rewrites this single
        // column by uid and pid.
        final int _tmp_1 = value.viewOnMap ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.localId);
        stmt.bindLong(12, value.pid);
        stmt.bindLong(13, value.uid);
        if (value.name == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.name);
        }
        stmt.bindLong(15, value.type);
        if (value.breed == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.breed);
        }
        stmt.bindLong(17, value.birthday);
        stmt.bindDouble(18, value.height);
        stmt.bindDouble(19, value.weight);
        final int _tmp_2 = value.male ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        stmt.bindLong(21, value.goal);
        stmt.bindLong(22, value.goalHour);
        stmt.bindLong(23, value.goalType);
        stmt.bindLong(24, value.tenantId);
        stmt.bindLong(25, value.projectId);
        final int _tmp_3 = value.enable ? 1 : 0;
        stmt.bindLong(26, _tmp_3);
        stmt.bindLong(27, value.upperTemp);
        stmt.bindLong(28, value.lowerTemp);
        final int _tmp_4 = value.isMixed ? 1 : 0;
        stmt.bindLong(29, _tmp_4);
        if (value.ssid == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.ssid);
        }
        if (value.homeWifiAddress == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.homeWifiAddress);
        }
        stmt.bindLong(32, value.colorIndex);
        final String _tmp_5 = __wifiListConverter.encodeWifiList(value.homeWifis);
        if (_tmp_5 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_5);
        }
        final String _tmp_6 = __longLinkHashSetExtrasConverter.encodeLongSet(value.safeZones);
        if (_tmp_6 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_6);
        }
        final String _tmp_7 = __longListExtrasConverter.encodeLongSet(value.disabledSafeZones);
        if (_tmp_7 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_7);
        }
        stmt.bindLong(36, value.lastTrackerId);
      }
    };
    this.__insertionAdapterOfInviteeRecord = new EntityInsertionAdapter<InviteeRecord>(__db) {
      @Override
      public String createQuery() {
        // Invitee rows get fresh ids through nullif when id is 0. removeInvitee and deleteInvitees
        // delete them by pid and oid rather than by id.
        return "INSERT OR REPLACE INTO `invitee` (`id`,`uid`,`oid`,`image`,`customer`,`pid`,`nickname`,`access`,`acceptedTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InviteeRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getOid());
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        if (value.getCustomer() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomer());
        }
        stmt.bindLong(6, value.getPid());
        if (value.getNickname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNickname());
        }
        stmt.bindLong(8, value.getAccess());
        stmt.bindLong(9, value.getAcceptedTime());
      }
    };
    this.__insertionAdapterOfSafeZoneRecord = new EntityInsertionAdapter<SafeZoneRecord>(__db) {
      @Override
      public String createQuery() {
        // No value here is wrapped in nullif, so every field, including sid, is stored exactly as
        // bound. Whether a second record with the same sid replaces the first depends on the
        // table's key, and the statement is INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `safezone` (`tenantId`,`projectId`,`name`,`latitude`,`longitude`,`radius`,`type`,`shape`,`icon`,`enable`,`accuracyThreshold`,`uid`,`vertices`,`sid`,`location`,`locationLang`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SafeZoneRecord value) {
        stmt.bindLong(1, value.tenantId);
        stmt.bindLong(2, value.projectId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindDouble(4, value.latitude);
        stmt.bindDouble(5, value.longitude);
        stmt.bindDouble(6, value.radius);
        stmt.bindLong(7, value.type);
        stmt.bindLong(8, value.shape);
        stmt.bindLong(9, value.icon);
        final int _tmp = value.enable ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindDouble(11, value.accuracyThreshold);
        stmt.bindLong(12, value.uid);
        // Vertices go through the shared vertices converter; a null encoded value is written as
        // NULL.
        final String _tmp_1 = __verticesConverter.encode(value.vertices);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        stmt.bindLong(14, value.sid);
        if (value.location == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.location);
        }
        if (value.locationLang == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.locationLang);
        }
      }
    };
    this.__insertionAdapterOfInviteeSafeZoneRecord = new EntityInsertionAdapter<InviteeSafeZoneRecord>(__db) {
      @Override
      public String createQuery() {
        // The shared-zone table mirrors safezone but adds oid and orders the columns differently,
        // so the bind indices differ from the safezone adapter: vertices are 11th and enable 12th
        // here.
        return "INSERT OR REPLACE INTO `invitee_safezone` (`sid`,`oid`,`uid`,`name`,`latitude`,`longitude`,`radius`,`type`,`shape`,`icon`,`vertices`,`enable`,`accuracyThreshold`,`location`,`locationLang`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InviteeSafeZoneRecord value) {
        stmt.bindLong(1, value.sid);
        stmt.bindLong(2, value.oid);
        stmt.bindLong(3, value.uid);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindDouble(5, value.latitude);
        stmt.bindDouble(6, value.longitude);
        stmt.bindDouble(7, value.radius);
        stmt.bindLong(8, value.type);
        stmt.bindLong(9, value.shape);
        stmt.bindLong(10, value.icon);
        final String _tmp = __verticesConverter.encode(value.vertices);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        final int _tmp_1 = value.enable ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindDouble(13, value.accuracyThreshold);
        if (value.location == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.location);
        }
        if (value.locationLang == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.locationLang);
        }
      }
    };
    this.__insertionAdapterOfSafetyZoneVoiceRecord = new EntityInsertionAdapter<SafetyZoneVoiceRecord>(__db) {
      @Override
      public String createQuery() {
        // One voice map row per uid and sid pair is looked up by getSafetyZoneVoiceRecord. The row
        // id uses nullif, so a record with id 0 inserts a new row.
        return "INSERT OR REPLACE INTO `safety_zone_voice` (`id`,`uid`,`sid`,`trackerToVoiceMap`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SafetyZoneVoiceRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getSid());
        // The whole tracker-to-voice map is one text value; changing one tracker's entry means
        // saving the full record again.
        final String _tmp = __safetyZoneVoiceMapConverter.encodeVoiceMap(value.getTrackerToVoiceMap());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__insertionAdapterOfTripRecord = new EntityInsertionAdapter<TripRecord>(__db) {
      @Override
      public String createQuery() {
        // Trip points carry no auto-assigned column, so each value is stored as given. Rows that
        // clash on the table's key are replaced through INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `trip` (`updateTime`,`latitude`,`longitude`,`accuracy`,`LBSType`,`tenantId`,`projectId`,`tid`,`rid`,`uid`,`isRemoteCache`,`isFromLocal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripRecord value) {
        stmt.bindLong(1, value.getUpdateTime());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindDouble(4, value.getAccuracy());
        stmt.bindLong(5, value.getLBSType());
        stmt.bindLong(6, value.getTenantId());
        stmt.bindLong(7, value.getProjectId());
        stmt.bindLong(8, value.getTid());
        stmt.bindLong(9, value.getRid());
        stmt.bindLong(10, value.getUid());
        // Both origin flags are stored as 1 or 0. listPetTrips does not read isRemoteCache from
        // its table and substitutes a literal 0 instead.
        final int _tmp = value.isRemoteCache() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1 = value.isFromLocal() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
      }
    };
    this.__insertionAdapterOfTripTimeRangeRecord = new EntityInsertionAdapter<TripTimeRangeRecord>(__db) {
      @Override
      public String createQuery() {
        // One time range per record, with a fresh id when id is 0. getTripTimeRange returns only
        // the first row matching uid and tid.
        return "INSERT OR REPLACE INTO `trip_time_range` (`id`,`start`,`end`,`tid`,`uid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripTimeRangeRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStart());
        stmt.bindLong(3, value.getEnd());
        stmt.bindLong(4, value.getTid());
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__insertionAdapterOfActivityRecord = new EntityInsertionAdapter<ActivityRecord>(__db) {
      @Override
      public String createQuery() {
        // Activity samples, like trip points, have no nullif column and are stored with all values
        // as given; active, rest, distance and calorie are REAL.
        return "INSERT OR REPLACE INTO `activity` (`time`,`uid`,`tid`,`active`,`rest`,`distance`,`calorie`,`pace`,`isRemoteCache`,`isFromLocal`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActivityRecord value) {
        stmt.bindLong(1, value.getTime());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getTid());
        stmt.bindDouble(4, value.getActive());
        stmt.bindDouble(5, value.getRest());
        stmt.bindDouble(6, value.getDistance());
        stmt.bindDouble(7, value.getCalorie());
        stmt.bindLong(8, value.getPace());
        final int _tmp = value.isRemoteCache() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1 = value.isFromLocal() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    this.__insertionAdapterOfActivityTimeRangeRecord = new EntityInsertionAdapter<ActivityTimeRangeRecord>(__db) {
      @Override
      public String createQuery() {
        // Activity time ranges use the same five-column layout and nullif id rule as trip time
        // ranges.
        return "INSERT OR REPLACE INTO `activity_time_range` (`id`,`start`,`end`,`tid`,`uid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActivityTimeRangeRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStart());
        stmt.bindLong(3, value.getEnd());
        stmt.bindLong(4, value.getTid());
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__deletionAdapterOfOfflineLocationRecord = new EntityDeletionOrUpdateAdapter<OfflineLocationRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on id alone; every other field of the passed record is ignored.
        return "DELETE FROM `offline_location` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLocationRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUserRecord = new EntityDeletionOrUpdateAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a constraint violation aborts this statement with an exception, so
        // updateUser never reaches setTransactionSuccessful and the change is rolled back. id
        // appears twice, as the 1st SET value and the 42nd WHERE argument. A record whose id
        // matches no row changes nothing and does not throw.
        return "UPDATE OR ABORT `user` SET `id` = ?,`uid` = ?,`sid` = ?,`account` = ?,`email` = ?,`password` = ?,`sessionId` = ?,`lastLoginTime` = ?,`createTime` = ?,`currentPetId` = ?,`petSortList` = ?,`test` = ?,`loginType` = ?,`currentWalkId` = ?,`hasUseWalk` = ?,`tenantId` = ?,`projectId` = ?,`timezone` = ?,`appOSType` = ?,`pushToken` = ?,`image` = ?,`customer` = ?,`address1` = ?,`address2` = ?,`postcode` = ?,`mobile` = ?,`notification` = ?,`imageSignKey` = ?,`removalAlert` = ?,`safezoneAlert` = ?,`walkAlert` = ?,`tempAlert` = ?,`badgeAlert` = ?,`goalAlert` = ?,`sn` = ?,`mapAccuracy` = ?,`country` = ?,`language` = ?,`unit` = ?,`tripMode` = ?,`msgId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        stmt.bindLong(1, value.id);
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        if (value.sid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sid);
        }
        if (value.account == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.account);
        }
        if (value.email == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.email);
        }
        if (value.password == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.password);
        }
        stmt.bindLong(7, value.sessionId);
        stmt.bindLong(8, value.lastLoginTime);
        stmt.bindLong(9, value.createTime);
        stmt.bindLong(10, value.currentPetId);
        final String _tmp = __longLinkHashSetExtrasConverter.encodeLongSet(value.petSortList);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        final int _tmp_1 = value.test ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.loginType);
        stmt.bindLong(14, value.currentWalkId);
        final int _tmp_2 = value.hasUseWalk ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // The embedded settings are handled exactly as in the insert adapter: a null settings
        // object sets all 26 settings columns to NULL, clearing any stored settings.
        final UserSettingRecord _tmpUserSettingRecord = value.userSettingRecord;
        if(_tmpUserSettingRecord != null) {
          stmt.bindLong(16, _tmpUserSettingRecord.tenantId);
          stmt.bindLong(17, _tmpUserSettingRecord.projectId);
          if (_tmpUserSettingRecord.timezone == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpUserSettingRecord.timezone);
          }
          stmt.bindLong(19, _tmpUserSettingRecord.appOSType);
          if (_tmpUserSettingRecord.pushToken == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpUserSettingRecord.pushToken);
          }
          if (_tmpUserSettingRecord.image == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpUserSettingRecord.image);
          }
          if (_tmpUserSettingRecord.customer == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpUserSettingRecord.customer);
          }
          if (_tmpUserSettingRecord.address1 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpUserSettingRecord.address1);
          }
          if (_tmpUserSettingRecord.address2 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpUserSettingRecord.address2);
          }
          if (_tmpUserSettingRecord.postcode == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpUserSettingRecord.postcode);
          }
          if (_tmpUserSettingRecord.mobile == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpUserSettingRecord.mobile);
          }
          if (_tmpUserSettingRecord.notification == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpUserSettingRecord.notification);
          }
          if (_tmpUserSettingRecord.imageSignKey == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpUserSettingRecord.imageSignKey);
          }
          final int _tmp_3 = _tmpUserSettingRecord.removalAlert ? 1 : 0;
          stmt.bindLong(29, _tmp_3);
          final int _tmp_4 = _tmpUserSettingRecord.safezoneAlert ? 1 : 0;
          stmt.bindLong(30, _tmp_4);
          final int _tmp_5 = _tmpUserSettingRecord.walkAlert ? 1 : 0;
          stmt.bindLong(31, _tmp_5);
          final int _tmp_6 = _tmpUserSettingRecord.tempAlert ? 1 : 0;
          stmt.bindLong(32, _tmp_6);
          final int _tmp_7 = _tmpUserSettingRecord.badgeAlert ? 1 : 0;
          stmt.bindLong(33, _tmp_7);
          final int _tmp_8 = _tmpUserSettingRecord.goalAlert ? 1 : 0;
          stmt.bindLong(34, _tmp_8);
          if (_tmpUserSettingRecord.sn == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmpUserSettingRecord.sn);
          }
          stmt.bindLong(36, _tmpUserSettingRecord.mapAccuracy);
          if (_tmpUserSettingRecord.country == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpUserSettingRecord.country);
          }
          if (_tmpUserSettingRecord.language == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpUserSettingRecord.language);
          }
          if (_tmpUserSettingRecord.unit == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpUserSettingRecord.unit);
          }
          stmt.bindLong(40, _tmpUserSettingRecord.tripMode);
          stmt.bindLong(41, _tmpUserSettingRecord.msgId);
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
        }
        // Index 42 is the WHERE id, bound after all 41 SET values. It reuses value.id, so this
        // adapter cannot move a row to a new id.
        stmt.bindLong(42, value.id);
      }
    };
    this.__updateAdapterOfPetRecord = new EntityDeletionOrUpdateAdapter<PetRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches by localId, which is also rewritten as the 13th SET value with the same number,
        // so the key itself does not change. Unlike the insert, there is no nullif here, so a
        // record with localId 0 updates only a row whose key is 0.
        return "UPDATE OR ABORT `pet` SET `image` = ?,`imageSignKey` = ?,`idname` = ?,`idaddress` = ?,`idphone` = ?,`idpet` = ?,`idsilence` = ?,`homeLat` = ?,`homeLng` = ?,`accuracy` = ?,`wifiUpdateTime` = ?,`baseSettingSuccess` = ?,`localId` = ?,`pid` = ?,`uid` = ?,`name` = ?,`type` = ?,`breed` = ?,`birthday` = ?,`height` = ?,`weight` = ?,`male` = ?,`goal` = ?,`goalHour` = ?,`goalType` = ?,`tenantId` = ?,`projectId` = ?,`enable` = ?,`upperTemp` = ?,`lowerTemp` = ?,`isMixed` = ?,`ssid` = ?,`homeWifiAddress` = ?,`colorIndex` = ?,`homeWifis` = ?,`safeZones` = ?,`disabledSafeZones` = ?,`lastTrackerId` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PetRecord value) {
        if (value.image == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.image);
        }
        if (value.imageSignKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageSignKey);
        }
        final int _tmp = value.idname ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1 = value.idaddress ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2 = value.idphone ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3 = value.idpet ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4 = value.idsilence ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        stmt.bindDouble(8, value.homeLat);
        stmt.bindDouble(9, value.homeLng);
        stmt.bindDouble(10, value.accuracy);
        stmt.bindLong(11, value.wifiUpdateTime);
        final int _tmp_5 = value.baseSettingSuccess ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        stmt.bindLong(13, value.localId);
        stmt.bindLong(14, value.pid);
        stmt.bindLong(15, value.uid);
        if (value.name == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.name);
        }
        stmt.bindLong(17, value.type);
        if (value.breed == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.breed);
        }
        stmt.bindLong(19, value.birthday);
        stmt.bindDouble(20, value.height);
        stmt.bindDouble(21, value.weight);
        final int _tmp_6 = value.male ? 1 : 0;
        stmt.bindLong(22, _tmp_6);
        stmt.bindLong(23, value.goal);
        stmt.bindLong(24, value.goalHour);
        stmt.bindLong(25, value.goalType);
        stmt.bindLong(26, value.tenantId);
        stmt.bindLong(27, value.projectId);
        final int _tmp_7 = value.enable ? 1 : 0;
        stmt.bindLong(28, _tmp_7);
        stmt.bindLong(29, value.upperTemp);
        stmt.bindLong(30, value.lowerTemp);
        final int _tmp_8 = value.isMixed ? 1 : 0;
        stmt.bindLong(31, _tmp_8);
        if (value.ssid == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.ssid);
        }
        if (value.homeWifiAddress == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.homeWifiAddress);
        }
        stmt.bindLong(34, value.colorIndex);
        final String _tmp_9 = __wifiListConverter.encodeWifiList(value.homeWifis);
        if (_tmp_9 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_9);
        }
        final String _tmp_10 = __longLinkHashSetExtrasConverter.encodeLongSet(value.safeZones);
        if (_tmp_10 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_10);
        }
        final String _tmp_11 = __longListExtrasConverter.encodeLongSet(value.disabledSafeZones);
        if (_tmp_11 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_11);
        }
        stmt.bindLong(38, value.lastTrackerId);
        // The 39th argument is the WHERE localId, taken from the same field as index 13.
        stmt.bindLong(39, value.localId);
      }
    };
    this.__updateAdapterOfTrackerRecord = new EntityDeletionOrUpdateAdapter<TrackerRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches by localId, the 27th argument. As with pets, a localId of 0 is not turned into
        // NULL here, so updating an unsaved tracker changes no row.
        return "UPDATE OR ABORT `tracker` SET `localId` = ?,`identity` = ?,`gpsLiveCheckTimer` = ?,`lightLiveCheckTimer` = ?,`speakerLiveCheckTimer` = ?,`gpsRequestTime` = ?,`dataUsage` = ?,`isDebug` = ?,`tenantId` = ?,`projectId` = ?,`tid` = ?,`uid` = ?,`trackerExtras` = ?,`pid` = ?,`state` = ?,`audioUpdateTime` = ?,`audioUpdateServiceTime` = ?,`type` = ?,`country` = ?,`simServiceStatus` = ?,`isSavingMode` = ?,`isLongBatteryLifeMode` = ?,`latestVersion` = ?,`version` = ?,`lastIgnoreVersion` = ?,`baseSettingSuccess` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerRecord value) {
        stmt.bindLong(1, value.localId);
        if (value.identity == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.identity);
        }
        stmt.bindLong(3, value.gpsLiveCheckTimer);
        stmt.bindLong(4, value.lightLiveCheckTimer);
        stmt.bindLong(5, value.speakerLiveCheckTimer);
        stmt.bindLong(6, value.gpsRequestTime);
        stmt.bindLong(7, value.dataUsage);
        final int _tmp = value.debug ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.tenantId);
        stmt.bindLong(10, value.projectId);
        stmt.bindLong(11, value.tid);
        stmt.bindLong(12, value.uid);
        final String _tmp_1 = __trackerExtrasConverter.encodeExtras(value.trackerExtras);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        stmt.bindLong(14, value.pid);
        stmt.bindLong(15, value.state);
        stmt.bindLong(16, value.audioUpdateTime);
        stmt.bindLong(17, value.audioUpdateServiceTime);
        if (value.type == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.type);
        }
        if (value.country == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.country);
        }
        if (value.simServiceStatus == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.simServiceStatus);
        }
        final int _tmp_2 = value.savingMode ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3 = value.longBatteryLifeMode ? 1 : 0;
        stmt.bindLong(22, _tmp_3);
        final String _tmp_4 = __trackerVersionConverter.encodeVersion(value.latestVersion);
        if (_tmp_4 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_4);
        }
        if (value.version == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.version);
        }
        if (value.lastIgnoreVersion == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.lastIgnoreVersion);
        }
        final int _tmp_5 = value.baseSettingSuccess ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        // The WHERE localId, bound after all 26 SET values.
        stmt.bindLong(27, value.localId);
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the user row by id. It does not cascade to pets, trackers or other tables in
        // this SQL; any such cleanup has to be done by other calls.
        final String _query = "DELETE FROM user WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by account, not id, so every user row sharing that account text gets the new
        // password.
        final String _query = "UPDATE user SET password = ? WHERE account = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMsgId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SET value comes first and the WHERE id second. updateMsgId binds them in that order
        // even though its parameters arrive as (id, msgId).
        final String _query = "UPDATE user SET msgId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCurrentPetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET currentPetId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePetSortList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET petSortList = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes all pets of one user, whereas the statement below narrows the delete to a single
        // pid.
        final String _query = "DELETE FROM pet WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePetRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pet WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTrackers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tracker WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePetTrackers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every tracker of one pet of one user; deleteTracker below removes a single
        // tracker by tid instead.
        final String _query = "DELETE FROM tracker WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTracker = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tracker WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePetImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pet SET image = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHomeLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites only the three home position columns of one pet; the Wi-Fi home data is handled
        // by the next statement.
        final String _query = "UPDATE pet SET homeLat = ?, homeLng = ?, accuracy = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHomeWifi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pet SET homeWifiAddress = ?, ssid = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePetWifiUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pet SET wifiUpdateTime = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBaseSettingSuccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Filters by pid only, with no uid condition, so every pet row carrying that pid is
        // changed, whichever user it belongs to.
        final String _query = "UPDATE pet SET baseSettingSuccess = ? WHERE pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSafeZones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pet SET safeZones = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDisabledSafeZones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pet SET disabledSafeZones = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePetExtrasByTid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Despite the pet wording in its method name, this statement writes the tracker table,
        // picking the row by uid and tid.
        final String _query = "UPDATE tracker SET trackerExtras = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVersionInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET latestVersion = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBaseSetting = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET baseSettingSuccess = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGpsRequestTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET gpsRequestTime = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDataUsage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET dataUsage = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSaveVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET version = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTrackOpen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE order here is tid then uid, the reverse of the other tracker statements.
        // updateTrackOpen binds tid at index 2 and uid at index 3 to match.
        final String _query = "UPDATE tracker SET state = ? WHERE tid = ? AND uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLiveCheckTimerByTid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SET order is gps, speaker, light, which differs from the table's column order of
        // gps, light, speaker. The method binds its arguments in this SET order.
        final String _query = "UPDATE tracker SET gpsLiveCheckTimer = ?, speakerLiveCheckTimer = ?, lightLiveCheckTimer = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSavingMode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET isSavingMode = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLongBatteryLifeMode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tracker SET isLongBatteryLifeMode = ? WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfInsertTrackerVersionPopup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE: a row that would break a table constraint is skipped silently instead
        // of throwing. The id column is not listed, so SQLite fills it in.
        final String _query = "INSERT OR IGNORE INTO tracker_version_popup (model, version) VALUES (?, ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTrackerVersionSuccessRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears all version success records of one user regardless of tracker or pet.
        final String _query = "DELETE FROM tracker_version_success WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInviteePets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM invitee_pet WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInviteePet = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM invitee_pet WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePetExtras = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates the invitee_pet copy of the extras, chosen by uid and pid. The tracker-table
        // variant above is chosen by uid and tid.
        final String _query = "UPDATE invitee_pet SET trackerExtras = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInviteeGpsRequestTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE invitee_pet SET gpsRequestTime = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInviteeLiveCheckTimer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE invitee_pet SET gpsLiveCheckTimer = ?, speakerLiveCheckTimer = ?, lightLiveCheckTimer = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInviteeViewOnMap = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE invitee_pet SET viewOnMap = ? WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveInvitee = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes one invitee of one pet. The next statement drops every invitee of that pet.
        final String _query = "DELETE FROM invitee WHERE pid = ? AND oid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInvitees = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM invitee WHERE pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInviteeNickname = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by oid alone, so the nickname changes on every invitee row with that oid, across
        // all pets.
        final String _query = "UPDATE invitee SET nickname = ? WHERE oid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSafeZones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM safezone WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInviteeSafeZones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears every shared safe zone that came from one oid.
        final String _query = "DELETE FROM invitee_safezone WHERE oid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInviteeSafeZoneLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by sid alone and rewrites only the place text and its language.
        final String _query = "UPDATE invitee_safezone SET location = ?, locationLang = ? WHERE sid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSafetyZoneVoiceRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM safety_zone_voice WHERE uid = ? AND sid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSafetyZoneVoiceRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM safety_zone_voice WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTripTimeRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_time_range WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTripHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Targets trip_history, a different table from trip, keyed by pid rather than tid;
        // listPetTrips reads from the same table.
        final String _query = "DELETE FROM trip_history WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTripsFrom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the trips of one tracker from time onward, inclusive. With time 5000, a point at
        // 5000 is deleted and one at 4999 stays.
        final String _query = "DELETE FROM trip WHERE uid = ? AND tid = ? AND updateTime >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipTripRangeEnd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Pulls a range end back to time when it lies past time. With time 300, a range ending at
        // 500 becomes 300 and one ending at 200 is unchanged; the start is not checked, so a range
        // starting after 300 can end before it starts.
        final String _query = "UPDATE trip_time_range SET `end` = ? WHERE uid = ? AND tid = ? AND `end` > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTripsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly before: a trip at exactly time is kept. This applies to every tracker of the
        // user, since tid is not in the filter.
        final String _query = "DELETE FROM trip WHERE uid = ? AND updateTime < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTripRangesEndBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Drops ranges ending strictly before time, for all trackers of the user.
        final String _query = "DELETE FROM trip_time_range WHERE uid = ? AND `end` < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipTripRangeStart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Raises every start earlier than time to time, across all trackers of the user. With time
        // 1000, a start of 800 becomes 1000 and a start of 1200 stays.
        final String _query = "UPDATE trip_time_range SET start = ? WHERE uid = ? AND start < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTripRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivityTimeRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity_time_range WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivityHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity_history WHERE uid = ? AND pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivitiesInRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both bounds are inclusive. With start 100 and end 200, samples at 100 and at 200 are
        // both deleted.
        final String _query = "DELETE FROM activity WHERE uid = ? AND tid = ? AND time >= ? AND time <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivitiesFrom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity WHERE uid = ? AND tid = ? AND time >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipActivityRangeEnd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE activity_time_range SET `end` = ? WHERE uid = ? AND tid = ? AND `end` > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivityRecordsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses <=, so unlike the trip counterpart, a sample at exactly time is removed too.
        final String _query = "DELETE FROM activity WHERE uid = ? AND time <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivityRangesEndedBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Also inclusive: a range ending exactly at time is dropped, where the trip version keeps
        // it.
        final String _query = "DELETE FROM activity_time_range WHERE uid = ? AND `end` <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClipActivityRangeStart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same start clipping as for trip ranges: every start below time, for all trackers of the
        // user, is raised to time.
        final String _query = "UPDATE activity_time_range SET start = ? WHERE uid = ? AND start < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteActivityRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity WHERE uid = ? AND tid = ?";
        return _query;
      }
    };
    this.__insertionAdapterOfPayCustomerRecord = new EntityInsertionAdapter<PayCustomerRecord>(__db) {
      @Override
      public String createQuery() {
        // pay_customer stores only uid and cid. Inserting a second record that hits the same key
        // replaces the first.
        return "INSERT OR REPLACE INTO `pay_customer` (`uid`,`cid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayCustomerRecord value) {
        stmt.bindLong(1, value.getUid());
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
      }
    };
    this.__insertionAdapterOfBillingItemRecord = new EntityInsertionAdapter<BillingItemRecord>(__db) {
      @Override
      public String createQuery() {
        // billing_item id is bound as is, without nullif, so an id of 0 is stored literally.
        // queryBillingItem looks rows up by uid and identity, not by id.
        return "INSERT OR REPLACE INTO `billing_item` (`id`,`identity`,`uid`,`status`,`currentPlan`,`currentPayment`,`nextPayment`,`nextPlan`,`recurring`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingItemRecord value) {
        stmt.bindLong(1, value.id);
        if (value.identity == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.identity);
        }
        stmt.bindLong(3, value.uid);
        if (value.status == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.status);
        }
        // The plan and payment columns are text produced by two different converters. Columns 5
        // and 8 use the plan converter and 6 and 7 the payment converter, and the read helper must
        // decode them in the same pairing.
        final String _tmp = __subscriptionPlanToRecordConverter.toDbString(value.currentPlan);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = __paymentStatusToRecordConverter.toDbString(value.currentPayment);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = __paymentStatusToRecordConverter.toDbString(value.nextPayment);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3 = __subscriptionPlanToRecordConverter.toDbString(value.nextPlan);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final int _tmp_4 = value.recurring ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
      }
    };
    this.__insertionAdapterOfAuthHistoryRecord = new EntityInsertionAdapter<AuthHistoryRecord>(__db) {
      @Override
      public String createQuery() {
        // Each history entry gets a fresh id through nullif when its id is 0. The finish flag is
        // stored as 1 or 0.
        return "INSERT OR REPLACE INTO `auth_history` (`id`,`uid`,`identity`,`tid`,`startTime`,`endTime`,`acceptTime`,`friendName`,`friendImage`,`friendUid`,`pid`,`finish`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthHistoryRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUid());
        if (value.getIdentity() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIdentity());
        }
        stmt.bindLong(4, value.getTid());
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        stmt.bindLong(7, value.getAcceptTime());
        if (value.getFriendName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFriendName());
        }
        if (value.getFriendImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFriendImage());
        }
        stmt.bindLong(10, value.getFriendUid());
        stmt.bindLong(11, value.getPid());
        final int _tmp = value.getFinish() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
    this.__preparedStmtOfDeletePayCustomer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pay_customer WHERE uid = ?";
        return _query;
      }
    };
  }

  // Runs the insert in its own transaction. If the insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the change back. Called inside an outer transaction, it joins
  // that one instead.
  @Override
  public void insertUser(final UserRecord user) {
    // Room's guard that throws when a blocking call is made off the thread that owns an ongoing
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecord.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPet(final PetRecord pet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPetRecord.insert(pet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list goes in under one transaction, so a failure on any element also undoes the
  // elements before it. An empty list commits an empty transaction.
  @Override
  public void insertPets(final List<PetRecord> pets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPetRecord.insert(pets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves through INSERT OR REPLACE, so this serves both new trackers, with localId 0, and
  // existing ones, which are replaced in full.
  @Override
  public void saveTracker(final TrackerRecord tracker) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackerRecord.insert(tracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLastPetSetting(final LastPetSettingRecord setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastPetSettingRecord.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertResetRecord(final ResetDataRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfResetDataRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch insert of offline points. Points with id 0 get new ids, so the same points passed twice
  // produce duplicate rows.
  @Override
  public void insertOfflineLocations(final List<OfflineLocationRecord> locations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineLocationRecord.insert(locations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVersionInfo(final TrackerVersionInfoRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackerVersionInfoRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTrackerVersionSuccess(final TrackerVersionSuccessRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackerVersionSuccessRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTrackerVersionRecords(final List<TrackerVersionRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackerVersionRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All invitee pets in one transaction. Existing rows with the same key are replaced rather than
  // merged.
  @Override
  public void insertInviteePets(final List<InviteePetRecord> pets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInviteePetRecord.insert(pets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertInvitees(final List<InviteeRecord> invitees) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInviteeRecord.insert(invitees);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All safe zones of the list are written together. Rows already stored and absent from the list
  // are left alone; saveSafeZones is the wrapped path that can combine removal and insert.
  @Override
  public void insertSafeZones(final List<SafeZoneRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSafeZoneRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertInviteeSafeZones(final List<InviteeSafeZoneRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInviteeSafeZoneRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSafetyZoneVoiceRecord(final SafetyZoneVoiceRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSafetyZoneVoiceRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTripRecords(final List<TripRecord> trips) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripRecord.insert(trips);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTripTimeRange(final TripTimeRangeRecord range) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripTimeRangeRecord.insert(range);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertActivities(final List<ActivityRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfActivityRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertActivityTimeRange(final ActivityTimeRangeRecord range) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfActivityTimeRangeRecord.insert(range);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each record by id in one transaction. The number of deleted rows returned by
  // handleMultiple is discarded, so ids that match nothing pass unnoticed.
  @Override
  public void deleteOfflineLocations(final List<OfflineLocationRecord> locations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineLocationRecord.handleMultiple(locations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the whole user row, settings included, matching on id. A missing row is not an error.
  @Override
  public void updateUser(final UserRecord user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUserRecord.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePet(final PetRecord pet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPetRecord.handle(pet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrackerRecord(final TrackerRecord tracker) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTrackerRecord.handle(tracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The logic is the UserDao body. Unlike the direct writes, this skips
  // assertNotSuspendingTransaction and wraps the super call in one transaction, so every write it
  // makes through this object nests inside and commits or rolls back together.
  @Override
  public void updateLoginState(final UserRecord user, final boolean isLogin) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.updateLoginState(user, isLogin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The read runs inside a transaction so the several reads the UserDao body may make see no
  // interleaved writes from other connections. The result is captured before endTransaction and
  // returned afterwards.
  @Override
  public UserRecord findUserWithPets(final long id) {
    __db.beginTransaction();
    try {
      final UserRecord _result = UserDao_Impl.super.findUserWithPets(id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the UserDao body so a pet save and any user update it makes land together or not at all.
  @Override
  public void savePet(final UserRecord user, final PetRecord pet) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.savePet(user, pet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The keepOld flag is passed through unchanged to the UserDao body; this layer only adds the
  // enclosing transaction.
  @Override
  public void updateUserPets(final UserRecord user, final boolean keepOld) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.updateUserPets(user, keepOld);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Whatever the UserDao body removes for these uid, pid and tid values is committed as one
  // change. A throw partway restores everything it had already deleted.
  @Override
  public void deletePet(final long uid, final long pid, final long tid,
      final boolean clearHistory) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.deletePet(uid, pid, tid, clearHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Unbinding can touch the user, the pet, the tracker and the saved last setting. Wrapping keeps
  // those tables consistent if any step fails.
  @Override
  public void unbindPet(final UserRecord user, final PetRecord pet, final long tid,
      final LastPetSettingRecord lastSetting) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.unbindPet(user, pet, tid, lastSetting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Disable, enable and suspend for a list of pets each run their UserDao body in a single
  // transaction, so either all listed pets change or none do.
  @Override
  public void disablePets(final long uid, final List<PetRecord> pets, final long sid) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.disablePets(uid, pets, sid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void enablePets(final long uid, final List<PetRecord> pets, final long sid) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.enablePets(uid, pets, sid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void suspendPets(final long uid, final List<PetRecord> pets, final long sid) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.suspendPets(uid, pets, sid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The UserDao body for saving an invitee pet and its user runs as one unit here.
  @Override
  public void saveInviteePet(final UserRecord user, final InviteePetRecord pet) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.saveInviteePet(user, pet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Typically a delete followed by inserts in the UserDao body. The transaction means readers on
  // other connections see the old set or the new set, never an empty table in between.
  @Override
  public void replaceInviteePets(final long uid, final List<InviteePetRecord> pets) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.replaceInviteePets(uid, pets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeInviteePet(final long uid, final long pid, final long tid) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.removeInviteePet(uid, pid, tid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saving a pet's invitees runs atomically through the UserDao body.
  @Override
  public void saveInvitees(final PetRecord pet, final List<InviteeRecord> invitees) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.saveInvitees(pet, invitees);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The UserDao body for safe zones runs in one transaction, so a replacement of a user's zones
  // cannot be seen half done.
  @Override
  public void saveSafeZones(final long uid, final List<SafeZoneRecord> records) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.saveSafeZones(uid, records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveInviteeSafeZones(final long oid, final List<InviteeSafeZoneRecord> records) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.saveInviteeSafeZones(oid, records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserting trips together with their time range is atomic, so the stored range does not claim
  // data that failed to insert.
  @Override
  public void insertTrips(final List<TripRecord> trips, final TripTimeRangeRecord timeRange) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.insertTrips(trips, timeRange);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // ownerUid and tid are handed on unchanged; the body decides which trip tables to clear.
  @Override
  public void deleteTrips(final long ownerUid, final long tid) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.deleteTrips(ownerUid, tid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Expiry cleanup for trips runs as one unit, so deletes and range adjustments done by the body
  // commit together.
  @Override
  public void deleteExpiredTrips(final long ownerUid, final long endTimeMillis) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.deleteExpiredTrips(ownerUid, endTimeMillis);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The trip range adjustments done by the UserDao body for this user and tracker commit as one
  // change.
  @Override
  public void updateTripTime(final long userUid, final long tid, final long timeMillis) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.updateTripTime(userUid, tid, timeMillis);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Replacing the activity samples for a window and recording the covered range happen together,
  // so the range and the samples cannot disagree after a failure.
  @Override
  public void insertActivityRecords(final long uid, final long tid, final long start,
      final long end, final List<ActivityRecord> records, final ActivityTimeRangeRecord range) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.insertActivityRecords(uid, tid, start, end, records, range);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Expired activity cleanup, like the trip version, commits deletes and range changes together.
  @Override
  public void clearExpireActivityCache(final long uid, final long beforeTime) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.clearExpireActivityCache(uid, beforeTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The activity sync-time change made by the UserDao body commits as one change.
  @Override
  public void updateActivitySyncTime(final long uid, final long tid, final long time) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.updateActivitySyncTime(uid, tid, time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clearing one tracker's activity cache is atomic through the UserDao body.
  @Override
  public void clearActivityCache(final long uid, final long tid) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.clearActivityCache(uid, tid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Arguments are bound before the transaction opens. The statement is released in finally even if
  // execution throws, so the next call can reuse the compiled statement.
  @Override
  public void deleteUser(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  // password is bound to index 1 for the SET and account to index 2 for the WHERE, the reverse of
  // the parameter order. A null account binds NULL, which equals nothing in SQL, so no row
  // changes.
  @Override
  public void updatePassword(final String account, final String password) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePassword.acquire();
    int _argIndex = 1;
    if (password == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, password);
    }
    _argIndex = 2;
    if (account == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, account);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePassword.release(_stmt);
    }
  }

  // For updateMsgId(7, 120) the statement runs as SET msgId = 120 WHERE id = 7: msgId first, then
  // id, following the placeholders.
  @Override
  public void updateMsgId(final long id, final long msgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, msgId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMsgId.release(_stmt);
    }
  }

  @Override
  public void updateCurrentPetId(final long id, final long currentPetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCurrentPetId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, currentPetId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCurrentPetId.release(_stmt);
    }
  }

  // The set is encoded with the same converter the user adapters use, so this single-column write
  // reads back the same way as a full insert. A null encoded value clears the column.
  @Override
  public void updatePetSortList(final long id, final LinkedHashSet<Long> petSortList) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePetSortList.acquire();
    int _argIndex = 1;
    final String _tmp = __longLinkHashSetExtrasConverter.encodeLongSet(petSortList);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePetSortList.release(_stmt);
    }
  }

  // Deletes every pet row of the user in one statement; the affected-row count is not returned.
  @Override
  public void deletePets(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePets.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePets.release(_stmt);
    }
  }

  // Removes a single pet row by uid and pid; other tables referring to that pet are not touched
  // here.
  @Override
  public void deletePetRow(final long uid, final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePetRow.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePetRow.release(_stmt);
    }
  }

  @Override
  public void deleteTrackers(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackers.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTrackers.release(_stmt);
    }
  }

  @Override
  public void deletePetTrackers(final long uid, final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePetTrackers.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePetTrackers.release(_stmt);
    }
  }

  @Override
  public void deleteTracker(final long uid, final long tid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTracker.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTracker.release(_stmt);
    }
  }

  // A null url clears the image column to NULL instead of leaving it unchanged.
  @Override
  public void updatePetImage(final long uid, final long pid, final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePetImage.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePetImage.release(_stmt);
    }
  }

  // For updateHomeLocation(1, 2, 31.2, 121.5, 15.0) the statement sets homeLat 31.2, homeLng 121.5
  // and accuracy 15.0 on the pet with uid 1 and pid 2; the five binds follow the placeholder
  // order.
  @Override
  public void updateHomeLocation(final long uid, final long pid, final double lat, final double lng,
      final double accuracy) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHomeLocation.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, lat);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, lng);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, accuracy);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateHomeLocation.release(_stmt);
    }
  }

  // Both address and ssid may be null and are then written as NULL, so passing null clears that
  // value.
  @Override
  public void updateHomeWifi(final long uid, final long pid, final String address,
      final String ssid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHomeWifi.acquire();
    int _argIndex = 1;
    if (address == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (ssid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ssid);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateHomeWifi.release(_stmt);
    }
  }

  @Override
  public void updatePetWifiUpdateTime(final long uid, final long pid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePetWifiUpdateTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePetWifiUpdateTime.release(_stmt);
    }
  }

  // success becomes 1 or 0. Because the SQL filters only by pid, every pet row with that pid is
  // updated whatever its uid.
  @Override
  public void updateBaseSettingSuccess(final long pid, final boolean success) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBaseSettingSuccess.acquire();
    int _argIndex = 1;
    final int _tmp = success ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBaseSettingSuccess.release(_stmt);
    }
  }

  // Uses the same ordered-set converter as the pet adapters. A null set, if the converter encodes
  // it as null, clears the column.
  @Override
  public void updateSafeZones(final long uid, final long pid, final LinkedHashSet<Long> safeZones) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSafeZones.acquire();
    int _argIndex = 1;
    final String _tmp = __longLinkHashSetExtrasConverter.encodeLongSet(safeZones);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSafeZones.release(_stmt);
    }
  }

  // The set is a HashSet, so the encoded order follows its iteration order; the stored text is not
  // sorted unless the converter sorts it.
  @Override
  public void updateDisabledSafeZones(final long uid, final long pid,
      final HashSet<Long> disabledSafeZones) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDisabledSafeZones.acquire();
    int _argIndex = 1;
    final String _tmp = __longListExtrasConverter.encodeLongSet(disabledSafeZones);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDisabledSafeZones.release(_stmt);
    }
  }

  // Writes tracker.trackerExtras for one uid and tid. Compare updatePetExtras, which writes the
  // invitee_pet copy keyed by pid.
  @Override
  public void updatePetExtrasByTid(final long uid, final long tid, final TrackerExtras extras) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePetExtrasByTid.acquire();
    int _argIndex = 1;
    final String _tmp = __trackerExtrasConverter.encodeExtras(extras);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePetExtrasByTid.release(_stmt);
    }
  }

  // The bean is encoded before binding. Parameters arrive as (version, uid, tid) and are bound in
  // that same order, matching the placeholders.
  @Override
  public void updateVersionInfo(final TrackerVersion version, final long uid, final long tid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVersionInfo.acquire();
    int _argIndex = 1;
    final String _tmp = __trackerVersionConverter.encodeVersion(version);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVersionInfo.release(_stmt);
    }
  }

  // Sets the tracker's baseSettingSuccess to 1 or 0 for one uid and tid; the pet-level flag is
  // written separately by updateBaseSettingSuccess.
  @Override
  public void updateBaseSetting(final long uid, final long tid, final boolean success) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBaseSetting.acquire();
    int _argIndex = 1;
    final int _tmp = success ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBaseSetting.release(_stmt);
    }
  }

  // The time argument comes first in the SQL, so it is bound at index 1 ahead of uid and tid.
  @Override
  public void updateGpsRequestTime(final long uid, final long tid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGpsRequestTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGpsRequestTime.release(_stmt);
    }
  }

  // Stores the data usage value that queryDataUsage reads back for the same uid and tid.
  @Override
  public void updateDataUsage(final long uid, final long tid, final long data) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDataUsage.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, data);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDataUsage.release(_stmt);
    }
  }

  // A null version writes NULL into tracker.version.
  @Override
  public void saveVersion(final long uid, final long tid, final String version) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveVersion.acquire();
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveVersion.release(_stmt);
    }
  }

  // The boolean open is written into the integer state column as 1 or 0, replacing whatever state
  // value was stored. tid is bound before uid because this SQL lists tid first.
  @Override
  public void updateTrackOpen(final long tid, final long uid, final boolean open) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTrackOpen.acquire();
    int _argIndex = 1;
    final int _tmp = open ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTrackOpen.release(_stmt);
    }
  }

  // For gps 10, speaker 20, light 30 the columns become gpsLiveCheckTimer 10,
  // speakerLiveCheckTimer 20 and lightLiveCheckTimer 30; the binds follow the SET order, not the
  // table's column order.
  @Override
  public void updateLiveCheckTimerByTid(final long uid, final long tid, final long gps,
      final long speaker, final long light) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLiveCheckTimerByTid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, gps);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, speaker);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, light);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLiveCheckTimerByTid.release(_stmt);
    }
  }

  // Writes only isSavingMode; the long battery life flag is set independently by the next method.
  @Override
  public void updateSavingMode(final long uid, final long tid, final boolean savingMode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSavingMode.acquire();
    int _argIndex = 1;
    final int _tmp = savingMode ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSavingMode.release(_stmt);
    }
  }

  @Override
  public void updateLongBatteryLifeMode(final long uid, final long tid, final boolean enable) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLongBatteryLifeMode.acquire();
    int _argIndex = 1;
    final int _tmp = enable ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLongBatteryLifeMode.release(_stmt);
    }
  }

  // executeInsert returns the new row id, or -1 when OR IGNORE skipped the row; either way the
  // result is dropped. queryTrackerVersionPopup reads these pairs back, and null model or version
  // values are stored as NULL.
  @Override
  public void insertTrackerVersionPopup(final String model, final String version) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertTrackerVersionPopup.acquire();
    int _argIndex = 1;
    if (model == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, model);
    }
    _argIndex = 2;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInsertTrackerVersionPopup.release(_stmt);
    }
  }

  // Clears all success records of the user in one statement.
  @Override
  public void deleteTrackerVersionSuccessRecords(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackerVersionSuccessRecords.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTrackerVersionSuccessRecords.release(_stmt);
    }
  }

  // Removes every invitee pet of the user; deleteInviteePet narrows the delete to one pid.
  @Override
  public void deleteInviteePets(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInviteePets.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInviteePets.release(_stmt);
    }
  }

  @Override
  public void deleteInviteePet(final long uid, final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInviteePet.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInviteePet.release(_stmt);
    }
  }

  // Writes the invitee_pet extras for one uid and pid using the same converter as the tracker
  // column.
  @Override
  public void updatePetExtras(final long uid, final long pid, final TrackerExtras extras) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePetExtras.acquire();
    int _argIndex = 1;
    final String _tmp = __trackerExtrasConverter.encodeExtras(extras);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePetExtras.release(_stmt);
    }
  }

  // Same pattern as the tracker GPS time, but on invitee_pet and keyed by pid instead of tid.
  @Override
  public void updateInviteeGpsRequestTime(final long uid, final long pid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInviteeGpsRequestTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInviteeGpsRequestTime.release(_stmt);
    }
  }

  // The binds follow the SET order gps, speaker, light, then the WHERE uid and pid.
  @Override
  public void updateInviteeLiveCheckTimer(final long uid, final long pid, final long gps,
      final long speaker, final long light) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInviteeLiveCheckTimer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, gps);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, speaker);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, light);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInviteeLiveCheckTimer.release(_stmt);
    }
  }

  // viewOnMap is stored as 1 or 0 on the invitee pet row.
  @Override
  public void updateInviteeViewOnMap(final long uid, final long pid, final boolean viewOnMap) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInviteeViewOnMap.acquire();
    int _argIndex = 1;
    final int _tmp = viewOnMap ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInviteeViewOnMap.release(_stmt);
    }
  }

  // pid is bound first and oid second, matching WHERE pid = ? AND oid = ?.
  @Override
  public void removeInvitee(final long pid, final long oid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveInvitee.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveInvitee.release(_stmt);
    }
  }

  // Drops all invitees of one pet.
  @Override
  public void deleteInvitees(final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInvitees.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInvitees.release(_stmt);
    }
  }

  // Every invitee row with this oid gets the nickname, whatever its pid; a null nickname writes
  // NULL.
  @Override
  public void updateInviteeNickname(final long oid, final String nickname) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInviteeNickname.acquire();
    int _argIndex = 1;
    if (nickname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nickname);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInviteeNickname.release(_stmt);
    }
  }

  // Deletes every safe zone of the user; insertSafeZones can then write the fresh list.
  @Override
  public void deleteSafeZones(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSafeZones.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSafeZones.release(_stmt);
    }
  }

  // Drops every shared zone received from one oid.
  @Override
  public void deleteInviteeSafeZones(final long oid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInviteeSafeZones.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, oid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInviteeSafeZones.release(_stmt);
    }
  }

  // location and lang bind to indices 1 and 2 and sid to 3, the reverse of the parameter order.
  // Null strings clear the columns.
  @Override
  public void updateInviteeSafeZoneLocation(final long sid, final String location,
      final String lang) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInviteeSafeZoneLocation.acquire();
    int _argIndex = 1;
    if (location == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, location);
    }
    _argIndex = 2;
    if (lang == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lang);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, sid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInviteeSafeZoneLocation.release(_stmt);
    }
  }

  // Removes the voice map row for one user and zone.
  @Override
  public void deleteSafetyZoneVoiceRecord(final long uid, final long sid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSafetyZoneVoiceRecord.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSafetyZoneVoiceRecord.release(_stmt);
    }
  }

  // Removes every voice map row of the user.
  @Override
  public void deleteSafetyZoneVoiceRecords(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSafetyZoneVoiceRecords.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSafetyZoneVoiceRecords.release(_stmt);
    }
  }

  // Removes the stored trip range of one tracker, leaving the trip points themselves.
  @Override
  public void deleteTripTimeRange(final long uid, final long tid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripTimeRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripTimeRange.release(_stmt);
    }
  }

  // Deletes from trip_history by uid and pid; the per-tracker trip table is cleared by
  // deleteTripRecords.
  @Override
  public void deleteTripHistory(final long uid, final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripHistory.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripHistory.release(_stmt);
    }
  }

  // Trips with updateTime greater than or equal to time are removed for one tracker. Paired with
  // clipTripRangeEnd, this trims both the points and the recorded range to end at time.
  @Override
  public void deleteTripsFrom(final long uid, final long tid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripsFrom.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripsFrom.release(_stmt);
    }
  }

  // time is bound twice: at index 1 as the new end and at index 4 in the end > ? test. A range
  // ending at 500 with time 300 ends at 300 afterwards.
  @Override
  public void clipTripRangeEnd(final long uid, final long tid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipTripRangeEnd.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipTripRangeEnd.release(_stmt);
    }
  }

  // Drops trip points older than time for all trackers of the user; a point at exactly time stays
  // because the test is <.
  @Override
  public void deleteTripsBefore(final long uid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripsBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripsBefore.release(_stmt);
    }
  }

  // Removes trip ranges that ended strictly before time, across all trackers of the user.
  @Override
  public void deleteTripRangesEndBefore(final long uid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripRangesEndBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripRangesEndBefore.release(_stmt);
    }
  }

  // time is bound at index 1 as the new start and at index 3 as the threshold. For time 1000, a
  // start of 800 becomes 1000.
  @Override
  public void clipTripRangeStart(final long uid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipTripRangeStart.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipTripRangeStart.release(_stmt);
    }
  }

  // Removes all trip points of one tracker; its range is removed separately by
  // deleteTripTimeRange.
  @Override
  public void deleteTripRecords(final long uid, final long tid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripRecords.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripRecords.release(_stmt);
    }
  }

  // Removes the stored activity range of one tracker without touching its samples.
  @Override
  public void deleteActivityTimeRange(final long uid, final long tid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivityTimeRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivityTimeRange.release(_stmt);
    }
  }

  // Deletes from activity_history by uid and pid; per-tracker samples are in the activity table.
  @Override
  public void deleteActivityHistory(final long uid, final long pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivityHistory.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivityHistory.release(_stmt);
    }
  }

  // Both ends are inclusive: with start 100 and end 200, samples at 100, 150 and 200 all go.
  @Override
  public void deleteActivitiesInRange(final long uid, final long tid, final long start,
      final long end) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesInRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, start);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, end);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivitiesInRange.release(_stmt);
    }
  }

  // Samples from time onward are removed for one tracker, matching the trip counterpart.
  @Override
  public void deleteActivitiesFrom(final long uid, final long tid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivitiesFrom.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivitiesFrom.release(_stmt);
    }
  }

  // time is bound twice, as the new end and as the comparison threshold, exactly as in the trip
  // version.
  @Override
  public void clipActivityRangeEnd(final long uid, final long tid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipActivityRangeEnd.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, tid);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipActivityRangeEnd.release(_stmt);
    }
  }

  // Uses <=, so a sample at exactly time is removed, unlike deleteTripsBefore.
  @Override
  public void deleteActivityRecordsBefore(final long uid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivityRecordsBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivityRecordsBefore.release(_stmt);
    }
  }

  // Ranges ending at or before time are dropped for all trackers of the user.
  @Override
  public void deleteActivityRangesEndedBy(final long uid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivityRangesEndedBy.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivityRangesEndedBy.release(_stmt);
    }
  }

  // Raises every activity range start below time up to time, for all trackers of the user.
  @Override
  public void clipActivityRangeStart(final long uid, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClipActivityRangeStart.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClipActivityRangeStart.release(_stmt);
    }
  }

  // Removes all activity samples of one tracker.
  @Override
  public void deleteActivityRecords(final long uid, final long tid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivityRecords.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActivityRecords.release(_stmt);
    }
  }

  // Reads at most one row. moveToFirst fails on an empty cursor and null is returned. The column
  // indexes are resolved first with getColumnIndexOrThrow, so a missing column throws before any
  // row is read.
  @Override
  public UserRecord findUserById(final long id) {
    final String _sql = "SELECT * FROM user WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The false argument means no cancellation signal; the query runs on the calling thread and
    // blocks it until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfCurrentPetId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPetId");
      final int _cursorIndexOfPetSortList = CursorUtil.getColumnIndexOrThrow(_cursor, "petSortList");
      final int _cursorIndexOfTest = CursorUtil.getColumnIndexOrThrow(_cursor, "test");
      final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "loginType");
      final int _cursorIndexOfCurrentWalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentWalkId");
      final int _cursorIndexOfHasUseWalk = CursorUtil.getColumnIndexOrThrow(_cursor, "hasUseWalk");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfAppOSType = CursorUtil.getColumnIndexOrThrow(_cursor, "appOSType");
      final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address1");
      final int _cursorIndexOfAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address2");
      final int _cursorIndexOfPostcode = CursorUtil.getColumnIndexOrThrow(_cursor, "postcode");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfImageSignKey = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSignKey");
      final int _cursorIndexOfRemovalAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "removalAlert");
      final int _cursorIndexOfSafezoneAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "safezoneAlert");
      final int _cursorIndexOfWalkAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "walkAlert");
      final int _cursorIndexOfTempAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "tempAlert");
      final int _cursorIndexOfBadgeAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "badgeAlert");
      final int _cursorIndexOfGoalAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAlert");
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfMapAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "mapAccuracy");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTripMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tripMode");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final UserRecord _result;
      if(_cursor.moveToFirst()) {
        final UserSettingRecord _tmpUserSettingRecord;
        // Settings are rebuilt unless all 26 settings columns are NULL. A row written with null
        // settings therefore reads back with userSettingRecord null, while any single non-null
        // settings column, even a 0 flag, produces a settings object.
        if (! (_cursor.isNull(_cursorIndexOfTenantId) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfTimezone) && _cursor.isNull(_cursorIndexOfAppOSType) && _cursor.isNull(_cursorIndexOfPushToken) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfCustomer) && _cursor.isNull(_cursorIndexOfAddress1) && _cursor.isNull(_cursorIndexOfAddress2) && _cursor.isNull(_cursorIndexOfPostcode) && _cursor.isNull(_cursorIndexOfMobile) && _cursor.isNull(_cursorIndexOfNotification) && _cursor.isNull(_cursorIndexOfImageSignKey) && _cursor.isNull(_cursorIndexOfRemovalAlert) && _cursor.isNull(_cursorIndexOfSafezoneAlert) && _cursor.isNull(_cursorIndexOfWalkAlert) && _cursor.isNull(_cursorIndexOfTempAlert) && _cursor.isNull(_cursorIndexOfBadgeAlert) && _cursor.isNull(_cursorIndexOfGoalAlert) && _cursor.isNull(_cursorIndexOfSn) && _cursor.isNull(_cursorIndexOfMapAccuracy) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfLanguage) && _cursor.isNull(_cursorIndexOfUnit) && _cursor.isNull(_cursorIndexOfTripMode) && _cursor.isNull(_cursorIndexOfMsgId))) {
          _tmpUserSettingRecord = new UserSettingRecord();
          // Integer columns are read with getInt even when NULL, which is possible only when some
          // other settings column was non-null.
          _tmpUserSettingRecord.tenantId = _cursor.getInt(_cursorIndexOfTenantId);
          _tmpUserSettingRecord.projectId = _cursor.getInt(_cursorIndexOfProjectId);
          if (_cursor.isNull(_cursorIndexOfTimezone)) {
            _tmpUserSettingRecord.timezone = null;
          } else {
            _tmpUserSettingRecord.timezone = _cursor.getString(_cursorIndexOfTimezone);
          }
          _tmpUserSettingRecord.appOSType = _cursor.getInt(_cursorIndexOfAppOSType);
          if (_cursor.isNull(_cursorIndexOfPushToken)) {
            _tmpUserSettingRecord.pushToken = null;
          } else {
            _tmpUserSettingRecord.pushToken = _cursor.getString(_cursorIndexOfPushToken);
          }
          if (_cursor.isNull(_cursorIndexOfImage)) {
            _tmpUserSettingRecord.image = null;
          } else {
            _tmpUserSettingRecord.image = _cursor.getString(_cursorIndexOfImage);
          }
          if (_cursor.isNull(_cursorIndexOfCustomer)) {
            _tmpUserSettingRecord.customer = null;
          } else {
            _tmpUserSettingRecord.customer = _cursor.getString(_cursorIndexOfCustomer);
          }
          if (_cursor.isNull(_cursorIndexOfAddress1)) {
            _tmpUserSettingRecord.address1 = null;
          } else {
            _tmpUserSettingRecord.address1 = _cursor.getString(_cursorIndexOfAddress1);
          }
          if (_cursor.isNull(_cursorIndexOfAddress2)) {
            _tmpUserSettingRecord.address2 = null;
          } else {
            _tmpUserSettingRecord.address2 = _cursor.getString(_cursorIndexOfAddress2);
          }
          if (_cursor.isNull(_cursorIndexOfPostcode)) {
            _tmpUserSettingRecord.postcode = null;
          } else {
            _tmpUserSettingRecord.postcode = _cursor.getString(_cursorIndexOfPostcode);
          }
          if (_cursor.isNull(_cursorIndexOfMobile)) {
            _tmpUserSettingRecord.mobile = null;
          } else {
            _tmpUserSettingRecord.mobile = _cursor.getString(_cursorIndexOfMobile);
          }
          if (_cursor.isNull(_cursorIndexOfNotification)) {
            _tmpUserSettingRecord.notification = null;
          } else {
            _tmpUserSettingRecord.notification = _cursor.getString(_cursorIndexOfNotification);
          }
          if (_cursor.isNull(_cursorIndexOfImageSignKey)) {
            _tmpUserSettingRecord.imageSignKey = null;
          } else {
            _tmpUserSettingRecord.imageSignKey = _cursor.getString(_cursorIndexOfImageSignKey);
          }
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfRemovalAlert);
          // Flags come back as value != 0, the inverse of the 1 or 0 binding used when writing.
          _tmpUserSettingRecord.removalAlert = _tmp != 0;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfSafezoneAlert);
          _tmpUserSettingRecord.safezoneAlert = _tmp_1 != 0;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfWalkAlert);
          _tmpUserSettingRecord.walkAlert = _tmp_2 != 0;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfTempAlert);
          _tmpUserSettingRecord.tempAlert = _tmp_3 != 0;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfBadgeAlert);
          _tmpUserSettingRecord.badgeAlert = _tmp_4 != 0;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfGoalAlert);
          _tmpUserSettingRecord.goalAlert = _tmp_5 != 0;
          if (_cursor.isNull(_cursorIndexOfSn)) {
            _tmpUserSettingRecord.sn = null;
          } else {
            _tmpUserSettingRecord.sn = _cursor.getString(_cursorIndexOfSn);
          }
          _tmpUserSettingRecord.mapAccuracy = _cursor.getInt(_cursorIndexOfMapAccuracy);
          if (_cursor.isNull(_cursorIndexOfCountry)) {
            _tmpUserSettingRecord.country = null;
          } else {
            _tmpUserSettingRecord.country = _cursor.getString(_cursorIndexOfCountry);
          }
          if (_cursor.isNull(_cursorIndexOfLanguage)) {
            _tmpUserSettingRecord.language = null;
          } else {
            _tmpUserSettingRecord.language = _cursor.getString(_cursorIndexOfLanguage);
          }
          if (_cursor.isNull(_cursorIndexOfUnit)) {
            _tmpUserSettingRecord.unit = null;
          } else {
            _tmpUserSettingRecord.unit = _cursor.getString(_cursorIndexOfUnit);
          }
          _tmpUserSettingRecord.tripMode = _cursor.getInt(_cursorIndexOfTripMode);
          // msgId is read as a long, matching the bindLong used by updateMsgId and the adapters.
          _tmpUserSettingRecord.msgId = _cursor.getLong(_cursorIndexOfMsgId);
        }  else  {
          _tmpUserSettingRecord = null;
        }
        _result = new UserRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _result.uid = null;
        } else {
          _result.uid = _cursor.getString(_cursorIndexOfUid);
        }
        if (_cursor.isNull(_cursorIndexOfSid)) {
          _result.sid = null;
        } else {
          _result.sid = _cursor.getString(_cursorIndexOfSid);
        }
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _result.account = null;
        } else {
          _result.account = _cursor.getString(_cursorIndexOfAccount);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _result.password = null;
        } else {
          _result.password = _cursor.getString(_cursorIndexOfPassword);
        }
        _result.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _result.lastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.currentPetId = _cursor.getLong(_cursorIndexOfCurrentPetId);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPetSortList)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPetSortList);
        }
        // The converter receives null for a NULL column; what it returns in that case, empty set
        // or null, decides whether callers see a null petSortList.
        _result.petSortList = __longLinkHashSetExtrasConverter.decodeLongSet(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfTest);
        _result.test = _tmp_7 != 0;
        _result.loginType = _cursor.getInt(_cursorIndexOfLoginType);
        _result.currentWalkId = _cursor.getLong(_cursorIndexOfCurrentWalkId);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasUseWalk);
        _result.hasUseWalk = _tmp_8 != 0;
        // The settings object is attached last, after the base columns, and may be null as decided
        // above.
        _result.userSettingRecord = _tmpUserSettingRecord;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned in finally, so an exception while
      // mapping does not leak either.
      _cursor.close();
      _statement.release();
    }
  }

  // Rows come back sorted by localId, so pets appear in key order, which for auto-assigned keys is
  // the order they were first inserted.
  @Override
  public List<PetRecord> queryPets(final long uid) {
    final String _sql = "SELECT * FROM pet WHERE uid = ? ORDER BY localId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSignKey = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSignKey");
      final int _cursorIndexOfIdname = CursorUtil.getColumnIndexOrThrow(_cursor, "idname");
      final int _cursorIndexOfIdaddress = CursorUtil.getColumnIndexOrThrow(_cursor, "idaddress");
      final int _cursorIndexOfIdphone = CursorUtil.getColumnIndexOrThrow(_cursor, "idphone");
      final int _cursorIndexOfIdpet = CursorUtil.getColumnIndexOrThrow(_cursor, "idpet");
      final int _cursorIndexOfIdsilence = CursorUtil.getColumnIndexOrThrow(_cursor, "idsilence");
      final int _cursorIndexOfHomeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "homeLat");
      final int _cursorIndexOfHomeLng = CursorUtil.getColumnIndexOrThrow(_cursor, "homeLng");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfWifiUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiUpdateTime");
      final int _cursorIndexOfBaseSettingSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "baseSettingSuccess");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBreed = CursorUtil.getColumnIndexOrThrow(_cursor, "breed");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMale = CursorUtil.getColumnIndexOrThrow(_cursor, "male");
      final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
      final int _cursorIndexOfGoalHour = CursorUtil.getColumnIndexOrThrow(_cursor, "goalHour");
      final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goalType");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfUpperTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "upperTemp");
      final int _cursorIndexOfLowerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "lowerTemp");
      final int _cursorIndexOfIsMixed = CursorUtil.getColumnIndexOrThrow(_cursor, "isMixed");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfHomeWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "homeWifiAddress");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final int _cursorIndexOfHomeWifis = CursorUtil.getColumnIndexOrThrow(_cursor, "homeWifis");
      final int _cursorIndexOfSafeZones = CursorUtil.getColumnIndexOrThrow(_cursor, "safeZones");
      final int _cursorIndexOfDisabledSafeZones = CursorUtil.getColumnIndexOrThrow(_cursor, "disabledSafeZones");
      final int _cursorIndexOfLastTrackerId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTrackerId");
      // The list is sized from getCount up front; an empty result yields an empty list, not null.
      final List<PetRecord> _result = new ArrayList<PetRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PetRecord _item;
        _item = new PetRecord();
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.image = null;
        } else {
          _item.image = _cursor.getString(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfImageSignKey)) {
          _item.imageSignKey = null;
        } else {
          _item.imageSignKey = _cursor.getString(_cursorIndexOfImageSignKey);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIdname);
        _item.idname = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdaddress);
        _item.idaddress = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIdphone);
        _item.idphone = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIdpet);
        _item.idpet = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIdsilence);
        _item.idsilence = _tmp_4 != 0;
        _item.homeLat = _cursor.getDouble(_cursorIndexOfHomeLat);
        _item.homeLng = _cursor.getDouble(_cursorIndexOfHomeLng);
        _item.accuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
        _item.wifiUpdateTime = _cursor.getLong(_cursorIndexOfWifiUpdateTime);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfBaseSettingSuccess);
        _item.baseSettingSuccess = _tmp_5 != 0;
        _item.localId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfBreed)) {
          _item.breed = null;
        } else {
          _item.breed = _cursor.getString(_cursorIndexOfBreed);
        }
        // birthday is read with getInt although it is bound with bindLong; a stored value outside
        // the int range would not survive this read.
        _item.birthday = _cursor.getInt(_cursorIndexOfBirthday);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfMale);
        _item.male = _tmp_6 != 0;
        _item.goal = _cursor.getInt(_cursorIndexOfGoal);
        _item.goalHour = _cursor.getInt(_cursorIndexOfGoalHour);
        _item.goalType = _cursor.getInt(_cursorIndexOfGoalType);
        _item.tenantId = _cursor.getInt(_cursorIndexOfTenantId);
        _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfEnable);
        _item.enable = _tmp_7 != 0;
        _item.upperTemp = _cursor.getInt(_cursorIndexOfUpperTemp);
        _item.lowerTemp = _cursor.getInt(_cursorIndexOfLowerTemp);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMixed);
        _item.isMixed = _tmp_8 != 0;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _item.ssid = null;
        } else {
          _item.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfHomeWifiAddress)) {
          _item.homeWifiAddress = null;
        } else {
          _item.homeWifiAddress = _cursor.getString(_cursorIndexOfHomeWifiAddress);
        }
        _item.colorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfHomeWifis)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfHomeWifis);
        }
        // The three collection columns are decoded with the same converters that encoded them, one
        // converter per column.
        _item.homeWifis = __wifiListConverter.decodeWifiList(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfSafeZones)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfSafeZones);
        }
        _item.safeZones = __longLinkHashSetExtrasConverter.decodeLongSet(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfDisabledSafeZones)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfDisabledSafeZones);
        }
        _item.disabledSafeZones = __longListExtrasConverter.decodeLongSet(_tmp_11);
        _item.lastTrackerId = _cursor.getLong(_cursorIndexOfLastTrackerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No ORDER BY, so SQL gives no guarantee about the order of the returned trackers.
  @Override
  public List<TrackerRecord> queryTrackers(final long uid) {
    final String _sql = "SELECT * FROM tracker WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfGpsLiveCheckTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsLiveCheckTimer");
      final int _cursorIndexOfLightLiveCheckTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "lightLiveCheckTimer");
      final int _cursorIndexOfSpeakerLiveCheckTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerLiveCheckTimer");
      final int _cursorIndexOfGpsRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsRequestTime");
      final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "dataUsage");
      final int _cursorIndexOfIsDebug = CursorUtil.getColumnIndexOrThrow(_cursor, "isDebug");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTrackerExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerExtras");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAudioUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUpdateTime");
      final int _cursorIndexOfAudioUpdateServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUpdateServiceTime");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfSimServiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "simServiceStatus");
      final int _cursorIndexOfIsSavingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isSavingMode");
      final int _cursorIndexOfIsLongBatteryLifeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLongBatteryLifeMode");
      final int _cursorIndexOfLatestVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "latestVersion");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLastIgnoreVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "lastIgnoreVersion");
      final int _cursorIndexOfBaseSettingSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "baseSettingSuccess");
      final List<TrackerRecord> _result = new ArrayList<TrackerRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackerRecord _item;
        _item = new TrackerRecord();
        _item.localId = _cursor.getLong(_cursorIndexOfLocalId);
        if (_cursor.isNull(_cursorIndexOfIdentity)) {
          _item.identity = null;
        } else {
          _item.identity = _cursor.getString(_cursorIndexOfIdentity);
        }
        _item.gpsLiveCheckTimer = _cursor.getLong(_cursorIndexOfGpsLiveCheckTimer);
        _item.lightLiveCheckTimer = _cursor.getLong(_cursorIndexOfLightLiveCheckTimer);
        _item.speakerLiveCheckTimer = _cursor.getLong(_cursorIndexOfSpeakerLiveCheckTimer);
        _item.gpsRequestTime = _cursor.getLong(_cursorIndexOfGpsRequestTime);
        _item.dataUsage = _cursor.getLong(_cursorIndexOfDataUsage);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDebug);
        // The isDebug column is mapped back to the debug field, mirroring the adapters.
        _item.debug = _tmp != 0;
        _item.tenantId = _cursor.getInt(_cursorIndexOfTenantId);
        _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        _item.tid = _cursor.getLong(_cursorIndexOfTid);
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTrackerExtras)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTrackerExtras);
        }
        _item.trackerExtras = __trackerExtrasConverter.decodeExtras(_tmp_1);
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.audioUpdateTime = _cursor.getLong(_cursorIndexOfAudioUpdateTime);
        _item.audioUpdateServiceTime = _cursor.getLong(_cursorIndexOfAudioUpdateServiceTime);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfSimServiceStatus)) {
          _item.simServiceStatus = null;
        } else {
          _item.simServiceStatus = _cursor.getString(_cursorIndexOfSimServiceStatus);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSavingMode);
        _item.savingMode = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsLongBatteryLifeMode);
        _item.longBatteryLifeMode = _tmp_3 != 0;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLatestVersion)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfLatestVersion);
        }
        // latestVersion is decoded from converter text; the two other version columns are plain
        // strings.
        _item.latestVersion = __trackerVersionConverter.decodeVersion(_tmp_4);
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getString(_cursorIndexOfVersion);
        }
        if (_cursor.isNull(_cursorIndexOfLastIgnoreVersion)) {
          _item.lastIgnoreVersion = null;
        } else {
          _item.lastIgnoreVersion = _cursor.getString(_cursorIndexOfLastIgnoreVersion);
        }
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfBaseSettingSuccess);
        _item.baseSettingSuccess = _tmp_5 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Only the first matching row is read. If several rows exist for the same uid and pid, which one
  // is returned is not fixed by this SQL.
  @Override
  public LastPetSettingRecord queryLastPetSetting(final long uid, final long pid) {
    final String _sql = "SELECT * FROM last_pet_setting WHERE uid = ? AND pid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIdname = CursorUtil.getColumnIndexOrThrow(_cursor, "idname");
      final int _cursorIndexOfIdaddress = CursorUtil.getColumnIndexOrThrow(_cursor, "idaddress");
      final int _cursorIndexOfIdphone = CursorUtil.getColumnIndexOrThrow(_cursor, "idphone");
      final int _cursorIndexOfIdpet = CursorUtil.getColumnIndexOrThrow(_cursor, "idpet");
      final int _cursorIndexOfIdsilence = CursorUtil.getColumnIndexOrThrow(_cursor, "idsilence");
      final int _cursorIndexOfHomeWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "homeWifiAddress");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfUpperTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "upperTemp");
      final int _cursorIndexOfLowerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "lowerTemp");
      final int _cursorIndexOfHomeWifis = CursorUtil.getColumnIndexOrThrow(_cursor, "homeWifis");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final LastPetSettingRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new LastPetSettingRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.pid = _cursor.getLong(_cursorIndexOfPid);
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIdname);
        _result.idname = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdaddress);
        _result.idaddress = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIdphone);
        _result.idphone = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIdpet);
        _result.idpet = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIdsilence);
        _result.idsilence = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfHomeWifiAddress)) {
          _result.homeWifiAddress = null;
        } else {
          _result.homeWifiAddress = _cursor.getString(_cursorIndexOfHomeWifiAddress);
        }
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _result.ssid = null;
        } else {
          _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        _result.upperTemp = _cursor.getInt(_cursorIndexOfUpperTemp);
        _result.lowerTemp = _cursor.getInt(_cursorIndexOfLowerTemp);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHomeWifis)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfHomeWifis);
        }
        _result.homeWifis = __wifiListConverter.decodeWifiList(_tmp_5);
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _result.model = null;
        } else {
          _result.model = _cursor.getString(_cursorIndexOfModel);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns 0 when no tracker matches, so a missing tracker cannot be told apart from one whose
  // stored usage is 0.
  @Override
  public long queryDataUsage(final long uid, final long tid) {
    final String _sql = "SELECT dataUsage FROM tracker WHERE uid = ? AND tid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // The query selects a single column, so index 0 is read directly without a name lookup.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // ORDER BY time DESC LIMIT 1 returns the newest reset record of the pet, or null when none
  // exists. With equal times, SQL leaves the choice between them open.
  @Override
  public ResetDataRecord findResetRecord(final long uid, final long pid) {
    final String _sql = "SELECT * FROM reset_data WHERE uid = ? AND pid = ? ORDER BY time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ResetDataRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new ResetDataRecord();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final long _tmpData;
        _tmpData = _cursor.getLong(_cursorIndexOfData);
        _result.setData(_tmpData);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Points come back oldest first. Their ids are filled in, which deleteOfflineLocations needs to
  // remove them later.
  @Override
  public List<OfflineLocationRecord> queryOfflineLocations(final long uid, final long tid) {
    final String _sql = "SELECT * FROM offline_location WHERE uid = ? AND tid = ? ORDER BY time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      final List<OfflineLocationRecord> _result = new ArrayList<OfflineLocationRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineLocationRecord _item;
        _item = new OfflineLocationRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final int _tmpSteps;
        _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
        _item.setSteps(_tmpSteps);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A null version binds NULL, and version = NULL is never true in SQL, so such a call finds no
  // row and returns null.
  @Override
  public TrackerVersionInfoRecord queryTrackerVersionInfo(final long tid, final String version) {
    final String _sql = "SELECT * FROM tracker_version_info WHERE tid = ? AND version = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tid);
    _argIndex = 2;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfVersionText = CursorUtil.getColumnIndexOrThrow(_cursor, "versionText");
      final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final TrackerVersionInfoRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new TrackerVersionInfoRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _result.setTid(_tmpTid);
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmpVersion);
        final String _tmpVersionText;
        if (_cursor.isNull(_cursorIndexOfVersionText)) {
          _tmpVersionText = null;
        } else {
          _tmpVersionText = _cursor.getString(_cursorIndexOfVersionText);
        }
        _result.setVersionText(_tmpVersionText);
        final long _tmpVersionId;
        _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.setVersionId(_tmpVersionId);
        final String _tmpModel;
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _tmpModel = null;
        } else {
          _tmpModel = _cursor.getString(_cursorIndexOfModel);
        }
        _result.setModel(_tmpModel);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pairs with insertTrackerVersionPopup. A non-null result means this model and version pair was
  // already recorded; a null model or version cannot match and yields null.
  @Override
  public TrackerVersionPopupRecord queryTrackerVersionPopup(final String model,
      final String version) {
    final String _sql = "SELECT * FROM tracker_version_popup WHERE model = ? AND version = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (model == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, model);
    }
    _argIndex = 2;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final TrackerVersionPopupRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new TrackerVersionPopupRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpModel;
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _tmpModel = null;
        } else {
          _tmpModel = _cursor.getString(_cursorIndexOfModel);
        }
        _result.setModel(_tmpModel);
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmpVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every success record of the user, across all trackers and pets, in unspecified order.
  @Override
  public List<TrackerVersionSuccessRecord> queryTrackerVersionSuccessRecords(final long uid) {
    final String _sql = "SELECT * FROM tracker_version_success WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfVersionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "versionInfo");
      final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<TrackerVersionSuccessRecord> _result = new ArrayList<TrackerVersionSuccessRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackerVersionSuccessRecord _item;
        _item = new TrackerVersionSuccessRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpVersionInfo;
        if (_cursor.isNull(_cursorIndexOfVersionInfo)) {
          _tmpVersionInfo = null;
        } else {
          _tmpVersionInfo = _cursor.getString(_cursorIndexOfVersionInfo);
        }
        _item.setVersionInfo(_tmpVersionInfo);
        final boolean _tmpSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSuccess);
        _tmpSuccess = _tmp != 0;
        _item.setSuccess(_tmpSuccess);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // One record per tid for the user, each carrying the last latest version text.
  @Override
  public List<TrackerVersionRecord> queryUserLastTrackerVersionRecords(final long uid) {
    final String _sql = "SELECT * FROM tracker_version WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLatestVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLatestVersion");
      final List<TrackerVersionRecord> _result = new ArrayList<TrackerVersionRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackerVersionRecord _item;
        _item = new TrackerVersionRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpLastLatestVersion;
        if (_cursor.isNull(_cursorIndexOfLastLatestVersion)) {
          _tmpLastLatestVersion = null;
        } else {
          _tmpLastLatestVersion = _cursor.getString(_cursorIndexOfLastLatestVersion);
        }
        _item.setLastLatestVersion(_tmpLastLatestVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The invitee pet columns are mapped like queryPets, plus the invitee-only fields; no ORDER BY
  // is given.
  @Override
  public List<InviteePetRecord> queryInviteePets(final long uid) {
    final String _sql = "SELECT * FROM invitee_pet WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfTrackerExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerExtras");
      final int _cursorIndexOfGpsRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsRequestTime");
      final int _cursorIndexOfGpsLiveCheckTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsLiveCheckTimer");
      final int _cursorIndexOfLightLiveCheckTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "lightLiveCheckTimer");
      final int _cursorIndexOfSpeakerLiveCheckTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerLiveCheckTimer");
      final int _cursorIndexOfViewOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "viewOnMap");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBreed = CursorUtil.getColumnIndexOrThrow(_cursor, "breed");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMale = CursorUtil.getColumnIndexOrThrow(_cursor, "male");
      final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
      final int _cursorIndexOfGoalHour = CursorUtil.getColumnIndexOrThrow(_cursor, "goalHour");
      final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goalType");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfUpperTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "upperTemp");
      final int _cursorIndexOfLowerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "lowerTemp");
      final int _cursorIndexOfIsMixed = CursorUtil.getColumnIndexOrThrow(_cursor, "isMixed");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfHomeWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "homeWifiAddress");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final int _cursorIndexOfHomeWifis = CursorUtil.getColumnIndexOrThrow(_cursor, "homeWifis");
      final int _cursorIndexOfSafeZones = CursorUtil.getColumnIndexOrThrow(_cursor, "safeZones");
      final int _cursorIndexOfDisabledSafeZones = CursorUtil.getColumnIndexOrThrow(_cursor, "disabledSafeZones");
      final int _cursorIndexOfLastTrackerId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTrackerId");
      final List<InviteePetRecord> _result = new ArrayList<InviteePetRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InviteePetRecord _item;
        _item = new InviteePetRecord();
        _item.oid = _cursor.getLong(_cursorIndexOfOid);
        if (_cursor.isNull(_cursorIndexOfImageId)) {
          _item.imageId = null;
        } else {
          _item.imageId = _cursor.getString(_cursorIndexOfImageId);
        }
        _item.tid = _cursor.getLong(_cursorIndexOfTid);
        if (_cursor.isNull(_cursorIndexOfIdentity)) {
          _item.identity = null;
        } else {
          _item.identity = _cursor.getString(_cursorIndexOfIdentity);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTrackerExtras)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTrackerExtras);
        }
        _item.trackerExtras = __trackerExtrasConverter.decodeExtras(_tmp);
        _item.gpsRequestTime = _cursor.getLong(_cursorIndexOfGpsRequestTime);
        _item.gpsLiveCheckTimer = _cursor.getLong(_cursorIndexOfGpsLiveCheckTimer);
        _item.lightLiveCheckTimer = _cursor.getLong(_cursorIndexOfLightLiveCheckTimer);
        _item.speakerLiveCheckTimer = _cursor.getLong(_cursorIndexOfSpeakerLiveCheckTimer);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfViewOnMap);
        _item.viewOnMap = _tmp_1 != 0;
        _item.localId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfBreed)) {
          _item.breed = null;
        } else {
          _item.breed = _cursor.getString(_cursorIndexOfBreed);
        }
        _item.birthday = _cursor.getInt(_cursorIndexOfBirthday);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMale);
        _item.male = _tmp_2 != 0;
        _item.goal = _cursor.getInt(_cursorIndexOfGoal);
        _item.goalHour = _cursor.getInt(_cursorIndexOfGoalHour);
        _item.goalType = _cursor.getInt(_cursorIndexOfGoalType);
        _item.tenantId = _cursor.getInt(_cursorIndexOfTenantId);
        _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEnable);
        _item.enable = _tmp_3 != 0;
        _item.upperTemp = _cursor.getInt(_cursorIndexOfUpperTemp);
        _item.lowerTemp = _cursor.getInt(_cursorIndexOfLowerTemp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMixed);
        _item.isMixed = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _item.ssid = null;
        } else {
          _item.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfHomeWifiAddress)) {
          _item.homeWifiAddress = null;
        } else {
          _item.homeWifiAddress = _cursor.getString(_cursorIndexOfHomeWifiAddress);
        }
        _item.colorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHomeWifis)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfHomeWifis);
        }
        _item.homeWifis = __wifiListConverter.decodeWifiList(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSafeZones)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSafeZones);
        }
        _item.safeZones = __longLinkHashSetExtrasConverter.decodeLongSet(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfDisabledSafeZones)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfDisabledSafeZones);
        }
        _item.disabledSafeZones = __longListExtrasConverter.decodeLongSet(_tmp_7);
        _item.lastTrackerId = _cursor.getLong(_cursorIndexOfLastTrackerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Selects by pid alone, so every invitee of that pet is returned whatever the uid column holds.
  @Override
  public List<InviteeRecord> queryInvitees(final long pid) {
    final String _sql = "SELECT * FROM invitee WHERE pid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
      final int _cursorIndexOfAcceptedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedTime");
      final List<InviteeRecord> _result = new ArrayList<InviteeRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InviteeRecord _item;
        _item = new InviteeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpOid;
        _tmpOid = _cursor.getLong(_cursorIndexOfOid);
        _item.setOid(_tmpOid);
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        _item.setImage(_tmpImage);
        final String _tmpCustomer;
        if (_cursor.isNull(_cursorIndexOfCustomer)) {
          _tmpCustomer = null;
        } else {
          _tmpCustomer = _cursor.getString(_cursorIndexOfCustomer);
        }
        _item.setCustomer(_tmpCustomer);
        final long _tmpPid;
        _tmpPid = _cursor.getLong(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.setNickname(_tmpNickname);
        final int _tmpAccess;
        _tmpAccess = _cursor.getInt(_cursorIndexOfAccess);
        _item.setAccess(_tmpAccess);
        final long _tmpAcceptedTime;
        _tmpAcceptedTime = _cursor.getLong(_cursorIndexOfAcceptedTime);
        _item.setAcceptedTime(_tmpAcceptedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Each row's voice map is decoded from text; a NULL column reaches the converter as null.
  @Override
  public List<SafetyZoneVoiceRecord> getSafetyZoneVoiceRecords(final long uid) {
    final String _sql = "SELECT * FROM safety_zone_voice WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfTrackerToVoiceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerToVoiceMap");
      final List<SafetyZoneVoiceRecord> _result = new ArrayList<SafetyZoneVoiceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SafetyZoneVoiceRecord _item;
        _item = new SafetyZoneVoiceRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpSid;
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final SafetyZoneVoiceMap _tmpTrackerToVoiceMap;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTrackerToVoiceMap)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTrackerToVoiceMap);
        }
        _tmpTrackerToVoiceMap = __safetyZoneVoiceMapConverter.decodeVoiceMap(_tmp);
        _item.setTrackerToVoiceMap(_tmpTrackerToVoiceMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // At most one row is read; null is returned when the user has no voice map for the zone.
  @Override
  public SafetyZoneVoiceRecord getSafetyZoneVoiceRecord(final long uid, final long sid) {
    final String _sql = "SELECT * FROM safety_zone_voice WHERE uid = ? AND sid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfTrackerToVoiceMap = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerToVoiceMap");
      final SafetyZoneVoiceRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new SafetyZoneVoiceRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpSid;
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final SafetyZoneVoiceMap _tmpTrackerToVoiceMap;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTrackerToVoiceMap)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTrackerToVoiceMap);
        }
        _tmpTrackerToVoiceMap = __safetyZoneVoiceMapConverter.decodeVoiceMap(_tmp);
        _result.setTrackerToVoiceMap(_tmpTrackerToVoiceMap);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the first range row of the tracker, or null when none is stored.
  @Override
  public TripTimeRangeRecord getTripTimeRange(final long uid, final long tid) {
    final String _sql = "SELECT * FROM trip_time_range WHERE uid = ? AND tid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final TripTimeRangeRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new TripTimeRangeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _result.setTid(_tmpTid);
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

  // Both bounds are inclusive and the points come back in ascending updateTime. With 1000 and
  // 2000, points at 1000 and 2000 are included.
  @Override
  public List<TripRecord> listTrackerTrips(final long userUid, final long tid,
      final long startTimeMillis, final long endTimeMillis) {
    final String _sql = "SELECT * FROM trip WHERE uid = ? AND tid = ? AND updateTime >= ? AND updateTime <= ? ORDER BY updateTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTimeMillis);
    _argIndex = 4;
    _statement.bindLong(_argIndex, endTimeMillis);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLBSType = CursorUtil.getColumnIndexOrThrow(_cursor, "LBSType");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsRemoteCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoteCache");
      final int _cursorIndexOfIsFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromLocal");
      final List<TripRecord> _result = new ArrayList<TripRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TripRecord _item;
        _item = new TripRecord();
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpAccuracy;
        _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final int _tmpLBSType;
        _tmpLBSType = _cursor.getInt(_cursorIndexOfLBSType);
        _item.setLBSType(_tmpLBSType);
        final int _tmpTenantId;
        _tmpTenantId = _cursor.getInt(_cursorIndexOfTenantId);
        _item.setTenantId(_tmpTenantId);
        final int _tmpProjectId;
        _tmpProjectId = _cursor.getInt(_cursorIndexOfProjectId);
        _item.setProjectId(_tmpProjectId);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final long _tmpRid;
        _tmpRid = _cursor.getLong(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsRemoteCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRemoteCache);
        _tmpIsRemoteCache = _tmp != 0;
        _item.setRemoteCache(_tmpIsRemoteCache);
        final boolean _tmpIsFromLocal;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromLocal);
        _tmpIsFromLocal = _tmp_1 != 0;
        _item.setFromLocal(_tmpIsFromLocal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TripRecord> listPetTrips(final long ownerUid, final long pid,
      final long startTimeMillis, final long endTimeMillis) {
    // Reads trip_history instead of trip and replaces isRemoteCache with a literal 0, so every
    // returned record has remoteCache false.
    final String _sql = "SELECT updateTime, latitude, longitude, accuracy, LBSType, tenantId, projectId, tid, rid, uid, 0 AS isRemoteCache, isFromLocal FROM trip_history WHERE uid = ? AND pid = ? AND updateTime >= ? AND updateTime <= ? ORDER BY updateTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTimeMillis);
    _argIndex = 4;
    _statement.bindLong(_argIndex, endTimeMillis);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The SELECT names its columns explicitly, so their positions are fixed and indexes 0 to 11
      // are used without name lookups. Reordering the SELECT list requires changing these numbers.
      final int _cursorIndexOfUpdateTime = 0;
      final int _cursorIndexOfLatitude = 1;
      final int _cursorIndexOfLongitude = 2;
      final int _cursorIndexOfAccuracy = 3;
      final int _cursorIndexOfLBSType = 4;
      final int _cursorIndexOfTenantId = 5;
      final int _cursorIndexOfProjectId = 6;
      final int _cursorIndexOfTid = 7;
      final int _cursorIndexOfRid = 8;
      final int _cursorIndexOfUid = 9;
      final int _cursorIndexOfIsRemoteCache = 10;
      final int _cursorIndexOfIsFromLocal = 11;
      final List<TripRecord> _result = new ArrayList<TripRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TripRecord _item;
        _item = new TripRecord();
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpAccuracy;
        _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final int _tmpLBSType;
        _tmpLBSType = _cursor.getInt(_cursorIndexOfLBSType);
        _item.setLBSType(_tmpLBSType);
        final int _tmpTenantId;
        _tmpTenantId = _cursor.getInt(_cursorIndexOfTenantId);
        _item.setTenantId(_tmpTenantId);
        final int _tmpProjectId;
        _tmpProjectId = _cursor.getInt(_cursorIndexOfProjectId);
        _item.setProjectId(_tmpProjectId);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final long _tmpRid;
        _tmpRid = _cursor.getLong(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsRemoteCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRemoteCache);
        _tmpIsRemoteCache = _tmp != 0;
        _item.setRemoteCache(_tmpIsRemoteCache);
        final boolean _tmpIsFromLocal;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromLocal);
        _tmpIsFromLocal = _tmp_1 != 0;
        _item.setFromLocal(_tmpIsFromLocal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the first activity range of the tracker, or null when none is stored.
  @Override
  public ActivityTimeRangeRecord queryActivityTimeRange(final long uid, final long tid) {
    final String _sql = "SELECT * FROM activity_time_range WHERE uid = ? AND tid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final ActivityTimeRangeRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new ActivityTimeRangeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _result.setTid(_tmpTid);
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
  public List<ActivityRecord> queryActivityRecordsByTid(final long uid, final long tid,
      final long start, final long end) {
    // BETWEEN is inclusive on both ends, so samples exactly at start and at end are included, in
    // ascending time.
    final String _sql = "SELECT * FROM activity WHERE uid = ? AND tid = ? AND time BETWEEN ? AND ? ORDER BY time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfRest = CursorUtil.getColumnIndexOrThrow(_cursor, "rest");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCalorie = CursorUtil.getColumnIndexOrThrow(_cursor, "calorie");
      final int _cursorIndexOfPace = CursorUtil.getColumnIndexOrThrow(_cursor, "pace");
      final int _cursorIndexOfIsRemoteCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoteCache");
      final int _cursorIndexOfIsFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromLocal");
      final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ActivityRecord _item;
        _item = new ActivityRecord();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final double _tmpActive;
        _tmpActive = _cursor.getDouble(_cursorIndexOfActive);
        _item.setActive(_tmpActive);
        final double _tmpRest;
        _tmpRest = _cursor.getDouble(_cursorIndexOfRest);
        _item.setRest(_tmpRest);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpCalorie;
        _tmpCalorie = _cursor.getDouble(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final int _tmpPace;
        _tmpPace = _cursor.getInt(_cursorIndexOfPace);
        _item.setPace(_tmpPace);
        final boolean _tmpIsRemoteCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRemoteCache);
        _tmpIsRemoteCache = _tmp != 0;
        _item.setRemoteCache(_tmpIsRemoteCache);
        final boolean _tmpIsFromLocal;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromLocal);
        _tmpIsFromLocal = _tmp_1 != 0;
        _item.setFromLocal(_tmpIsFromLocal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ActivityRecord> queryActivityRecordsByPid(final long uid, final long pid,
      final long start, final long end) {
    // Like listPetTrips, this reads a history table keyed by pid and forces isRemoteCache to 0
    // with a literal column.
    final String _sql = "SELECT time, uid, tid, active, rest, distance, calorie, pace, 0 AS isRemoteCache, isFromLocal FROM activity_history WHERE uid = ? AND pid = ? AND time BETWEEN ? AND ? ORDER BY time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The positions follow the explicit SELECT list, with time at 0 and isFromLocal at 9.
      final int _cursorIndexOfTime = 0;
      final int _cursorIndexOfUid = 1;
      final int _cursorIndexOfTid = 2;
      final int _cursorIndexOfActive = 3;
      final int _cursorIndexOfRest = 4;
      final int _cursorIndexOfDistance = 5;
      final int _cursorIndexOfCalorie = 6;
      final int _cursorIndexOfPace = 7;
      final int _cursorIndexOfIsRemoteCache = 8;
      final int _cursorIndexOfIsFromLocal = 9;
      final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ActivityRecord _item;
        _item = new ActivityRecord();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final double _tmpActive;
        _tmpActive = _cursor.getDouble(_cursorIndexOfActive);
        _item.setActive(_tmpActive);
        final double _tmpRest;
        _tmpRest = _cursor.getDouble(_cursorIndexOfRest);
        _item.setRest(_tmpRest);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpCalorie;
        _tmpCalorie = _cursor.getDouble(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final int _tmpPace;
        _tmpPace = _cursor.getInt(_cursorIndexOfPace);
        _item.setPace(_tmpPace);
        final boolean _tmpIsRemoteCache;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRemoteCache);
        _tmpIsRemoteCache = _tmp != 0;
        _item.setRemoteCache(_tmpIsRemoteCache);
        final boolean _tmpIsFromLocal;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromLocal);
        _tmpIsFromLocal = _tmp_1 != 0;
        _item.setFromLocal(_tmpIsFromLocal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The SQL is assembled per call because the IN list has one placeholder per tid. For tids {4, 9}
  // it becomes "... AND tid IN (?,?)", with version at index 1, uid at 2, 4 at 3 and 9 at 4. With
  // an empty set no tid placeholders are appended.
  @Override
  public void updateIgnoreVersions(final long uid, final Set<Long> tids, final String version) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE tracker SET lastIgnoreVersion = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE uid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND tid IN (");
    final int _inputSize = tids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly from the database instead of through a shared statement, since the
    // placeholder count changes with the set size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    // Binding starts at index 3, after version and uid, and advances once per element in the set's
    // iteration order. A null element binds NULL, which matches no tid.
    for (Long _item : tids) {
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

  // Stores the customer mapping in its own transaction; INSERT OR REPLACE overwrites an entry with
  // the same key.
  @Override
  public void insertPayCustomer(final PayCustomerRecord customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPayCustomerRecord.insert(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the user's customer mapping by uid.
  @Override
  public void deletePayCustomer(final long uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePayCustomer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePayCustomer.release(_stmt);
    }
  }

  // The UserDao body for replacing a customer runs in one transaction, so a delete followed by an
  // insert there cannot leave the user without a mapping after a failure.
  @Override
  public void updatePayCustomer(final long uid, final PayCustomerRecord customer) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.updatePayCustomer(uid, customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // INSERT OR REPLACE on billing_item; an item with the same key replaces the stored one in full.
  @Override
  public void insertBillingItem(final BillingItemRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBillingItemRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Each row is mapped by the shared cursor helper below, which resolves column positions per row.
  @Override
  public List<BillingItemRecord> queryBillingItems(final long uid) {
    final String _sql = "SELECT * FROM billing_item WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<BillingItemRecord> _result = new ArrayList<BillingItemRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_BillingItemRecord(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A null identity binds NULL and cannot match, so the method returns null for it.
  @Override
  public BillingItemRecord queryBillingItem(final long uid, final String identity) {
    final String _sql = "SELECT * FROM billing_item WHERE uid = ? AND identity = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (identity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identity);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final BillingItemRecord _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_BillingItemRecord(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Status changes run through the UserDao body inside one transaction, so the billing item cannot
  // be left half updated.
  @Override
  public void updatePaymentStatus(final long uid, final String identity, final long paymentId,
      final PaymentStatusRecord status) {
    __db.beginTransaction();
    try {
      UserDao_Impl.super.updatePaymentStatus(uid, identity, paymentId, status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All history entries are inserted in one transaction; entries with id 0 get fresh ids.
  @Override
  public void insertAuthHistories(final List<AuthHistoryRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuthHistoryRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Maps the current cursor row into a new BillingItemRecord. Columns are found with
  // getColumnIndex, which returns -1 when a column is absent; that field is then skipped and keeps
  // its default value rather than throwing. The plan and payment text goes through the matching
  // converters, with NULL passed on as null.
  private BillingItemRecord __entityCursorConverter_BillingItemRecord(Cursor cursor) {
    final BillingItemRecord _entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfIdentity = CursorUtil.getColumnIndex(cursor, "identity");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndex(cursor, "uid");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(cursor, "status");
    final int _cursorIndexOfCurrentPlan = CursorUtil.getColumnIndex(cursor, "currentPlan");
    final int _cursorIndexOfCurrentPayment = CursorUtil.getColumnIndex(cursor, "currentPayment");
    final int _cursorIndexOfNextPayment = CursorUtil.getColumnIndex(cursor, "nextPayment");
    final int _cursorIndexOfNextPlan = CursorUtil.getColumnIndex(cursor, "nextPlan");
    final int _cursorIndexOfRecurring = CursorUtil.getColumnIndex(cursor, "recurring");
    _entity = new BillingItemRecord();
    if (_cursorIndexOfId != -1) {
      _entity.id = cursor.getLong(_cursorIndexOfId);
    }
    if (_cursorIndexOfIdentity != -1) {
      _entity.identity = cursor.isNull(_cursorIndexOfIdentity) ? null : cursor.getString(_cursorIndexOfIdentity);
    }
    if (_cursorIndexOfUid != -1) {
      _entity.uid = cursor.getLong(_cursorIndexOfUid);
    }
    if (_cursorIndexOfStatus != -1) {
      _entity.status = cursor.isNull(_cursorIndexOfStatus) ? null : cursor.getString(_cursorIndexOfStatus);
    }
    if (_cursorIndexOfCurrentPlan != -1) {
      _entity.currentPlan = __subscriptionPlanToRecordConverter.fromDbString(cursor.isNull(_cursorIndexOfCurrentPlan) ? null : cursor.getString(_cursorIndexOfCurrentPlan));
    }
    if (_cursorIndexOfCurrentPayment != -1) {
      _entity.currentPayment = __paymentStatusToRecordConverter.fromDbString(cursor.isNull(_cursorIndexOfCurrentPayment) ? null : cursor.getString(_cursorIndexOfCurrentPayment));
    }
    if (_cursorIndexOfNextPayment != -1) {
      _entity.nextPayment = __paymentStatusToRecordConverter.fromDbString(cursor.isNull(_cursorIndexOfNextPayment) ? null : cursor.getString(_cursorIndexOfNextPayment));
    }
    if (_cursorIndexOfNextPlan != -1) {
      _entity.nextPlan = __subscriptionPlanToRecordConverter.fromDbString(cursor.isNull(_cursorIndexOfNextPlan) ? null : cursor.getString(_cursorIndexOfNextPlan));
    }
    if (_cursorIndexOfRecurring != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfRecurring);
      _entity.recurring = _tmp != 0;
    }
    return _entity;
  }

  // Room asks a DAO for converter instances that must be supplied from outside; this one creates
  // its converters in its own field initializers, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
