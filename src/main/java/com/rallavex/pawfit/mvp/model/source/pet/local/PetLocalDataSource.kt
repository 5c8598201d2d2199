/*
 * Keeps the on-device copy of a user's pets, invitee pets, safe zones and settings in step with
 * the in-memory UserRecord and PetRecord objects, writing through UserDao. Most methods first
 * change the in-memory record at call time and then persist it. They do so either right away on
 * the calling thread, returning Observable.empty(), or later inside fromCallable on the IO
 * scheduler, emitting true once subscribed. Unbind identities go to a separate SecurelyDataHolder
 * rather than the database. Operations this local source cannot serve are declared with a Nothing
 * return and delegate to notImplement, so they never return normally.
 */
package com.rallavex.pawfit.mvp.model.source.pet.local

import androidx.sqlite.db.SimpleSQLiteQuery
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.common.util.ReflectInfoParser
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.setFieldValue
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataSource
import io.reactivex.Observable

class PetLocalDataSource(appDatabase: AppDatabase) : PetDataSource {

    private val database = appDatabase

    private val userDao: UserDao = appDatabase.getUserDao()

    private val securelyDataHolder = SecurelyDataHolder.forPet()

    /**
     * Reads what unbindTracker stored under the same per-pid key; the default is null, so a pet
     * that was never unbound gives null.
     */
    override fun getUnbindIdentity(pet: PetRecord): String? {
        return securelyDataHolder.getStringOrDefault(unbindIdentityKey(pet), null)
    }

    override fun cacheDisabledSafeZones(
        user: UserRecord,
        disabledMap: Map<Long, Boolean>,
        sid: Long
    ) {
        // A pid absent from the map counts as false: with map {1: true, 2: false} and pets 1, 2
        // and 3, only pet 1 is passed on.
        val disabledPets = user.pets.filter {
            disabledMap[it.pid] ?: false
        }
        userDao.disablePets(user.id, disabledPets, sid)
    }

    override fun saveInviteePet(
        user: UserRecord,
        pet: InviteePetRecord
    ): Observable<Boolean> {
        // This in-memory step runs at call time, while the database write below waits for a
        // subscriber; if nobody subscribes, memory and storage differ.
        user.resetCurrentPidBeforeClose(pet)
        return Observable.fromCallable {
            userDao.saveInviteePet(user, pet)
            true
        }.subscribeOnIo()
    }

    override fun removePetSharing(
        user: UserRecord,
        pid: Long,
        notify: Boolean,
        toRemote: Boolean
    ): Observable<Boolean> {
        // Looked up before removePetById changes the user, so the pid and tid for the row delete
        // come from the record as it was before removal.
        val inviteePet = user.getInviteePetById(pid)
        user.removePetById(pid)
        return Observable.fromCallable {
            // The current pet id is written after removal, so whatever removePetById left in
            // user.currentPetId is what gets stored.
            userDao.updateCurrentPetId(user.id, user.currentPetId)
            if (inviteePet != null) {
                userDao.removeInviteePet(user.id, inviteePet.pid, inviteePet.tid)
            }
            true
        }.subscribeOnIo()
    }


    override fun hasLastPetSettingObservable(
        user: UserRecord,
        pid: Long
    ): Observable<Boolean> {
        return Observable.fromCallable {
            userDao.queryLastPetSetting(user.id, pid) != null
        }.subscribeOnIo()
    }

    override fun updatePetPhoto(
        user: UserRecord,
        pet: PetRecord,
        url: String
    ): Observable<JsonResponse<Void>> {
        // The row is written synchronously on the calling thread, and the empty Observable emits
        // no item, so subscribers only see completion.
        pet.image = url
        userDao.updatePetImage(user.id, pet.pid, url)
        return Observable.empty()
    }

    override fun updateHomeLocation(
        user: UserRecord,
        pet: PetRecord,
        location: DeviceLocation?,
        toRemote: Boolean
    ): Observable<Boolean> {
        // A null location stores 0.0, 0.0 as the home point and an accuracy of 0; the Float
        // accuracy is widened to Double to match the pet field.
        pet.homeLat = location?.latitude ?: 0.0
        pet.homeLng = location?.longitude ?: 0.0
        pet.accuracy = (location?.accuracy ?: 0f).toDouble()
        return Observable.fromCallable {
            userDao.updateHomeLocation(
                user.id, pet.pid,
                pet.homeLat, pet.homeLng, pet.accuracy
            )
            true
        }.subscribeOnIo()
    }

