/*
 * Implements PetDataSource over the network by calling PetApi and turning the responses into Room
 * records. Most methods pass the user's uid and sid after two fixed "1" arguments. They then chain
 * subscribeOnIo, retryTimes and convertResponses, and map the data through converters built with
 * the user's id. Safe-zone changes go through updatePet's "safezones" field as a comma-joined id
 * list built from a copy of the pet's current set. The batch enable and disable methods run one
 * such update per matching pet and collect a pid-to-success map. Methods for local storage declare
 * Nothing and delegate to notImplement.
 */
package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.ext.withCount
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.common.util.ReflectInfoParser
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.convert.InviteePetDataToRecordConverter
import com.rallavex.pawfit.mvp.model.convert.PetDataToRecordConverter
import com.rallavex.pawfit.mvp.model.convert.UserSettingToInviteeConverter
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveCheckData
import com.rallavex.pawfit.mvp.model.jsonbean.PetIdResp
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.ShareToken
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataSource
import io.reactivex.Observable

/**
 * 远程数据获取类
 */
class PetRemoteDataSource(internal val petApi: PetApi) : PetDataSource {

    /**
     * The converter output is wrapped in a new JsonResponse that keeps the server's code and msg,
     * so callers still see the status next to the converted PetRecord list.
     */
    override fun queryRemotePets(user: UserRecord): Observable<JsonResponse<List<PetRecord>>> {
        return petApi.getPets(
            "1",
            "1",
            user.uid,
            user.sid
        ).subscribeOnIo().retryTimes()
            .convertResponses().map {
                JsonResponse(it.code, it.msg, PetDataToRecordConverter(user.id).toRecords(it.data))
            }
    }

    /**
     * Fetches one pet by pid and converts its data with the same converter as queryRemotePets, so
     * both paths produce records tied to user.id.
     */
    override fun getPet(user: UserRecord, pid: Long): Observable<PetRecord> {
        return petApi.getPet("1", "1", user.uid, user.sid, pid)
            .subscribeOnIo().retryTimes()
            .convertResponses().map {
                PetDataToRecordConverter(user.id).toRecord(it.data)
            }
    }

    /**
     * Uses the same getPet call but keeps only homeWifis, and has no retryTimes step. A response
     * whose data is null yields an empty mutable list rather than an error.
     */
    override fun getHomeWifis(user: UserRecord, pet: PetRecord):Observable<List<WifiInfo>>{
        return petApi.getPet("1", "1", user.uid, user.sid, pet.pid)
            .subscribeOnIo()
            .convertResponses()
            .map {
                it.data?.let { data -> PetDataToRecordConverter(user.id).toRecord(data).homeWifis } ?: mutableListOf()
            }
    }

    override fun getInviteePets(user: UserRecord): Observable<List<InviteePetRecord>> {
        return petApi.getInviteePets("1", "1", user.uid, user.sid)
            .subscribeOnIo().retryTimes()
            .convertResponses()
            .map {
                InviteePetDataToRecordConverter(user.id).toRecords(it.data)
            }
    }

    /**
     * Each invitee record is built with both the owner's id and the pet's pid, so the resulting
     * InviteeRecords are tied to this one pet.
     */
    override fun getInviteeOfPet(
        user: UserRecord,
        pet: PetRecord
    ): Observable<List<InviteeRecord>> {
        return petApi.getInvitee("1", "1", user.uid, user.sid, pet.pid)
            .subscribeOnIo().retryTimes()
            .convertResponses()
            .map {
                UserSettingToInviteeConverter(user.id, pet.pid).toInvitees(it.data)
            }
    }

    override fun deletePet(user: UserRecord, pid: Long): Observable<JsonResponse<Void>> {
        return petApi.deletePet("1", "1", user.uid, user.sid, pid)
            .subscribeOnIo().retryTimes()
            .convertResponses()
    }

