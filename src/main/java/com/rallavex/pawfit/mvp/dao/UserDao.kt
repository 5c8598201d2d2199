/*
 * Keeps a user's data in Room: the user row, own pets and trackers, shared pets and invitees, safe
 * zones, firmware-version marks, cached trips and activities, and payment rows. Abstract methods
 * are single-statement reads and writes, keyed mostly by owner uid plus a pet pid or a tracker
 * tid. Open methods combine them, most under @Transaction, so their steps commit or roll back
 * together. Several of them first write uid, pid or safe-zone sets into the records they are
 * given. The trip and activity caches pair data rows with one time-range row per uid and tid, and
 * their store, expire and refetch methods change both.
 */
package com.rallavex.pawfit.mvp.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.OfflineLocationRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionInfoRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionPopupRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionSuccessRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

/**
 * The DAO of the signed-in user's data: the user row, own and shared pets, trackers, safe zones,
 * and the cached trips and activities with the time ranges they cover. Methods with a body run
 * in one transaction.
 */
@Dao
@JvmSuppressWildcards
abstract class UserDao(private val database: RoomDatabase) {

    // ---- user ----

    @Query("SELECT * FROM user WHERE id = :id")
    abstract fun findUserById(id: Long): UserRecord?

    /**
     * The stored user as login left it: the row, its own pets with their trackers and the pets
     * shared with it.
     */
    @Transaction
    open fun findUserWithPets(id: Long): UserRecord? {
        // A missing user ends the lookup with null before any pet query runs.
        val user = findUserById(id) ?: return null
        // Trackers are keyed by pid. If two trackers of this user carry the same pid, the later
        // one in query order wins, and a pet with no tracker gets null.
        val trackers = queryTrackers(id).associateBy { it.pid }
        // Pets come in localId order, and each gets its tracker attached in memory only; nothing
        // is written.
        user.pets = queryPets(id).onEach { it.tracker = trackers[it.pid] }
        // Shared pets are loaded by the same user id, without trackers attached.
        user.inviteePets = queryInviteePets(id)
        return user
    }

    /**
     * REPLACE: a user row with the same key is overwritten as a whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUser(user: UserRecord)

    @Update
    abstract fun updateUser(user: UserRecord)

    /**
     * Removes only the user row; the pets, trackers and caches stored under that id stay.
     */
    @Query("DELETE FROM user WHERE id = :id")
    abstract fun deleteUser(id: Long)

    /**
     * Matches by account rather than id, so every stored row with that account gets the password.
     */
    @Query("UPDATE user SET password = :password WHERE account = :account")
    abstract fun updatePassword(account: String, password: String)

    @Query("UPDATE user SET msgId = :msgId WHERE id = :id")
    abstract fun updateMsgId(id: Long, msgId: Long)

    @Query("UPDATE user SET currentPetId = :currentPetId WHERE id = :id")
    abstract fun updateCurrentPetId(id: Long, currentPetId: Long)

    @Query("UPDATE user SET petSortList = :petSortList WHERE id = :id")
    abstract fun updatePetSortList(id: Long, petSortList: LinkedHashSet<Long>)

    /**
     * Signing in stores the user with its login time; signing out drops the stored session.
     */
    @Transaction
    open fun updateLoginState(user: UserRecord, isLogin: Boolean) {
        // The login init (GetUserViewModel) stores the signed-in user, session included, with
        // isLogin false; true also stamps the login time.
        if (isLogin) {
            // Milliseconds since the epoch, set on the passed object, so the caller's record
            // changes too.
            user.lastLoginTime = System.currentTimeMillis()
        }
        // Both branches end in a REPLACE insert of the whole record, so the stored row becomes
        // exactly this object.
        insertUser(user)
    }

    /**
     * Runs an UPDATE built by the caller (its SQL and its arguments).
     */
    open fun rawUpdate(query: SupportSQLiteQuery) {
        // Throws inside a suspending Room transaction, as the abstract queries do.
        database.assertNotSuspendingTransaction()
        // use closes the compiled statement even when binding or executing throws.
        database.compileStatement(query.sql).use { statement ->
            query.bindTo(statement)
            // The count of changed rows that executeUpdateDelete returns is dropped.
            statement.executeUpdateDelete()
        }
    }

    // ---- own pets and their trackers ----

    @Query("SELECT * FROM pet WHERE uid = :uid ORDER BY localId")
    abstract fun queryPets(uid: Long): List<PetRecord>