    override fun updatePetHomeWifi(
        user: UserRecord,
        pet: PetRecord,
        wifi: WifiData?
    ): Observable<JsonResponse<Void>> {
        // A null wifi sets both the address and the ssid to null in memory and in the row.
        pet.homeWifiAddress = wifi?.bssid
        pet.ssid = wifi?.ssid
        userDao.updateHomeWifi(user.id, pet.pid, pet.homeWifiAddress, pet.ssid)
        return Observable.empty()
    }

    override fun cacheEnabledSafeZones(
        user: UserRecord,
        enabledMap: Map<Long, Boolean>,
        sid: Long
    ) {
        val enablePets = user.pets.filter {
            enabledMap[it.pid] ?: false
        }
        // Uses the same filtering rule as cacheDisabledSafeZones, but hands the chosen pets to
        // enablePets.
        userDao.enablePets(user.id, enablePets, sid)
    }

    override fun savePet(
        user: UserRecord,
        pet: PetRecord
    ): Observable<Boolean> {
        // The stored record is fetched before anything changes, so it can decide between adding
        // the pet and replacing an existing one.
        val oldPet = user.getPetsById(pet.pid)
        pet.requestCache.clearCache()
        // Runs synchronously before the in-memory list is touched; the returned Observable is
        // empty, so callers get no item.
        userDao.savePet(user, pet)
        if (oldPet == null) {
            user.addPet(pet)
        } else {
            // Carry the badge state of the stored pet over to the new record
            pet.petBadgeHolder.setPetBadges(oldPet.petBadgeHolder.petBadges)
            pet.petBadgeHolder.stepRecord.copyFrom(oldPet.petBadgeHolder.stepRecord)
            // The current pet id is stored before refreshPet swaps in the new record, using the
            // value the user holds at this point.
            userDao.updateCurrentPetId(user.id, user.currentPetId)
            user.refreshPet(pet)
        }
        return Observable.empty()
    }

    override fun queryInviteePets(user: UserRecord): Observable<List<InviteePetRecord>> {
        return Observable.fromCallable {
            userDao.queryInviteePets(user.id)
        }.subscribeOnIo()
    }

    override fun setInviteePetEnabled(
        user: UserRecord,
        pet: InviteePetRecord,
        enable: Boolean
    ): Observable<Boolean> {
        // The flag changes at call time; the matching column is only written once the result is
        // subscribed.
        pet.viewOnMap = enable
        return Observable.fromCallable {
            userDao.updateInviteeViewOnMap(user.id, pet.pid, enable)
            true
        }.subscribeOnIo()
    }

    override fun saveInviteePets(
        user: UserRecord,
        inviteePets: List<InviteePetRecord>
    ): Observable<Boolean> {
        // The whole in-memory list is replaced and replaceInviteePets is handed the same list, so
        // both end up with exactly these entries.
        user.inviteePets = inviteePets
        return Observable.fromCallable {
            userDao.replaceInviteePets(user.id, inviteePets)
            true
        }.subscribeOnIo()
    }

    override fun deletePet(user: UserRecord, pid: Long): Observable<JsonResponse<Void>> {
        // Removal from memory comes first, so the stored current pet id reflects the user after
        // this pet is gone; all three writes happen synchronously.
        user.removePetById(pid)
        userDao.updateCurrentPetId(user.id, user.currentPetId)
        userDao.deletePet(user.id, pid, 0L, true)
        return Observable.empty()
    }

    override fun bindPetIdentity(
        user: UserRecord,
        pet: PetRecord,
        identity: String
    ): Nothing =
        notImplement()

    override fun storeDisabledSafeZones(
        user: UserRecord,
        disabledMap: Map<Long, Boolean>,
        sid: Long
    ) {
        // Same selection as cacheDisabledSafeZones, but the pets are passed to suspendPets instead
        // of disablePets.
        val enablePets = user.pets.filter {
            disabledMap[it.pid] ?: false
        }
        userDao.suspendPets(user.id, enablePets, sid)
    }

    override fun saveInviteesOfPet(
        pet: PetRecord,
        inviteeList: List<InviteeRecord>
    ): Observable<Boolean> {
        // The list is assigned to the pet immediately; saveInvitees receives the same list when
        // subscribed.
        pet.inviteeRecords = inviteeList
        return Observable.fromCallable {
            userDao.saveInvitees(pet, inviteeList)
            true
        }.subscribeOnIo()
    }

    override fun saveBaseSettingSuccess(
        user: UserRecord,
        pet: PetRecord,
        success: Boolean
    ): Observable<Boolean> {
        pet.baseSettingSuccess = success
        return Observable.fromCallable {
            userDao.updateBaseSettingSuccess(pet.pid, success)
            true
        }.subscribeOnIo()
    }