    /**
     * Removes one invitee from the owner's pet by passing invitee.oid. The notify flag is
     * forwarded unchanged, and mapToSuccess reduces the response to a Boolean.
     */
    override fun removePetSharing(
        user: UserRecord,
        pet: PetRecord,
        invitee: InviteeRecord,
        notify: Boolean
    ) : Observable<Boolean>{
        return petApi.removePetSharing("1", "1", user.uid,user.sid,pet.pid,invitee.oid,notify)
            .subscribeOnIo().retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun savePets(user: UserRecord, pets: List<PetRecord>): Nothing = notImplement()

    /**
     * This overload passes user.id where the other one passes invitee.oid, so the current user's
     * own share of pet pid is the one removed.
     */
    override fun removePetSharing(user: UserRecord, pid: Long, notify: Boolean, toRemote: Boolean): Observable<Boolean> {
        return petApi.removePetSharing("1", "1", user.uid,user.sid,pid,user.id,notify)
            .subscribeOnIo().retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun bindPetIdentity(
        user: UserRecord,
        pet: PetRecord,
        identity: String
    ): Observable<Boolean> {
        // The signature covers sid, uid, pid, identity and Const.getKeyChars() joined with no
        // separators, in this order. Reordering or adding a separator changes the digest.
        val sign = DigestUtils.digest("${user.sid}${user.uid}${pet.pid}${identity}${Const.getKeyChars()}")
        return petApi.bindTracker("1", "1", user.uid,user.sid,pet.pid,identity, sign).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun unbindTracker(user: UserRecord, pet: PetRecord): Observable<Boolean> {
        // Same no-separator concatenation as bindPetIdentity without the identity part: sid, uid,
        // pid, then Const.getKeyChars().
        val sign = DigestUtils.digest("${user.sid}${user.uid}${pet.pid}${Const.getKeyChars()}")
        return petApi.unbindTracker("1", "1", user.uid,user.sid,pet.pid,sign)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun getLiveCheck(
        user: UserRecord,
        pet: BasePetRecord
    ): Observable<LiveCheckData> {
        // Owned pets and invitee pets come from different endpoints with different shapes. A
        // PetRecord reads the three timers from the nested tracker, and any other BasePetRecord
        // reads them directly from the invitee pet data. A missing tracker or missing data gives a
        // LiveCheckData whose three values are all null.
        return if (pet is PetRecord) {
            petApi.getPet("1", "1", user.uid, user.sid, pet.pid).subscribeOnIo()
                .retryTimes().convertResponses().map {
                    val tracker = it.data?.tracker
                    LiveCheckData(
                        tracker?.gpsLiveCheckTimer,
                        tracker?.lightLiveCheckTimer,
                        tracker?.speakerLiveCheckTimer
                    )
                }
        } else {
            petApi.getInviteePet("1", "1", user.uid, user.sid, pet.pid).subscribeOnIo()
                .retryTimes().convertResponses().map {
                    val data = it.data
                    LiveCheckData(
                        data?.gpsLiveCheckTimer,
                        data?.lightLiveCheckTimer,
                        data?.speakerLiveCheckTimer
                    )
                }
        }
    }

    override fun updatePetProfile(
        user: UserRecord,
        pet: PetRecord,
        values: HashMap<String, Any?>,
        toRemote: Boolean
    ): Observable<Boolean> {
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.pid,
            values.mapKeys {
                // Local field names are mapped to remote ones, and names with no remote
                // counterpart become "" and are then dropped by the filter. For example, {"a": 1,
                // "b": 2} where only "a" resolves gives a one-entry map under a's remote name. If
                // two local keys resolve to the same remote name, mapKeys keeps the later entry's
                // value.
                ReflectInfoParser.getRemoteFieldName(pet, it.key) ?: ""
            }.filter { it.key.isNotEmpty() }
        ).subscribeOnIo().retryTimes()
            .convertResponses().map { it.isSuccess }
    }

    override fun setInviteePetEnabled(
        user: UserRecord,
        pet: InviteePetRecord,
        enable: Boolean
    ): Nothing = notImplement()

    override fun disablePetsSafeZone(
        user: UserRecord,
        sid: Long,
        isDelete: Boolean
    ): Observable<Map<Long, Boolean>> {
        // Only pets whose safeZones contain sid are updated, so a sid that no pet uses gives an
        // empty map without any request. flatMap lets results arrive in any order, and toMap keys
        // them by pid. Success is read from each raw response, because the helper skips
        // convertResponses.
        return Observable.fromIterable(user.pets.filter {
            it.safeZones.contains(sid)
        })
            .withCount(4) {
                flatMap { pet ->
                    removeSafeZoneWithOutHandle(user, pet, sid)
                        .observeOnMainThread()
                        .map { result ->
                            pet.pid to result.isSuccess
                        }
                }
            }.toList().toObservable()
            .map { it.toMap() }
    }

    override fun enablePetsSafeZone(user: UserRecord, sid: Long): Observable<Map<Long, Boolean>> {
        // Pets are selected by disabledSafeZones, but the helper adds sid to the pet's safeZones.
        // With pets 10 and 11 both disabled for sid 5, the result is a map of the form {10:
        // isSuccess, 11: isSuccess}.
        return Observable.fromIterable(user.pets.filter {
            it.disabledSafeZones.contains(sid)
        })
            .withCount(4) {
                flatMap { pet ->
                    addSafeZoneWithOutHandle(user, pet, sid)
                        .observeOnMainThread()
                        .map { result ->
                            pet.pid to result.isSuccess
                        }
                }
            }.toList().toObservable()
            .map { it.toMap() }
    }

    /**
     * mapToData unwraps the converted response so subscribers receive the ShareToken itself.
     */
    override fun getShareToken(user: UserRecord, pet: PetRecord): Observable<ShareToken> {
        return petApi.sharePet(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.pid
        ).subscribeOnIo().retryTimes()
            .convertResponses().mapToData()
    }

    /**
     * Returns the raw response without convertResponses. The batch callers can then read isSuccess for
     * each pet, and the caller decides how a failed response is handled.
     */
    private fun removeSafeZoneWithOutHandle(
        user: UserRecord,
        pet: PetRecord, sid: Long
    ): Observable<JsonResponse<Void>> {
        // The set is copied so that pet.safeZones is left unchanged whether or not the request
        // succeeds. For example, {3, 7} minus 3 sends "7", and removing the last id sends an empty
        // string instead of a joined empty set.
        val destination = pet.safeZones.toMutableSet()
        destination.remove(sid)
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid, pet.pid,
            hashMapOf("safezones" to if (destination.isEmpty()) "" else destination.joinToString(","))
        ).subscribeOnIo()
            .retryTimes()
    }

    private fun addSafeZoneWithOutHandle(
        user: UserRecord, pet: PetRecord, sid: Long
    ): Observable<JsonResponse<Void>> {
        // Adding a sid that is already present leaves the set unchanged, so duplicates are never
        // sent. For example, {3} plus 7 sends "3,7".
        val destination = pet.safeZones.toMutableSet()
        destination.add(sid)
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid, pet.pid,
            hashMapOf("safezones" to destination.joinToString(","))
        ).subscribeOnIo()
            .retryTimes()
    }

    override fun updateSafeZone(
        user: UserRecord,
        pet: PetRecord,
        safezones: HashSet<Long>
    ): Observable<Boolean> {
        // Replaces the pet's whole safe-zone list with the given set instead of adding or removing
        // one id. An empty set joins to an empty string.
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.pid,
            hashMapOf("safezones" to safezones.joinToString(","))
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map { it.isSuccess }
    }

    override fun addSafeZone(user: UserRecord, pet: PetRecord, sid: Long): Observable<Boolean> {
        // convertResponses is applied here, unlike in the batch callers, so this single add
        // handles responses the same way as the other single-pet updates.
        return addSafeZoneWithOutHandle(user, pet, sid).convertResponses().map {
            it.isSuccess
        }
    }

    override fun removeSafeZone(
        user: UserRecord,
        pet: PetRecord,
        sid: Long
    ): Observable<Boolean> {
        // retryTimes appears both inside the helper and again after convertResponses, so it wraps
        // the converted chain a second time. addSafeZone has no such second step.
        return removeSafeZoneWithOutHandle(user, pet, sid).convertResponses().retryTimes()
            .map { it.isSuccess }
    }

    override fun updateHomeLocation(
        user: UserRecord,
        pet: PetRecord,
        location: DeviceLocation?,
        toRemote: Boolean
    ): Observable<Boolean> {
        // A null location sends 0.0 for both coordinates and a null accuracy.
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.pid,
            hashMapOf(
                "homelat" to (location?.latitude ?: 0.0),
                "homelng" to (location?.longitude ?: 0.0),
                "accuracy" to location?.accuracy
            )
        ).subscribeOnIo().retryTimes().convertResponses().map {
            it.isSuccess
        }
    }

