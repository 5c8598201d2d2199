/*
 * Declares the pet operations that the repository and its local and remote sources share. They
 * cover pet records and profiles, home location and home Wi-Fi, safe zones, sharing with invitees,
 * auth history and tracker binding. Most calls take the UserRecord they act for and return an
 * RxJava Observable, so callers chain results the same way whichever side answers. The safe-zone
 * cache and store calls return nothing, and getUnbindIdentity returns a plain nullable string.
 * Several writes carry a toRemote or notifyRemote flag alongside the data they change.
 */
package com.rallavex.pawfit.mvp.model.source.pet

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveCheckData
import com.rallavex.pawfit.mvp.model.jsonbean.PetIdResp
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.ShareToken
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

/**
 * Both the repository and its local and remote sources implement this; a source answers the
 * calls that are not its side's job with notImplement().
 */
interface PetDataSource {

    /**
     * The signature allows a null location; toRemote is passed with it so one call covers both the
     * local-only and the server-bound update.
     */
    fun updateHomeLocation(
        user: UserRecord,
        pet: PetRecord,
        location: DeviceLocation?,
        toRemote: Boolean
    ): Observable<Boolean>

    fun saveBaseSettingSuccess(user: UserRecord, pet: PetRecord, success: Boolean): Observable<Boolean>

    fun getShareToken(user: UserRecord, pet: PetRecord): Observable<ShareToken>

    fun savePet(user: UserRecord, pet: PetRecord): Observable<Boolean>

    fun getLiveCheck(user: UserRecord, pet: BasePetRecord): Observable<LiveCheckData>

    /**
     * Unlike most queries, this hands back the raw JsonResponse wrapper, so the caller reads its
     * status before using the pet list.
     */
    fun queryRemotePets(user: UserRecord): Observable<JsonResponse<List<PetRecord>>>

    fun bindPetIdentity(user: UserRecord, pet: PetRecord, identity: String): Observable<Boolean>

    fun registerPet(user: UserRecord, petRegister: PetRegister): Observable<JsonResponse<PetIdResp>>

    fun unbindTracker(user: UserRecord, pet: PetRecord): Observable<Boolean>

    /**
     * Takes no user and returns directly rather than through an Observable, and may yield null.
     */
    fun getUnbindIdentity(pet: PetRecord): String?

    fun getPet(user: UserRecord, pid: Long): Observable<PetRecord>

    /**
     * The result carries the server's JsonResponse with no body, so success is read from the
     * wrapper alone.
     */
    fun updatePetPhoto(
        user: UserRecord,
        pet: PetRecord,
        url: String
    ): Observable<JsonResponse<Void>>

    fun updatePetProfile(
        user: UserRecord,
        pet: PetRecord,
        values: HashMap<String, Any?>,
        toRemote: Boolean
    ): Observable<Boolean>

    fun updatePetHomeWifi(
        user: UserRecord,
        pet: PetRecord,
        wifiData: WifiData?
    ): Observable<JsonResponse<Void>>

    fun updateHomeWifisLocation(
        user: UserRecord,
        pet: PetRecord
    ): Observable<List<Pair<WifiInfo, DeviceLocation>>>

    fun saveHomeWifis(user: UserRecord, pet: PetRecord, wifis: List<WifiInfo>): Observable<Boolean>

    fun getHomeWifis(user: UserRecord, pet: PetRecord): Observable<List<WifiInfo>>

    /**
     * addSafeZone and removeSafeZone each take a single safe-zone id, while updateSafeZone takes a
     * whole set of ids.
     */
    fun addSafeZone(user: UserRecord, pet: PetRecord, sid: Long): Observable<Boolean>

    /**
     * A HashSet is required, so the ids passed in cannot hold duplicates.
     */
    fun updateSafeZone(
        user: UserRecord,
        pet: PetRecord,
        safezones: HashSet<Long>
    ): Observable<Boolean>