    /**
     * Returns the trackers of every pet of the user; findUserWithPets matches them to pets by pid.
     */
    @Query("SELECT * FROM tracker WHERE uid = :uid")
    abstract fun queryTrackers(uid: Long): List<TrackerRecord>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPet(pet: PetRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPets(pets: List<PetRecord>)

    @Update
    abstract fun updatePet(pet: PetRecord)

    @Query("DELETE FROM pet WHERE uid = :uid")
    abstract fun deletePets(uid: Long)

    /**
     * Removes one own pet row; deletePet pairs it with that pet's tracker rows.
     */
    @Query("DELETE FROM pet WHERE uid = :uid AND pid = :pid")
    abstract fun deletePetRow(uid: Long, pid: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveTracker(tracker: TrackerRecord)

    @Update
    abstract fun updateTrackerRecord(tracker: TrackerRecord?)

    /**
     * Removes every tracker row of the user; updateUserPets pairs it with deletePets.
     */
    @Query("DELETE FROM tracker WHERE uid = :uid")
    abstract fun deleteTrackers(uid: Long)

    /**
     * Removes the trackers attached to one pet, matched by pid.
     */
    @Query("DELETE FROM tracker WHERE uid = :uid AND pid = :pid")
    abstract fun deletePetTrackers(uid: Long, pid: Long)

    /**
     * Removes one tracker by its tid, whatever pet it is attached to.
     */
    @Query("DELETE FROM tracker WHERE uid = :uid AND tid = :tid")
    abstract fun deleteTracker(uid: Long, tid: Long)

    /**
     * Stores the pet of the user, with its tracker when it has one.
     */
    @Transaction
    open fun savePet(user: UserRecord, pet: PetRecord) {
        // Ownership is written into the passed objects before they are stored, so a pet or tracker
        // carrying another uid ends up under user.id.
        pet.uid = user.id
        insertPet(pet)
        pet.tracker?.let {
            it.uid = user.id
            // The tracker takes the pet's pid, which is the key findUserWithPets later matches on.
            it.pid = pet.pid
            saveTracker(it)
        }
    }

    /**
     * Replaces the stored own pets of the user with user.pets and their trackers. With keepOld,
     * stored pets missing from the list stay.
     */
    @Transaction
    open fun updateUserPets(user: UserRecord, keepOld: Boolean) {
        // Without keepOld, every own pet and tracker of the user is dropped first, so the stored
        // set equals user.pets. With keepOld, rows not in the list survive and rows in it are
        // overwritten by REPLACE.
        if (!keepOld) {
            deletePets(user.id)
            deleteTrackers(user.id)
        }
        // Each savePet joins this transaction, so a failure on one pet also undoes the deletes
        // above. Example: with stored pets 1, 2 and 3 and user.pets [2, 4], keepOld false leaves 2
        // and 4, and keepOld true leaves 1, 2, 3 and 4.
        user.pets.forEach { savePet(user, it) }
    }

    /**
     * Deletes the pet and its trackers. A nonzero tid also drops that tracker's cached trips and
     * activities; clearHistory also drops the pet's trip and activity history.
     */
    @Transaction
    open fun deletePet(uid: Long, pid: Long, tid: Long, clearHistory: Boolean) {
        deletePetRow(uid, pid)
        deletePetTrackers(uid, pid)
        // With a tid of 0 the caches are left, so deletePet(u, p, 0, false) removes only the pet
        // row and its tracker rows.
        if (tid != 0L) {
            deleteTrips(uid, tid)
            clearActivityCache(uid, tid)
        }
        // The history tables are keyed by pid, while the trip and activity caches above are keyed
        // by tid.
        if (clearHistory) {
            deleteTripHistory(uid, pid)
            deleteActivityHistory(uid, pid)
        }
    }

    /**
     * Writes the pet without its tracker, drops the tracker row and keeps the settings the pet
     * had, to be restored when a tracker is bound again.
     */
    @Transaction
    open fun unbindPet(user: UserRecord, pet: PetRecord, tid: Long, lastSetting: LastPetSettingRecord?) {
        // The pet is written as passed, through @Update, so only an existing row changes.
        updatePet(pet)
        // Only the tracker row of this uid and tid goes; the tracker's cached trips and activities
        // stay.
        deleteTracker(user.id, tid)
        // With a null lastSetting nothing is saved. Otherwise the setting is filed under this user
        // and pet and replaces an earlier row with the same key.
        lastSetting?.let {
            it.uid = user.id
            it.pid = pet.pid
            insertLastPetSetting(it)
        }
    }

    @Query("UPDATE pet SET image = :url WHERE uid = :uid AND pid = :pid")
    abstract fun updatePetImage(uid: Long, pid: Long, url: String)

    @Query("UPDATE pet SET homeLat = :lat, homeLng = :lng, accuracy = :accuracy WHERE uid = :uid AND pid = :pid")
    abstract fun updateHomeLocation(uid: Long, pid: Long, lat: Double, lng: Double, accuracy: Double)

    @Query("UPDATE pet SET homeWifiAddress = :address, ssid = :ssid WHERE uid = :uid AND pid = :pid")
    abstract fun updateHomeWifi(uid: Long, pid: Long, address: String?, ssid: String?)

    @Query("UPDATE pet SET wifiUpdateTime = :time WHERE uid = :uid AND pid = :pid")
    abstract fun updatePetWifiUpdateTime(uid: Long, pid: Long, time: Long)

    @Query("UPDATE pet SET baseSettingSuccess = :success WHERE pid = :pid")
    abstract fun updateBaseSettingSuccess(pid: Long, success: Boolean)

    /**
     * The whole set is written as one column value, replacing the stored one.
     */
    @Query("UPDATE pet SET safeZones = :safeZones WHERE uid = :uid AND pid = :pid")
    abstract fun updateSafeZones(uid: Long, pid: Long, safeZones: LinkedHashSet<Long>)

    @Query("UPDATE pet SET disabledSafeZones = :disabledSafeZones WHERE uid = :uid AND pid = :pid")
    abstract fun updateDisabledSafeZones(uid: Long, pid: Long, disabledSafeZones: HashSet<Long>)

    /**
     * The safe zone sid stops applying to the given pets (it is marked disabled on each).
     */
    @Transaction
    open fun disablePets(uid: Long, pets: List<PetRecord>, sid: Long) {
        // The in-memory set changes first and is then written whole, so the stored column ends
        // equal to the object's set. Adding a sid that is already there leaves the set unchanged
        // but still rewrites the row.
        pets.forEach {
            it.disabledSafeZones.add(sid)
            updateDisabledSafeZones(uid, it.pid, it.disabledSafeZones)
        }
    }

    /**
     * The safe zone sid applies again to the given pets.
     */
    @Transaction
    open fun enablePets(uid: Long, pets: List<PetRecord>, sid: Long) {
        // Removing a sid that is absent leaves the set as it was, yet the row is still rewritten.
        pets.forEach {
            it.disabledSafeZones.remove(sid)
            updateDisabledSafeZones(uid, it.pid, it.disabledSafeZones)
        }
    }

    /**
     * The safe zone sid is taken off the given pets, enabled or not.
     */
    @Transaction
    open fun suspendPets(uid: Long, pets: List<PetRecord>, sid: Long) {
        // Both sets lose sid and both columns are rewritten. Example: safeZones {1, 2} and
        // disabledSafeZones {2} with sid 2 become {1} and {}.
        pets.forEach {
            it.safeZones.remove(sid)
            it.disabledSafeZones.remove(sid)
            updateSafeZones(uid, it.pid, it.safeZones)
            updateDisabledSafeZones(uid, it.pid, it.disabledSafeZones)
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertLastPetSetting(setting: LastPetSettingRecord)

    /**
     * null when no setting was kept for this pet.
     */
    @Query("SELECT * FROM last_pet_setting WHERE uid = :uid AND pid = :pid")
    abstract fun queryLastPetSetting(uid: Long, pid: Long): LastPetSettingRecord?

    // ---- trackers ----

    @Query("UPDATE tracker SET trackerExtras = :extras WHERE uid = :uid AND tid = :tid")
    abstract fun updatePetExtrasByTid(uid: Long, tid: Long, extras: TrackerExtras?)

    @Query("UPDATE tracker SET latestVersion = :version WHERE uid = :uid AND tid = :tid")
    abstract fun updateVersionInfo(version: TrackerVersion, uid: Long, tid: Long)

    @Query("UPDATE tracker SET baseSettingSuccess = :success WHERE uid = :uid AND tid = :tid")
    abstract fun updateBaseSetting(uid: Long, tid: Long, success: Boolean)

    @Query("UPDATE tracker SET gpsRequestTime = :time WHERE uid = :uid AND tid = :tid")
    abstract fun updateGpsRequestTime(uid: Long, tid: Long, time: Long)

    @Query("UPDATE tracker SET dataUsage = :data WHERE uid = :uid AND tid = :tid")
    abstract fun updateDataUsage(uid: Long, tid: Long, data: Long)

    @Query("SELECT dataUsage FROM tracker WHERE uid = :uid AND tid = :tid")
    abstract fun queryDataUsage(uid: Long, tid: Long): Long

    @Query("UPDATE tracker SET version = :version WHERE uid = :uid AND tid = :tid")
    abstract fun saveVersion(uid: Long, tid: Long, version: String)

    /**
     * One statement stamps every listed tracker of the user; an empty set matches no row.
     */
    @Query("UPDATE tracker SET lastIgnoreVersion = :version WHERE uid = :uid AND tid IN (:tids)")
    abstract fun updateIgnoreVersions(uid: Long, tids: Set<Long>, version: String)

    /**
     * Takes tid before uid, unlike the other tracker updates; swapping the two arguments targets
     * another row or none.
     */
    @Query("UPDATE tracker SET state = :open WHERE tid = :tid AND uid = :uid")
    abstract fun updateTrackOpen(tid: Long, uid: Long, open: Boolean)

    /**
     * All three timers are set in one statement, so a caller changing one of them must pass the
     * current values of the other two.
     */
    @Query("UPDATE tracker SET gpsLiveCheckTimer = :gps, speakerLiveCheckTimer = :speaker, lightLiveCheckTimer = :light WHERE uid = :uid AND tid = :tid")
    abstract fun updateLiveCheckTimerByTid(uid: Long, tid: Long, gps: Long, speaker: Long, light: Long)

    @Query("UPDATE tracker SET isSavingMode = :savingMode WHERE uid = :uid AND tid = :tid")
    abstract fun updateSavingMode(uid: Long, tid: Long, savingMode: Boolean)

    @Query("UPDATE tracker SET isLongBatteryLifeMode = :enable WHERE uid = :uid AND tid = :tid")
    abstract fun updateLongBatteryLifeMode(uid: Long, tid: Long, enable: Boolean)

    /**
     * The newest record by time, or null when there is none.
     */
    @Query("SELECT * FROM reset_data WHERE uid = :uid AND pid = :pid ORDER BY time DESC LIMIT 1")
    abstract fun findResetRecord(uid: Long, pid: Long): ResetDataRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertResetRecord(record: ResetDataRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOfflineLocations(locations: List<OfflineLocationRecord>)

    /**
     * Matches each record by its primary key.
     */
    @Delete
    abstract fun deleteOfflineLocations(locations: List<OfflineLocationRecord>)

    /**
     * Oldest first.
     */
    @Query("SELECT * FROM offline_location WHERE uid = :uid AND tid = :tid ORDER BY time")
    abstract fun queryOfflineLocations(uid: Long, tid: Long): List<OfflineLocationRecord>

    // ---- firmware versions ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertVersionInfo(record: TrackerVersionInfoRecord)

    /**
     * null when no info is stored for this tid and version.
     */
    @Query("SELECT * FROM tracker_version_info WHERE tid = :tid AND version = :version")
    abstract fun queryTrackerVersionInfo(tid: Long, version: String): TrackerVersionInfoRecord?

    @Query("INSERT OR IGNORE INTO tracker_version_popup (model, version) VALUES (:model, :version)")
    abstract fun insertTrackerVersionPopup(model: String, version: String)

    /**
     * A row exists only once insertTrackerVersionPopup has stored the pair; on a key conflict that
     * insert keeps the existing row rather than replacing it.
     */
    @Query("SELECT * FROM tracker_version_popup WHERE model = :model AND version = :version")
    abstract fun queryTrackerVersionPopup(model: String, version: String): TrackerVersionPopupRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTrackerVersionSuccess(record: TrackerVersionSuccessRecord)

    @Query("SELECT * FROM tracker_version_success WHERE uid = :uid")
    abstract fun queryTrackerVersionSuccessRecords(uid: Long): List<TrackerVersionSuccessRecord>

    /**
     * Clears every success record of the user at once.
     */
    @Query("DELETE FROM tracker_version_success WHERE uid = :uid")
    abstract fun deleteTrackerVersionSuccessRecords(uid: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTrackerVersionRecords(records: List<TrackerVersionRecord>)

    @Query("SELECT * FROM tracker_version WHERE uid = :uid")
    abstract fun queryUserLastTrackerVersionRecords(uid: Long): List<TrackerVersionRecord>

    // ---- shared pets and invitees ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertInviteePets(pets: List<InviteePetRecord>)

    @Query("SELECT * FROM invitee_pet WHERE uid = :uid")
    abstract fun queryInviteePets(uid: Long): List<InviteePetRecord>

    /**
     * Removes every shared pet of the user; replaceInviteePets relies on it.
     */
    @Query("DELETE FROM invitee_pet WHERE uid = :uid")
    abstract fun deleteInviteePets(uid: Long)

    @Query("DELETE FROM invitee_pet WHERE uid = :uid AND pid = :pid")
    abstract fun deleteInviteePet(uid: Long, pid: Long)

    @Transaction
    open fun saveInviteePet(user: UserRecord, pet: InviteePetRecord) {
        // The pet is filed under the user. Its other fields are stored as given and replace a row
        // with the same key.
        pet.uid = user.id
        insertInviteePets(listOf(pet))
    }

    @Transaction
    open fun replaceInviteePets(uid: Long, pets: List<InviteePetRecord>) {
        // Delete-then-insert makes the stored shared pets exactly the list, so an empty list
        // leaves none. Each record gets uid before the insert.
        deleteInviteePets(uid)
        pets.forEach { it.uid = uid }
        insertInviteePets(pets)
    }

    /**
     * Drops the shared pet and what is cached for its tracker.
     */
    @Transaction
    open fun removeInviteePet(uid: Long, pid: Long, tid: Long) {
        // Only the shared-pet row goes; invitee rows and the owner's pet rows are not touched
        // here.
        deleteInviteePet(uid, pid)
        // With a tid of 0 the trip and activity caches stay.
        if (tid != 0L) {
            deleteTrips(uid, tid)
            clearActivityCache(uid, tid)
        }
    }

    /**
     * Shared pets are matched by pid here, whereas updatePetExtrasByTid matches own trackers by
     * tid.
     */
    @Query("UPDATE invitee_pet SET trackerExtras = :extras WHERE uid = :uid AND pid = :pid")
    abstract fun updatePetExtras(uid: Long, pid: Long, extras: TrackerExtras?)

    @Query("UPDATE invitee_pet SET gpsRequestTime = :time WHERE uid = :uid AND pid = :pid")
    abstract fun updateInviteeGpsRequestTime(uid: Long, pid: Long, time: Long)

    @Query("UPDATE invitee_pet SET gpsLiveCheckTimer = :gps, speakerLiveCheckTimer = :speaker, lightLiveCheckTimer = :light WHERE uid = :uid AND pid = :pid")
    abstract fun updateInviteeLiveCheckTimer(uid: Long, pid: Long, gps: Long, speaker: Long, light: Long)

    @Query("UPDATE invitee_pet SET viewOnMap = :viewOnMap WHERE uid = :uid AND pid = :pid")
    abstract fun updateInviteeViewOnMap(uid: Long, pid: Long, viewOnMap: Boolean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertInvitees(invitees: List<InviteeRecord>)

    @Query("SELECT * FROM invitee WHERE pid = :pid")
    abstract fun queryInvitees(pid: Long): List<InviteeRecord>

    @Query("DELETE FROM invitee WHERE pid = :pid AND oid = :oid")
    abstract fun removeInvitee(pid: Long, oid: Long)

    @Query("DELETE FROM invitee WHERE pid = :pid")
    abstract fun deleteInvitees(pid: Long)

    /**
     * Matched on oid alone, so the nickname changes on every row of that invitee, across pets.
     */
    @Query("UPDATE invitee SET nickname = :nickname WHERE oid = :oid")
    abstract fun updateInviteeNickname(oid: Long, nickname: String)

    /**
     * The invitees of the pet become exactly the given ones.
     */
    @Transaction
    open fun saveInvitees(pet: PetRecord, invitees: List<InviteeRecord>) {
        // The pet's stored invitees are removed first, and the records then take the pet's pid, so
        // an empty list leaves the pet with none.
        deleteInvitees(pet.pid)
        invitees.forEach { it.pid = pet.pid }
        insertInvitees(invitees)
    }

    // ---- safe zones ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSafeZones(records: List<SafeZoneRecord>)

    @Query("DELETE FROM safezone WHERE uid = :uid")
    abstract fun deleteSafeZones(uid: Long)

    /**
     * The stored safe zones of the user become exactly the given ones.
     */
    @Transaction
    open fun saveSafeZones(uid: Long, records: List<SafeZoneRecord>) {
        // Only rows under uid are removed. The records are inserted with whatever uid they already
        // carry, since this method does not set it.
        deleteSafeZones(uid)
        insertSafeZones(records)
    }

    /**
     * Writes the changed fields of the safe zone through the caller's UPDATE.
     */
    open fun updateSafeZone(
        query: SupportSQLiteQuery,
        user: UserRecord,
        safezone: SafeZoneRecord,
        values: HashMap<String, Any?>
    ) {
        // Delegates to rawUpdate, which runs the statement without a transaction of its own.
        rawUpdate(query)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertInviteeSafeZones(records: List<InviteeSafeZoneRecord>)

    @Query("DELETE FROM invitee_safezone WHERE oid = :oid")
    abstract fun deleteInviteeSafeZones(oid: Long)

    /**
     * The stored safe zones of the owner oid become exactly the given ones.
     */
    @Transaction
    open fun saveInviteeSafeZones(oid: Long, records: List<InviteeSafeZoneRecord>) {
        // Only rows under oid are removed first; the records keep the oid they carry.
        deleteInviteeSafeZones(oid)
        insertInviteeSafeZones(records)
    }

    /**
     * Matched by sid alone, whatever the owner.
     */
    @Query("UPDATE invitee_safezone SET location = :location, locationLang = :lang WHERE sid = :sid")
    abstract fun updateInviteeSafeZoneLocation(sid: Long, location: String, lang: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveSafetyZoneVoiceRecord(record: SafetyZoneVoiceRecord)

    @Query("SELECT * FROM safety_zone_voice WHERE uid = :uid")
    abstract fun getSafetyZoneVoiceRecords(uid: Long): List<SafetyZoneVoiceRecord>?

    @Query("SELECT * FROM safety_zone_voice WHERE uid = :uid AND sid = :sid")
    abstract fun getSafetyZoneVoiceRecord(uid: Long, sid: Long): SafetyZoneVoiceRecord?

    @Query("DELETE FROM safety_zone_voice WHERE uid = :uid AND sid = :sid")
    abstract fun deleteSafetyZoneVoiceRecord(uid: Long, sid: Long)

    /**
     * Removes the voice records of every safe zone of the user.
     */
    @Query("DELETE FROM safety_zone_voice WHERE uid = :uid")
    abstract fun deleteSafetyZoneVoiceRecords(uid: Long)

    // ---- cached trips ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTripRecords(trips: List<TripRecord>)

    /**
     * insertTrips deletes the old range before calling this, so each uid and tid keeps a single
     * range row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTripTimeRange(range: TripTimeRangeRecord)

    /**
     * null when nothing is cached for the tracker.
     */
    @Query("SELECT * FROM trip_time_range WHERE uid = :uid AND tid = :tid")
    abstract fun getTripTimeRange(uid: Long, tid: Long): TripTimeRangeRecord?

    @Query("DELETE FROM trip_time_range WHERE uid = :uid AND tid = :tid")
    abstract fun deleteTripTimeRange(uid: Long, tid: Long)

    /**
     * Both bounds are inclusive, and the results come oldest first.
     */
    @Query("SELECT * FROM trip WHERE uid = :userUid AND tid = :tid AND updateTime >= :startTimeMillis AND updateTime <= :endTimeMillis ORDER BY updateTime ASC")
    abstract fun listTrackerTrips(userUid: Long, tid: Long, startTimeMillis: Long, endTimeMillis: Long): List<TripRecord>

    /** A pet without a tracker has its trips in its history. */
    @Query("SELECT updateTime, latitude, longitude, accuracy, LBSType, tenantId, projectId, tid, rid, uid, 0 AS isRemoteCache, isFromLocal FROM trip_history WHERE uid = :ownerUid AND pid = :pid AND updateTime >= :startTimeMillis AND updateTime <= :endTimeMillis ORDER BY updateTime ASC")
    abstract fun listPetTrips(ownerUid: Long, pid: Long, startTimeMillis: Long, endTimeMillis: Long): List<TripRecord>

    /**
     * Removes the pet's stored trip history; deletePet calls it only when clearHistory is set.
     */
    @Query("DELETE FROM trip_history WHERE uid = :uid AND pid = :pid")
    abstract fun deleteTripHistory(uid: Long, pid: Long)

    /**
     * Inclusive at time, so a trip at exactly time is removed too.
     */
    @Query("DELETE FROM trip WHERE uid = :uid AND tid = :tid AND updateTime >= :time")
    abstract fun deleteTripsFrom(uid: Long, tid: Long, time: Long)

    /**
     * Only a range ending after time is cut; a range ending at or before time stays as it is.
     */
    @Query("UPDATE trip_time_range SET `end` = :time WHERE uid = :uid AND tid = :tid AND `end` > :time")
    abstract fun clipTripRangeEnd(uid: Long, tid: Long, time: Long)

    /**
     * Covers every tracker of the user rather than one tid; a trip at exactly time stays.
     */
    @Query("DELETE FROM trip WHERE uid = :uid AND updateTime < :time")
    abstract fun deleteTripsBefore(uid: Long, time: Long)

    /**
     * Strictly before: a range ending exactly at time is kept here.
     */
    @Query("DELETE FROM trip_time_range WHERE uid = :uid AND `end` < :time")
    abstract fun deleteTripRangesEndBefore(uid: Long, time: Long)

    @Query("UPDATE trip_time_range SET start = :time WHERE uid = :uid AND start < :time")
    abstract fun clipTripRangeStart(uid: Long, time: Long)

    /**
     * Stores the trips and makes timeRange the one range cached for its owner and tracker.
     */
    @Transaction
    open fun insertTrips(trips: List<TripRecord>, timeRange: TripTimeRangeRecord) {
        // Trips are added with REPLACE, so stored trips missing from the new list are not removed.
        insertTripRecords(trips)
        // Deleting first leaves exactly one range row for this uid and tid, whatever the table's
        // key.
        deleteTripTimeRange(timeRange.uid, timeRange.tid)
        insertTripTimeRange(timeRange)
    }

    @Transaction
    open fun deleteTrips(ownerUid: Long, tid: Long) {
        // Trips and range are removed together, so no range remains for a tracker whose trips are
        // gone.
        deleteTripRecords(ownerUid, tid)
        deleteTripTimeRange(ownerUid, tid)
    }

    @Query("DELETE FROM trip WHERE uid = :uid AND tid = :tid")
    abstract fun deleteTripRecords(uid: Long, tid: Long)

    /**
     * Drops the trips before endTimeMillis and cuts the cached ranges there.
     */
    @Transaction
    open fun deleteExpiredTrips(ownerUid: Long, endTimeMillis: Long) {
        // Example with endTimeMillis 300: a range [100, 200] is deleted, [150, 400] becomes [300,
        // 400], and the owner's trips before 300 go for every tracker.
        deleteTripRangesEndBefore(ownerUid, endTimeMillis)
        clipTripRangeStart(ownerUid, endTimeMillis)
        deleteTripsBefore(ownerUid, endTimeMillis)
    }

    /**
     * Trips from timeMillis on are fetched again: they are dropped and the cached range ends there.
     */
    @Transaction
    open fun updateTripTime(userUid: Long, tid: Long, timeMillis: Long) {
        // Without a cached range nothing is cut and no trip is deleted.
        val range = getTripTimeRange(userUid, tid) ?: return
        // A range whose end is 0 is left as it is, together with its trips.
        if (range.end == 0L) return
        // Example: with range [1000, 5000] and timeMillis 3000, trips at 3000 and later go and the
        // range becomes [1000, 3000]. With timeMillis 6000 the range stays unchanged.
        deleteTripsFrom(userUid, tid, timeMillis)
        clipTripRangeEnd(userUid, tid, timeMillis)
    }

    // ---- cached activities ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertActivities(records: List<ActivityRecord>)

    /**
     * insertActivityRecords deletes the old range first, so one row remains per uid and tid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertActivityTimeRange(range: ActivityTimeRangeRecord)

    @Query("SELECT * FROM activity_time_range WHERE uid = :uid AND tid = :tid")
    abstract fun queryActivityTimeRange(uid: Long, tid: Long): ActivityTimeRangeRecord?

    @Query("DELETE FROM activity_time_range WHERE uid = :uid AND tid = :tid")
    abstract fun deleteActivityTimeRange(uid: Long, tid: Long)

    /**
     * BETWEEN includes both bounds.
     */
    @Query("SELECT * FROM activity WHERE uid = :uid AND tid = :tid AND time BETWEEN :start AND :end ORDER BY time")
    abstract fun queryActivityRecordsByTid(uid: Long, tid: Long, start: Long, end: Long): List<ActivityRecord>

    /** A pet without a tracker has its activities in its history. */
    @Query("SELECT time, uid, tid, active, rest, distance, calorie, pace, 0 AS isRemoteCache, isFromLocal FROM activity_history WHERE uid = :uid AND pid = :pid AND time BETWEEN :start AND :end ORDER BY time")
    abstract fun queryActivityRecordsByPid(uid: Long, pid: Long, start: Long, end: Long): List<ActivityRecord>

    @Query("DELETE FROM activity_history WHERE uid = :uid AND pid = :pid")
    abstract fun deleteActivityHistory(uid: Long, pid: Long)

    @Query("DELETE FROM activity WHERE uid = :uid AND tid = :tid AND time >= :start AND time <= :end")
    abstract fun deleteActivitiesInRange(uid: Long, tid: Long, start: Long, end: Long)

    @Query("DELETE FROM activity WHERE uid = :uid AND tid = :tid AND time >= :time")
    abstract fun deleteActivitiesFrom(uid: Long, tid: Long, time: Long)

    @Query("UPDATE activity_time_range SET `end` = :time WHERE uid = :uid AND tid = :tid AND `end` > :time")
    abstract fun clipActivityRangeEnd(uid: Long, tid: Long, time: Long)

    /**
     * Inclusive: an activity at exactly time goes, and the delete covers every tracker of the
     * user.
     */
    @Query("DELETE FROM activity WHERE uid = :uid AND time <= :time")
    abstract fun deleteActivityRecordsBefore(uid: Long, time: Long)

    /**
     * A range ending exactly at time is deleted as well.
     */
    @Query("DELETE FROM activity_time_range WHERE uid = :uid AND `end` <= :time")
    abstract fun deleteActivityRangesEndedBy(uid: Long, time: Long)

    @Query("UPDATE activity_time_range SET start = :time WHERE uid = :uid AND start < :time")
    abstract fun clipActivityRangeStart(uid: Long, time: Long)

    /**
     * The activities of [start, end] become the given records, and range becomes the one range
     * cached for the owner and tracker.
     */
    @Transaction
    open fun insertActivityRecords(
        uid: Long,
        tid: Long,
        start: Long,
        end: Long,
        records: List<ActivityRecord>,
        range: ActivityTimeRangeRecord
    ) {
        // Clearing [start, end] first makes activities no longer in records disappear, while
        // records outside the interval are still stored. Example: stored activities at 10, 20 and
        // 30, with start 15, end 25 and records [22], leave 10, 22 and 30.
        deleteActivitiesInRange(uid, tid, start, end)
        insertActivities(records)
        // Delete-then-insert keeps a single range row per uid and tid.
        deleteActivityTimeRange(uid, tid)
        insertActivityTimeRange(range)
    }

    /**
     * Drops the activities up to beforeTime and cuts the cached ranges there.
     */
    @Transaction
    open fun clearExpireActivityCache(uid: Long, beforeTime: Long) {
        // Example with beforeTime 300: activities up to and including 300 go, a range [100, 300]
        // is deleted, and [100, 400] becomes [300, 400].
        deleteActivityRecordsBefore(uid, beforeTime)
        deleteActivityRangesEndedBy(uid, beforeTime)
        clipActivityRangeStart(uid, beforeTime)
    }

    /**
     * Activities from time on are fetched again: they are dropped and the cached range ends there.
     */
    @Transaction
    open fun updateActivitySyncTime(uid: Long, tid: Long, time: Long) {
        // Without a range nothing is deleted.
        val range = queryActivityTimeRange(uid, tid) ?: return
        // A range ending at 0 is left, together with its activities.
        if (range.end == 0L) return
        // Example: with range [1000, 5000] and time 3000, activities from 3000 on are dropped and
        // the range ends at 3000.
        deleteActivitiesFrom(uid, tid, time)
        clipActivityRangeEnd(uid, tid, time)
    }

    @Transaction
    open fun clearActivityCache(uid: Long, tid: Long) {
        // The rows and the range go together, for this tracker only.
        deleteActivityRecords(uid, tid)
        deleteActivityTimeRange(uid, tid)
    }

    @Query("DELETE FROM activity WHERE uid = :uid AND tid = :tid")
    abstract fun deleteActivityRecords(uid: Long, tid: Long)

    // ---- payment ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPayCustomer(customer: PayCustomerRecord)

    @Query("DELETE FROM pay_customer WHERE uid = :uid")
    abstract fun deletePayCustomer(uid: Long)

    /**
     * Stores the user's customer row under [uid] and the billing items that came with it; a null
     * customer removes the row.
     */
    @Transaction
    open fun updatePayCustomer(uid: Long, customer: PayCustomerRecord?) {
        // A null customer deletes only the customer row; billing items stored for the user stay.
        if (customer == null) {
            deletePayCustomer(uid)
        } else {
            // The customer is written under uid. Each billing item is stored as it came, with
            // REPLACE, and stored items absent from the list are not removed.
            customer.uid = uid
            insertPayCustomer(customer)
            customer.billingItems.forEach { insertBillingItem(it) }
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertBillingItem(record: BillingItemRecord)

    @Query("SELECT * FROM billing_item WHERE uid = :uid")
    abstract fun queryBillingItems(uid: Long): List<BillingItemRecord>

    @Query("SELECT * FROM billing_item WHERE uid = :uid AND identity = :identity")
    abstract fun queryBillingItem(uid: Long, identity: String): BillingItemRecord?

    /**
     * Replaces the payment [paymentId] (the current or the next one) of the device's billing item
     * with [status]. A device with no billing item, or whose item holds no such payment, is left.
     */
    @Transaction
    open fun updatePaymentStatus(uid: Long, identity: String, paymentId: Long, status: PaymentStatusRecord) {
        // When there is no billing item for this uid and identity, nothing changes.
        val item = queryBillingItem(uid, identity) ?: return
        // The first matching branch wins, so if both payments share the id only currentPayment is
        // replaced, and a null payment never matches. Example: with current id 7 and next id 8,
        // paymentId 8 replaces nextPayment.
        when (paymentId) {
            item.currentPayment?.id -> item.currentPayment = status
            item.nextPayment?.id -> item.nextPayment = status
            else -> return
        }
        // The item is written back whole with REPLACE, carrying the swapped payment.
        insertBillingItem(item)
    }

    // ---- auth history ----

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAuthHistories(records: List<AuthHistoryRecord>)
}