    override fun saveHomeWifis(
        user: UserRecord,
        pet: PetRecord,
        wifis: List<WifiInfo>
    ): Nothing = notImplement()

    override fun updatePetHomeWifi(
        user: UserRecord,
        pet: PetRecord,
        wifi: WifiData?
    ): Observable<JsonResponse<Void>> {
        // A null wifi sends an empty homewifi and a null ssid.
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.pid,
            mapOf("homewifi" to (wifi?.bssid ?: ""), "ssid" to wifi?.ssid)
        ).subscribeOnIo().retryTimes().convertResponses()
    }

    override fun updateHomeWifisLocation(
        user: UserRecord,
        pet: PetRecord
    ): Observable<List<Pair<WifiInfo, DeviceLocation>>> {
        // Pairing and filtering run on the IO scheduler. Only wifis that have a location are kept,
        // which is why the !! below always holds.
        return Observable.fromCallable {
            pet.homeWifis.asSequence()
                .map { wifi -> wifi to wifi.location }
                .filter { it.second != null }
                .toList()
        }.subscribeOnIo().flatMap { located ->
            val wifiLocations = located.map { it.first to it.second!! }
            // The first located wifi supplies the home location. If none have one, null is passed
            // and updateHomeLocation sends 0.0 coordinates. The list is emitted only after that
            // update emits.
            updateHomeLocation(user, pet, wifiLocations.firstOrNull()?.second, true)
                .map { wifiLocations }
        }
    }

    /**
     * Fetches the full invitee pet list and checks membership by pid alone. The mapping runs after
     * observeOnMainThread, so it happens on the main thread.
     */
    override fun hasInviteePet(user: UserRecord, pet: InviteePetRecord): Observable<Boolean> {
        return petApi.getInviteePets("1", "1", user.uid, user.sid)
            .subscribeOnIo().retryTimes().convertResponses()
            .observeOnMainThread()
            .map { response ->
                InviteePetDataToRecordConverter(user.id).toRecords(response.data).any {
                    it.pid == pet.pid
                }
            }
    }

    override fun refreshInviteePetList(user: UserRecord): Observable<List<InviteePetRecord>> {
        return petApi.getInviteePets(
            "1",
            "1",
            user.uid,
            user.sid
        ).subscribeOnIo()
            .retryTimes().convertResponses().observeOnMainThread()
            .map {
                // The converted list is written to user.inviteePets as a side effect on the main
                // thread, and the property is then read back as the emitted value.
                user.inviteePets = InviteePetDataToRecordConverter(user.id).toRecords(it.data)
                user.inviteePets
            }
    }

    override fun updatePetPhoto(
        user: UserRecord,
        pet: PetRecord,
        url: String
    ): Observable<JsonResponse<Void>> {
        return petApi.updatePet(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.pid,
            mapOf("image" to url)
        ).subscribeOnIo().retryTimes().convertResponses()
    }

    /**
     * Like the other notImplement members, this declares Nothing, so a call never returns normally
     * and these operations must be served by another data source.
     */
    override fun saveInviteePets(user: UserRecord, inviteePets: List<InviteePetRecord>): Nothing = notImplement()

    override fun saveInviteesOfPet(pet: PetRecord, inviteeList: List<InviteeRecord>): Nothing = notImplement()

    override fun registerPet(
        user: UserRecord,
        petRegister: PetRegister
    ): Observable<JsonResponse<PetIdResp>> {
        // The registration fields come from petRegister.toMap(), and the converted response
        // carries the new pet's PetIdResp.
        return petApi.registerPet(
            "1",
            "1",
            user.uid,
            user.sid,
            petRegister.toMap()
        ).subscribeOnIo().retryTimes()
            .convertResponses()
    }

    override fun saveBaseSettingSuccess(user: UserRecord, pet: PetRecord, success: Boolean): Nothing = notImplement()

    override fun savePet(user: UserRecord, pet: PetRecord): Nothing = notImplement()

    override fun getUnbindIdentity(pet: PetRecord): Nothing = notImplement()

    override fun getLastPetSetting(user: UserRecord, pid: Long): Nothing = notImplement()

    override fun cacheDisabledSafeZones(user: UserRecord, disabledMap: Map<Long, Boolean>, sid: Long): Nothing = notImplement()

    override fun cacheEnabledSafeZones(user: UserRecord, enabledMap: Map<Long, Boolean>, sid: Long): Nothing = notImplement()

    override fun storeDisabledSafeZones(user: UserRecord, disabledMap: Map<Long, Boolean>, sid: Long): Nothing = notImplement()

    override fun deleteLocalPet(user: UserRecord, pid: Long): Nothing = notImplement()

    override fun queryInviteePets(user: UserRecord): Nothing = notImplement()

    override fun saveInviteePet(user: UserRecord, pet: InviteePetRecord): Nothing = notImplement()

    override fun hasLastPetSettingObservable(user: UserRecord, pid: Long): Nothing = notImplement()

    override fun saveAuthHistories(user: UserRecord, records: List<AuthHistoryRecord>): Nothing = notImplement()

    /**
     * Sync state is a local concern, so this source declares Nothing for it like the other storage
     * methods.
     */
    override fun updatePetSyncState(user: UserRecord, pet: PetRecord, synced: Boolean): Nothing = notImplement()
}