    override fun unbindTracker(user: UserRecord, pet: PetRecord): Observable<Boolean> {
        user.resetCurrentPidBeforeClose(pet)
        // tid and identity are read before removeTracker runs, so the stored identity and the row
        // update use the values from before the tracker was removed.
        val tid = pet.tid
        val identity = pet.identity
        val updatedTrackerErp = pet.removeTracker()
        // Stored synchronously in the secure holder, so getUnbindIdentity sees it even if the
        // returned Observable is never subscribed.
        saveUnbindIdentity(pet, identity)
        return Observable.fromCallable {
            userDao.unbindPet(user, pet, tid, updatedTrackerErp)
            true
        }.subscribeOnIo()
    }

    override fun registerPet(
        user: UserRecord,
        petRegister: PetRegister
    ): Nothing =
        notImplement()

    override fun savePets(user: UserRecord, pets: List<PetRecord>): Observable<Boolean> {
        // Replaces the in-memory pet list at call time; updateUserPets persists from the user when
        // subscribed.
        user.pets = pets
        return Observable.fromCallable {
            userDao.updateUserPets(user, false)
            true
        }.subscribeOnIo()
    }

    override fun removePetSharing(
        user: UserRecord,
        pet: PetRecord,
        invitee: InviteeRecord,
        notify: Boolean
    ): Observable<Boolean> {
        // The invitee leaves the pet's in-memory list at call time, and its row is matched by pet
        // pid and invitee oid.
        pet.removeInviteeRecord(invitee)
        return Observable.fromCallable {
            userDao.removeInvitee(pet.pid, invitee.oid)
            true
        }.subscribeOnIo()
    }

    override fun getInviteeOfPet(
        user: UserRecord,
        pet: PetRecord
    ): Observable<List<InviteeRecord>> {
        return Observable.fromCallable {
            userDao.queryInvitees(pet.pid)
        }.subscribeOnIo()
    }

    override fun addSafeZone(
        user: UserRecord,
        pet: PetRecord,
        sid: Long
    ): Observable<Boolean> {
        // Changes the pet's set in place, then writes the whole set, not just the new id.
        pet.safeZones.add(sid)
        userDao.updateSafeZones(user.id, pet.pid, pet.safeZones)
        return Observable.empty()
    }

    override fun updatePetProfile(
        user: UserRecord,
        pet: PetRecord,
        values: HashMap<String, Any?>,
        toRemote: Boolean
    ): Observable<Boolean> {
        // Any exception thrown in this block is routed by Observable.create to onError; otherwise
        // the stream always emits a single true, even when no column is written.
        return Observable.create<Boolean> {
            val whereArgs = arrayListOf<Any?>()

            val whereClause = StringBuilder()
            // The SET text and whereArgs are built in the same pass, so each placeholder lines up
            // with its value regardless of the HashMap's iteration order.
            values.forEach { entry ->
                val k = entry.key
                val v = entry.value
                try {
                    // Without a matching setter the public field named like the column (case
                    // ignored, as SQLite does) is set, so the row and the in-memory pet agree.
                    pet.setFieldValue(k, v)
                } catch (e: Exception) {
                    e.printStackTrace()
                    runCatching { pet.javaClass.fields.firstOrNull { it.name.equals(k, true) }?.set(pet, v) }
                }

                // Fields that are not stored locally stay out of the SQL statement
                if (ReflectInfoParser.isNotToLocal(pet, k)) {
                    return@forEach
                }
                // For values {name: "Rex", weight: 5} this builds "name = ?,weight = ?," with args
                // ["Rex", 5].
                whereClause.append("$k = ?,")
                whereArgs.add(v)
            }

            if (whereArgs.isNotEmpty()) {
                // Drops the trailing comma; this only runs when at least one column was added, so
                // the builder is never empty here.
                whereClause.deleteCharAt(whereClause.length - 1)
                val sql =
                    "UPDATE pet SET $whereClause WHERE uid = ? AND pid = ?"
                // uid and pid are appended after the column values to match the two placeholders
                // in the WHERE part: ["Rex", 5, uid, pid] for the example above.
                val args = whereArgs.toTypedArray() + user.id + pet.pid
                val simpleSQLiteQuery = SimpleSQLiteQuery(sql, args)
                userDao.rawUpdate(simpleSQLiteQuery)
                // Only a Boolean "enable" value moves the current pet; a missing or non-Boolean
                // value leaves the current pet id alone. This branch is skipped when no column was
                // written.
                if (values.containsKey("enable")) {
                    (values["enable"] as? Boolean)?.let { isEnable ->
                        if (isEnable) {
                            user.resetCurrentPidBeforeOpen(pet)
                        } else {
                            user.resetCurrentPidBeforeClose(pet)
                        }
                        userDao.updateCurrentPetId(user.id, user.currentPetId)
                    }
                }
            }
            it.onNext(true)
            it.onComplete()
        }.subscribeOnIo()
    }

