package com.rallavex.pawfit.mvp.model.source.pet

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveCheckData
import com.rallavex.pawfit.mvp.model.jsonbean.PetIdResp
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.ShareToken
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable
import kotlin.Pair

/**
 * Most methods take the current UserRecord; bindInvitees and getPetIdentity work from the pet
 * alone.
 */
interface PetDataSource {

    fun getEnabledMap(user: UserRecord,sid: Long): Observable<MutableMap<Long, Boolean>>
    /**
     * This and the two save methods below return Unit, so callers get no completion or error
     * signal.
     */
    fun updateDisabledMap(user: UserRecord,disabledMap: Map<Long, Boolean>, sid: Long)
    fun getLiveCheckData(user: UserRecord,pet: BasePetRecord): Observable<LiveCheckData>
    fun fetchPets(user: UserRecord): Observable<JsonResponse<MutableList<PetRecord>>>
    fun saveDisabledMap(user: UserRecord,disabledMap: Map<Long, Boolean>,sid:Long)
    fun saveEnabledMap(user: UserRecord,enabledMap: Map<Long,Boolean>,sid:Long)
    fun savePets(user: UserRecord,pets: List<PetRecord>): Observable<Boolean>
    fun getPet(user: UserRecord,pid: Long): Observable<PetRecord>
    /**
     * toRemote defaults to true here only; deletePet and updatePetLocation require it to be
     * passed.
     */
    fun updatePetProfile(
        user: UserRecord,
        pet: PetRecord,
        values: java.util.HashMap<String, Any?>,
        toRemote: Boolean = true
    ): Observable<Boolean>

    fun updateSafezones(user: UserRecord,pet: PetRecord, safezones: java.util.HashSet<Long>): Observable<Boolean>
    fun getShareToken(user: UserRecord,pet: PetRecord): Observable<ShareToken>
    fun registerPet(
        user: UserRecord,
        petRegister: PetRegister
    ): Observable<JsonResponse<PetIdResp>>

    /**
     * List elements may be null here, unlike getAllInviteePets, so callers have to skip null
     * entries.
     */
    fun getInviteePets(user: UserRecord): Observable<MutableList<InviteePetRecord?>>
    fun acceptInvitedPet(user: UserRecord,pet: InviteePetRecord): Observable<Boolean>
    fun getAllInviteePets(user: UserRecord): Observable<MutableList<InviteePetRecord>>


    fun getInvitedPets(user: UserRecord): Observable<MutableList<InviteePetRecord>>
    fun getInvitees(user: UserRecord,pet: PetRecord): Observable<MutableList<InviteeRecord>>
    fun bindInvitees(pet: PetRecord, inviteeList: List<InviteeRecord>): Observable<Boolean>
    fun removeInvitee(user: UserRecord,pet: PetRecord, invitee: InviteeRecord, notify: Boolean): Observable<Boolean>
    fun removePetSafezone(user: UserRecord,pet: PetRecord, sid: Long): Observable<Boolean>
    /**
     * The emitted result is a nullable Boolean, as for deletePetRecord.
     */
    fun deletePet(user: UserRecord,pid: Long, notify: Boolean, toRemote: Boolean): Observable<Boolean?>
    fun deletePetRecord(user: UserRecord,pet: PetRecord): Observable<Boolean?>

    fun unbindPet(user: UserRecord,pid: Long): Observable<Boolean>
    fun removePetFromRemote(user: UserRecord,pid: Long): Observable<JsonResponse<Void?>>

    fun deleteInviteePet(user: UserRecord,pet: InviteePetRecord): Observable<Boolean>
    fun assignPetSid(user: UserRecord,pet: PetRecord, sid: Long): Observable<Boolean>
    fun getLastPetSetting(user: UserRecord,pid: Long): Observable<LastPetSettingRecord>

    /**
     * wifi may be null, and the raw JsonResponse comes back instead of a Boolean.
     */
    fun updatePetWifi(
        user: UserRecord,
        pet: PetRecord,
        wifi: WifiData?
    ): Observable<JsonResponse<Void?>>

    fun updatePetIdentity(user: UserRecord,pet: PetRecord, identity: String): Observable<Boolean>
    /**
     * Returns the identity directly rather than through an Observable; null is a possible result.
     */
    fun getPetIdentity(pet: PetRecord): String?
    fun updatePetWifis(user: UserRecord,pet: PetRecord, wifis: List<WifiInfo>): Observable<Boolean>
    fun getPetWifis(user: UserRecord,pet: PetRecord): Observable<MutableList<WifiInfo>>
    /**
     * Each WifiInfo is paired with a DeviceLocation.
     */
    fun getPetWifiLocations(user: UserRecord,pet: PetRecord): Observable<MutableList<Pair<WifiInfo, DeviceLocation>>>
    fun updatePetLocation(user: UserRecord,pet: PetRecord, location: DeviceLocation?, toRemote: Boolean): Observable<Boolean>
    fun isPetAvailable(user: UserRecord,pet: PetRecord): Observable<Boolean>
    /**
     * Map values may be null, unlike getEnabledMap, whose values are always non-null Booleans.
     */
    fun getDisabledMap(user: UserRecord,sid:Long,isDelete:Boolean):Observable<MutableMap<Long,Boolean?>>
    fun setInviteePetEnabled(user: UserRecord,pet:InviteePetRecord,enable:Boolean):Observable<Boolean>
    fun uploadPetFile(user: UserRecord,pet: PetRecord, url: String): Observable<JsonResponse<Void?>>
    fun notifyPetResult(user: UserRecord,pet: PetRecord, success: Boolean): Observable<Boolean>
    fun saveInviteePets(user: UserRecord,inviteePets: List<InviteePetRecord>):Observable<Boolean>
}