    fun removeSafeZone(user: UserRecord, pet: PetRecord, sid: Long): Observable<Boolean>

    fun getLastPetSetting(user: UserRecord, pid: Long): Observable<LastPetSettingRecord>

    /**
     * The Observable emits a map keyed by pet id with a Boolean per pet; enablePetsSafeZone emits
     * the same shape without the isDelete flag.
     */
    fun disablePetsSafeZone(
        user: UserRecord,
        sid: Long,
        isDelete: Boolean
    ): Observable<Map<Long, Boolean>>

    fun enablePetsSafeZone(user: UserRecord, sid: Long): Observable<Map<Long, Boolean>>

    /**
     * This and the next two calls take a map shaped like the one disablePetsSafeZone or
     * enablePetsSafeZone emits, plus the zone id, and give back nothing to subscribe to.
     */
    fun cacheDisabledSafeZones(user: UserRecord, disabledMap: Map<Long, Boolean>, sid: Long)

    fun cacheEnabledSafeZones(user: UserRecord, enabledMap: Map<Long, Boolean>, sid: Long)

    fun storeDisabledSafeZones(user: UserRecord, disabledMap: Map<Long, Boolean>, sid: Long)

    /**
     * deletePet emits a JsonResponse, while deleteLocalPet emits a Boolean for the same user and
     * pid.
     */
    fun deletePet(user: UserRecord, pid: Long): Observable<JsonResponse<Void>>

    fun deleteLocalPet(user: UserRecord, pid: Long): Observable<Boolean>

    fun queryInviteePets(user: UserRecord): Observable<List<InviteePetRecord>>

    fun setInviteePetEnabled(
        user: UserRecord,
        pet: InviteePetRecord,
        enable: Boolean
    ): Observable<Boolean>

    fun hasInviteePet(user: UserRecord, pet: InviteePetRecord): Observable<Boolean>

    /**
     * getInviteePets, refreshInviteePetList and queryInviteePets share one signature and one
     * result type.
     */
    fun getInviteePets(user: UserRecord): Observable<List<InviteePetRecord>>

    fun refreshInviteePetList(user: UserRecord): Observable<List<InviteePetRecord>>

    fun saveInviteePets(user: UserRecord, inviteePets: List<InviteePetRecord>): Observable<Boolean>

    fun getInviteeOfPet(user: UserRecord, pet: PetRecord): Observable<List<InviteeRecord>>

    fun saveInviteesOfPet(pet: PetRecord, inviteeList: List<InviteeRecord>): Observable<Boolean>

    /**
     * This overload targets one invitee of one pet; the overload below takes a pid and a removeAll
     * flag instead.
     */
    fun removePetSharing(
        user: UserRecord,
        pet: PetRecord,
        invitee: InviteeRecord,
        notifyRemote: Boolean
    ): Observable<Boolean>

    fun saveInviteePet(user: UserRecord, pet: InviteePetRecord): Observable<Boolean>

    fun savePets(user: UserRecord, pets: List<PetRecord>): Observable<Boolean>

    /**
     * Same name as the single-invitee call above, told apart by taking a pid and two Boolean
     * flags.
     */
    fun removePetSharing(
        user: UserRecord,
        pid: Long,
        removeAll: Boolean,
        toRemote: Boolean
    ): Observable<Boolean>

    /**
     * Boolean counterpart of getLastPetSetting for the same user and pid.
     */
    fun hasLastPetSettingObservable(user: UserRecord, pid: Long): Observable<Boolean>

    /**
     * Keeps ended grants of access to the user's trackers in the auth history.
     */
    fun saveAuthHistories(user: UserRecord, records: List<AuthHistoryRecord>): Observable<Boolean>

    /**
     * Marks whether the pet's tracker took its first settings after binding; kept on the pet
     * and in local storage.
     */
    fun updatePetSyncState(user: UserRecord, pet: PetRecord, synced: Boolean): Observable<Boolean>
}
