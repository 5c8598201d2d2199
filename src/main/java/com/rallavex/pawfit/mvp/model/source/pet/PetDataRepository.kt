/*
 * Puts a local and a remote PetDataSource behind the one PetDataSource interface. Server-backed
 * calls go to the remote source first, and each value it emits is then mirrored into the local
 * source, often with blockingFirst inside doOnNext so the local write ends before the value
 * reaches subscribers. Queries and caches that live only on the device go straight to the local
 * source. Methods with a toRemote flag use that flag to choose between the remote-then-local path
 * and a local-only one. The two suspend helpers turn these Rx chains into coroutine results with
 * awaitFirst.
 */
package com.rallavex.pawfit.mvp.model.source.pet

import com.rallavex.base.ext.observeOnIo
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.isSameWifi
import com.rallavex.pawfit.ext.isUseOldVersion
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.jsonbean.LiveCheckData
import com.rallavex.pawfit.mvp.model.jsonbean.PetIdResp
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.model.jsonbean.ShareToken
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocations
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import kotlinx.coroutines.rx2.awaitFirst

/**
 * Both constructor arguments have the same type, so nothing but argument order tells the local
 * source from the remote one; swapping them would send device-only writes to the server and the
 * reverse.
 */
class PetDataRepository(
    private val petLocalDataSource: PetDataSource,
    private val petRemoteDataSource: PetDataSource,
) : PetDataSource {

    override fun updateHomeLocation(
        user: UserRecord,
        pet: PetRecord,
        location: DeviceLocation?,
        toRemote: Boolean,
    ): Observable<Boolean> {
        // With toRemote set, the local update runs only after the remote one emits, so a remote
        // error leaves local data untouched. blockingFirst makes the local write finish before the
        // value goes downstream, and an exception from it becomes the stream's error. Both sources
        // get the same toRemote value.
        return if (toRemote) {
            petRemoteDataSource.updateHomeLocation(user, pet, location, toRemote)
                .doOnNext {
                    petLocalDataSource.updateHomeLocation(user, pet, location, toRemote).blockingFirst()
                }
        } else {
            petLocalDataSource.updateHomeLocation(user, pet, location, toRemote)
        }
    }

    /**
     * Kept on the device only, with no server call.
     */
    override fun saveBaseSettingSuccess(user: UserRecord, pet: PetRecord, success: Boolean): Observable<Boolean> {
        return petLocalDataSource.saveBaseSettingSuccess(user, pet, success)
    }


    /**
     * Server only: the token is handed to the caller and nothing is written locally.
     */
    override fun getShareToken(user: UserRecord, pet: PetRecord): Observable<ShareToken> {
        return petRemoteDataSource.getShareToken(user, pet)
    }

    /**
     * Writes only to the local store and never contacts the server.
     */
    override fun savePet(user: UserRecord, pet: PetRecord): Observable<Boolean> {
       return petLocalDataSource.savePet(user,pet)
    }

    /**
     * Remote only; the live-check data is not cached.
     */
    override fun getLiveCheck(user: UserRecord, pet: BasePetRecord): Observable<LiveCheckData> {
        return petRemoteDataSource.getLiveCheck(user, pet)
    }

    /**
     * The response reaches subscribers only after savePets has stored its data list, so anything
     * that reads local pets after this emission sees the server's list.
     */
    override fun queryRemotePets(user: UserRecord): Observable<JsonResponse<List<PetRecord>>> {
        return petRemoteDataSource.queryRemotePets(user)
            .doOnNext {
                savePets(user, it.data).blockingFirst()
            }
    }

    override fun bindPetIdentity(
        user: UserRecord,
        pet: PetRecord,
        identity: String,
    ): Observable<Boolean> {
        return petRemoteDataSource.bindPetIdentity(user, pet, identity)

    }

    override fun registerPet(
        user: UserRecord,
        petRegister: PetRegister,
    ): Observable<JsonResponse<PetIdResp>> {
        return petRemoteDataSource.registerPet(user, petRegister)
    }

    /**
     * The local unbind runs only after the server confirms, and it blocks until it has finished.
     */
    override fun unbindTracker(user: UserRecord, pet: PetRecord): Observable<Boolean> {
        return petRemoteDataSource.unbindTracker(user, pet)
            .doOnNext {
                petLocalDataSource.unbindTracker(user, pet).blockingFirst()
            }
    }

    /**
     * Answered synchronously from local data, unlike most members, which return an Observable.
     */
    override fun getUnbindIdentity(pet: PetRecord): String? {
        return petLocalDataSource.getUnbindIdentity(pet)
    }

    override fun getPet(user: UserRecord, pid: Long): Observable<PetRecord> {
        return petRemoteDataSource.getPet(user, pid)
            .doOnNext {
                savePet(user, it)
            }
    }

    override fun updatePetPhoto(
        user: UserRecord,
        pet: PetRecord,
        url: String,
    ): Observable<JsonResponse<Void>> {
        return petRemoteDataSource.updatePetPhoto(user, pet, url)
            .doOnNext {
                petLocalDataSource.updatePetPhoto(user, pet, url)
            }
    }


    /**
     * Without toRemote, only the local profile changes.
     */
    override fun updatePetProfile(
        user: UserRecord,
        pet: PetRecord,
        values: HashMap<String, Any?>,
        toRemote: Boolean,
    ): Observable<Boolean> {
        // flatMap makes the emitted Boolean the local source's result, not the server's. The local
        // update starts only once the remote one has emitted, and an error on either side ends the
        // stream.
        return if (toRemote) {
            petRemoteDataSource.updatePetProfile(user, pet, values, toRemote)
                .flatMap {
                    petLocalDataSource.updatePetProfile(user, pet, values, toRemote)
                }
        } else {
            petLocalDataSource.updatePetProfile(user, pet, values, toRemote)
        }
    }

    override fun updatePetHomeWifi(
        user: UserRecord,
        pet: PetRecord,
        wifiData: WifiData?,
    ): Observable<JsonResponse<Void>> {
        return petRemoteDataSource.updatePetHomeWifi(user, pet, wifiData)
            .observeOnIo()
            .doOnNext {
                petLocalDataSource.updatePetHomeWifi(user, pet, wifiData)
            }
    }

    override fun updateHomeWifisLocation(
        user: UserRecord,
        pet: PetRecord,
    ): Observable<List<Pair<WifiInfo, DeviceLocation>>> {
        // The two branches depend on the pet's version. The old-version branch emits an empty list
        // in every case, and the new-version branch emits the server's pairs.
        return if (pet.isUseOldVersion()) {
            //旧版模式下采用一个特殊策略上传家的wifi数据
            val homeWifiAddress = pet.homeWifiAddress
            // The best location comes from WifiLocations for the pet's homeWifiAddress rather than
            // from the server.
            val location = WifiLocations.getInstance(homeWifiAddress).getBestLocation()
            // No upload happens when there is no best location, or when it nearly equals the
            // stored home lat/lng. For example, a best location that matches pet.homeLat and
            // pet.homeLng within nearlyEquals ends here with an empty list.
            if (location == null || location.latLng.nearlyEquals(ILatLng(pet.homeLat, pet.homeLng))) {
                // This return leaves the function at once; the else branch's chain becomes the
                // value of the if expression instead.
                return Observable.just(emptyList())
            } else {
                Logger.t("HomeWifiUpload").d("upload wifi oldversion ${pet.name} ${pet.ssid} ${pet.homeWifis} ${pet.homeLat},${pet.homeLng} -> ${location.latLng}")
                 //手动调用上报
                updateHomeLocation(user, pet, location, true).map {
                    emptyList<Pair<WifiInfo, DeviceLocation>>()
                }
            }
        } else {
            // In the newer mode the server returns (WifiInfo, DeviceLocation) pairs. The remote
            // list is emitted unchanged, but the pet's own WifiInfo objects are changed in place
            // first.
            petRemoteDataSource.updateHomeWifisLocation(user, pet)
                .doOnNext {
                    // Each home wifi takes its values from the first pair whose WifiInfo
                    // isSameWifi matches. A wifi with no match keeps its old coordinates and ssid.
                    // The caller's PetRecord sees these changes because pet.homeWifis is mutated
                    // directly.
                    pet.homeWifis.forEach { wifi ->
                        it.firstOrNull { wifi.isSameWifi(it.first) }?.let {
                            Logger.t("HomeWifiUpload").d("upload wifi ${pet.name} ${wifi.ssid} ${wifi.mac} ${wifi.latLng} -> ${it.second.latitude},${it.second.longitude}")
                            // Only latitude and longitude are copied from the matched location;
                            // the mac is left as it is.
                            wifi.latitude = it.second.latitude
                            wifi.longitude = it.second.longitude
                            //以云端返回的wifi记录的ssid为准
                            wifi.ssid = it.first.ssid
                        }
                    }
                    //刷新全部
                    saveHomeWifis(user, pet, pet.homeWifis).blockingFirst()
                }
        }
    }

    override fun saveHomeWifis(
        user: UserRecord,
        pet: PetRecord,
        wifis: List<WifiInfo>,
    ): Observable<Boolean> {
        return petLocalDataSource.saveHomeWifis(user, pet, wifis)
    }

    override fun getHomeWifis(user: UserRecord, pet: PetRecord): Observable<List<WifiInfo>> {
        // The fetched list is passed to saveHomeWifis, and the save finishes before subscribers
        // get the list.
        return petRemoteDataSource.getHomeWifis(user, pet)
            .doOnNext {
                saveHomeWifis(user, pet, it).blockingFirst()
            }
    }

    /**
     * The server result alone decides what is emitted; the local call is made only after the
     * server emits.
     */
    override fun addSafeZone(user: UserRecord, pet: PetRecord, sid: Long): Observable<Boolean> {
        return petRemoteDataSource.addSafeZone(user, pet, sid)
            .doOnNext {
                petLocalDataSource.addSafeZone(user, pet, sid)
            }
    }

    override fun updateSafeZone(
        user: UserRecord,
        pet: PetRecord,
        safezones: HashSet<Long>,
    ): Observable<Boolean> {
        // The whole set of safe-zone ids goes to the server, and the local call is reached only
        // when the server emits.
        return petRemoteDataSource.updateSafeZone(user, pet, safezones)
            .doOnNext {
                petLocalDataSource.updateSafeZone(user, pet, safezones)
            }
    }

    /**
     * Same ordering as addSafeZone: server first, local call only on success.
     */
    override fun removeSafeZone(user: UserRecord, pet: PetRecord, sid: Long): Observable<Boolean> {
        return petRemoteDataSource.removeSafeZone(user, pet, sid)
            .doOnNext {
                petLocalDataSource.removeSafeZone(user, pet, sid)
            }
    }

    override fun getLastPetSetting(
        user: UserRecord,
        pid: Long,
    ): Observable<LastPetSettingRecord> {
        return petLocalDataSource.getLastPetSetting(user, pid)
    }

    override fun disablePetsSafeZone(
        user: UserRecord,
        sid: Long,
        isDelete: Boolean,
    ): Observable<Map<Long, Boolean>> {
        // The server answers with a map from pet id to a Boolean, and how that map is stored
        // depends on isDelete.
        return petRemoteDataSource.disablePetsSafeZone(user, sid, isDelete)
            .observeOnIo()
            .doOnNext {
                // On delete, the map covers every pet of the user. For example, with pets 1, 2 and
                // 3 and a server answer of {1: false, 2: true}, {1: false, 2: true, 3: true} is
                // stored. Ids in the answer that are not among the user's pets are dropped.
                // Without delete, the server map is cached as it stands.
                if (isDelete) {
                    // 未返回结果的宠物默认视为已禁用
                    val data = user.pets.map { pet ->
                        pet.pid to (it[pet.pid] ?: true)
                    }.toMap()
                    storeDisabledSafeZones(user, data, sid)
                } else {
                    cacheDisabledSafeZones(user, it, sid)
                }

            }
    }

    override fun enablePetsSafeZone(
        user: UserRecord,
        sid: Long,
    ): Observable<Map<Long, Boolean>> {
        // The server's map is cached as returned, so only pets it lists get an entry.
        return petRemoteDataSource.enablePetsSafeZone(user, sid).observeOnIo().doOnNext {
            cacheEnabledSafeZones(user, it, sid)
        }
    }

    /**
     * This and the next two members return Unit and call the local source directly, on the
     * caller's thread.
     */
    override fun cacheDisabledSafeZones(
        user: UserRecord,
        disabledMap: Map<Long, Boolean>,
        sid: Long,
    ) {
        petLocalDataSource.cacheDisabledSafeZones(user, disabledMap, sid)
    }

    override fun cacheEnabledSafeZones(
        user: UserRecord,
        enabledMap: Map<Long, Boolean>,
        sid: Long,
    ) {
        petLocalDataSource.cacheEnabledSafeZones(user, enabledMap, sid)
    }

    override fun storeDisabledSafeZones(
        user: UserRecord,
        disabledMap: Map<Long, Boolean>,
        sid: Long,
    ) {
        petLocalDataSource.storeDisabledSafeZones(user, disabledMap, sid)
    }

    /**
     * The local delete call is made only after the server emits.
     */
    override fun deletePet(user: UserRecord, pid: Long): Observable<JsonResponse<Void>> {
        return petRemoteDataSource.deletePet(user, pid)
            .doOnNext {
                petLocalDataSource.deletePet(user, pid)
            }
    }

    /**
     * Removes the pet from the device only, with no server request.
     */
    override fun deleteLocalPet(user: UserRecord, pid: Long): Observable<Boolean> {
        return petLocalDataSource.deleteLocalPet(user, pid)
    }

    override fun queryInviteePets(user: UserRecord): Observable<List<InviteePetRecord>> {
        return petLocalDataSource.queryInviteePets(user)
    }

    override fun setInviteePetEnabled(user: UserRecord, pet: InviteePetRecord, enable: Boolean): Observable<Boolean> {
        return petLocalDataSource.setInviteePetEnabled(user, pet, enable)
    }

    /**
     * Asked of the server each time; nothing is read from or written to the local store.
     */
    override fun hasInviteePet(user: UserRecord, pet: InviteePetRecord): Observable<Boolean> {
        return petRemoteDataSource.hasInviteePet(user, pet)
    }

    override fun getInviteePets(user: UserRecord): Observable<List<InviteePetRecord>> {
        // The fetched invitee pets are saved before they are emitted, so local queries afterwards
        // reflect them.
        return petRemoteDataSource.getInviteePets(user).doOnNext {
            saveInviteePets(user, it).blockingFirst()
        }
    }

    override fun refreshInviteePetList(user: UserRecord): Observable<List<InviteePetRecord>> {
        // Same save-before-emit as getInviteePets, except that the save follows observeOnIo.
        return petRemoteDataSource.refreshInviteePetList(user).observeOnIo().doOnNext {
            saveInviteePets(user, it).blockingFirst()
        }
    }

    override fun saveInviteePets(
        user: UserRecord,
        inviteePets: List<InviteePetRecord>,
    ): Observable<Boolean> {
        return petLocalDataSource.saveInviteePets(user, inviteePets)
    }

    override fun getInviteeOfPet(
        user: UserRecord,
        pet: PetRecord,
    ): Observable<List<InviteeRecord>> {
        // The cache flag for pet.pid is set before the save, and it is set even when the list is
        // empty. An empty list is still a finished fetch.
        return petRemoteDataSource.getInviteeOfPet(user, pet).doOnNext {
            user.petInviteeCache.setCached(pet.pid, true)
            saveInviteesOfPet(pet, it).blockingFirst()
        }
    }

    override fun saveInviteesOfPet(
        pet: PetRecord,
        inviteeList: List<InviteeRecord>,
    ): Observable<Boolean> {
        return petLocalDataSource.saveInviteesOfPet(pet, inviteeList)
    }

    override fun removePetSharing(
        user: UserRecord,
        pet: PetRecord,
        invitee: InviteeRecord,
        notifyRemote: Boolean,
    ): Observable<Boolean> {
        // The remote source is always called here, whatever notifyRemote is, and both sources get
        // the flag. The local removal blocks until it is done.
        return petRemoteDataSource.removePetSharing(user, pet, invitee, notifyRemote)
            .doOnNext {
                petLocalDataSource.removePetSharing(user, pet, invitee, notifyRemote)
                    .blockingFirst()
            }
    }

    override fun saveInviteePet(
        user: UserRecord,
        pet: InviteePetRecord,
    ): Observable<Boolean> {
        return petLocalDataSource.saveInviteePet(user, pet)
    }

    override fun savePets(user: UserRecord, pets: List<PetRecord>): Observable<Boolean> {
        return petLocalDataSource.savePets(user, pets)
    }

    override fun removePetSharing(
        user: UserRecord,
        pid: Long,
        removeAll: Boolean,
        toRemote: Boolean,
    ): Observable<Boolean> {
        // Unlike the overload that takes an invitee, toRemote decides here whether the server is
        // contacted at all.
        return if (toRemote) {
            petRemoteDataSource.removePetSharing(user, pid, removeAll, toRemote)
                .doOnNext {
                    petLocalDataSource.removePetSharing(user, pid, removeAll, toRemote)
                        .blockingFirst()
                }
        } else {
            petLocalDataSource.removePetSharing(user, pid, removeAll, toRemote)
        }
    }

    /**
     * Answered only from local data.
     */
    override fun hasLastPetSettingObservable(user: UserRecord, pid: Long): Observable<Boolean> {
        return petLocalDataSource.hasLastPetSettingObservable(user, pid)
    }

    override fun saveAuthHistories(user: UserRecord, records: List<AuthHistoryRecord>): Observable<Boolean> {
        return petLocalDataSource.saveAuthHistories(user, records)
    }

    /**
     * After a bind the server's pets are fetched again and stored, so the local pet pid gets its
     * new tracker; gives that tracker's id.
     */
    fun setTrackerBound(user: UserRecord, pid: Long): Observable<Long> =
        queryRemotePets(user).map { response -> response.data.first { it.pid == pid }.tid }

    /**
     * The sync state is a local-only field.
     */
    override fun updatePetSyncState(user: UserRecord, pet: PetRecord, synced: Boolean): Observable<Boolean> {
        return petLocalDataSource.updatePetSyncState(user, pet, synced)
    }

    /**
     * The owner accepted the user's share requests: the invitee pets are fetched and saved again,
     * so the newly shared pets appear.
     */
    suspend fun acceptPetShares(user: UserRecord, accepted: List<PetShareMessage>): List<InviteePetRecord> {
        // The result is the first list getInviteePets emits, already saved locally. awaitFirst
        // suspends until then and rethrows a stream error.
        return getInviteePets(user).awaitFirst()
    }

    /**
     * Each revoked grant is kept as a finished auth history entry; the pair is the revoked
     * session's (since, until) in milliseconds.
     */
    suspend fun saveRevokedAuthHistories(user: UserRecord, revoked: Map<AuthPetHistory, Pair<Long, Long>>): Boolean {
        // One record is built for each map entry. The pet is looked up among the user's own pets,
        // and if it is not found, tid falls back to 0 and identity to null.
        val records = revoked.map { (history, span) ->
            val pet = user.getPetsById(history.petId)
            AuthHistoryRecord().apply {
                uid = user.id
                pid = history.petId
                tid = pet?.tid ?: 0
                identity = pet?.identity
                friendUid = history.authorizedUid
                // acceptTime keeps the grant's original start, while startTime and endTime come
                // from the pair. For example, a pair (1000, 5000) gives startTime 1000 and endTime
                // 5000.
                acceptTime = history.startTime
                startTime = span.first
                endTime = span.second
                finish = true
            }
        }
        // Gives back the first Boolean the local save emits.
        return saveAuthHistories(user, records).awaitFirst()
    }
}