    override fun updateSafeZone(
        user: UserRecord,
        pet: PetRecord,
        safezones: HashSet<Long>
    ): Observable<Boolean> {
        // A copy is taken, so later changes to the caller's set do not reach the pet;
        // LinkedHashSet keeps the caller's iteration order.
        pet.safeZones = LinkedHashSet(safezones)
        userDao.updateSafeZones(user.id, pet.pid, pet.safeZones)
        return Observable.empty()
    }

    override fun saveHomeWifis(
        user: UserRecord,
        pet: PetRecord,
        wifis: List<WifiInfo>
    ): Observable<Boolean> {
        // The single-wifi address, the ssid and the home point are reset in memory before
        // updatePet writes the full row, so the stored pet carries only the wifi list.
        pet.homeWifiAddress = ""
        pet.homeLat = 0.0
        pet.homeLng = 0.0
        pet.ssid = ""
        pet.homeWifis = wifis
        return Observable.fromCallable {
            userDao.updatePet(pet)
            true
        }.subscribeOnIo()
    }

    override fun getLastPetSetting(
        user: UserRecord,
        pid: Long
    ): Observable<LastPetSettingRecord> {
        return Observable.fromCallable {
            // When no row exists, a default is built with every id flag on, no home wifi and fixed
            // temperature bounds of 60 and -10.
            userDao.queryLastPetSetting(user.id, pid) ?: LastPetSettingRecord().apply {
                idphone = true
                idpet = true
                idname = true
                idaddress = true
                homeWifiAddress = PetRecord.EMPTY_WIFI
                homeWifis = arrayListOf()
                ssid = ""
                upperTemp = 60
                lowerTemp = -10
            }
        }.subscribeOnIo()
    }

    override fun removeSafeZone(
        user: UserRecord,
        pet: PetRecord,
        sid: Long
    ): Observable<Boolean> {
        pet.safeZones.remove(sid)
        userDao.updateSafeZones(user.id, pet.pid, pet.safeZones)
        return Observable.empty()
    }

    private fun saveUnbindIdentity(
        pet: PetRecord,
        identity: String
    ){
        securelyDataHolder.putString(unbindIdentityKey(pet), identity)
    }

    private fun unbindIdentityKey(
        pet: PetRecord,
    ): String {
        // One key per pid: pid 42 gives "42_last_unbind_identity", so a later unbind of the same
        // pet overwrites the earlier identity.
        return "${pet.pid}_last_unbind_identity"
    }

    /**
     * Each of these Nothing-typed overrides delegates to notImplement and never returns a value to
     * its caller.
     */
    override fun getShareToken(user: UserRecord, pet: PetRecord): Nothing = notImplement()

    override fun getLiveCheck(user: UserRecord, pet: BasePetRecord): Nothing = notImplement()

    override fun queryRemotePets(user: UserRecord): Nothing = notImplement()

    override fun getPet(user: UserRecord, pid: Long): Nothing = notImplement()

    override fun updateHomeWifisLocation(user: UserRecord, pet: PetRecord): Nothing = notImplement()

    override fun getHomeWifis(user: UserRecord, pet: PetRecord): Nothing = notImplement()

    override fun disablePetsSafeZone(user: UserRecord, sid: Long, isDelete: Boolean): Nothing = notImplement()

    override fun enablePetsSafeZone(user: UserRecord, sid: Long): Nothing = notImplement()

    override fun deleteLocalPet(user: UserRecord, pid: Long): Nothing = notImplement()

    override fun hasInviteePet(user: UserRecord, pet: InviteePetRecord): Nothing = notImplement()

    override fun getInviteePets(user: UserRecord): Nothing = notImplement()

    override fun refreshInviteePetList(user: UserRecord): Nothing = notImplement()

    /**
     * Writes the records on the IO scheduler once subscribed; user is not used in building the
     * write.
     */
    override fun saveAuthHistories(user: UserRecord, records: List<AuthHistoryRecord>): Observable<Boolean> {
        return Observable.fromCallable {
            userDao.insertAuthHistories(records)
            true
        }.subscribeOnIo()
    }

    override fun updatePetSyncState(user: UserRecord, pet: PetRecord, synced: Boolean): Observable<Boolean> {
        // The in-memory flag changes right away; the row is written when the result is subscribed.
        pet.baseSettingSuccess = synced
        // Writes the same column as saveBaseSettingSuccess, so whichever of the two runs last sets
        // the stored value.
        return Observable.fromCallable {
            userDao.updateBaseSettingSuccess(pet.pid, synced)
            true
        }.subscribeOnIo()
    }
}
