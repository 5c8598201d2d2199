/*
 * Serves tracker data by routing each TrackDataSource call either to a local source or a remote
 * source, both handed in at construction. Plain queries and commands go straight to one side.
 * Calls that change tracker state go to the remote side first, then apply the result in a
 * doOnNext, either by writing through the local source or by editing the passed-in records in
 * memory. Many of these local writes are blocking (blockingFirst, blockingGet), so the store
 * finishes before the value reaches the subscriber, and a failed store becomes an error of the
 * returned stream. queryDataUsage and, on request, queryCurrentVersion fall back to stored values
 * when the remote call fails.
 */
package com.rallavex.pawfit.mvp.model.source.tracker

import android.annotation.SuppressLint
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.supportsHardwareVoice
import com.rallavex.pawfit.mvp.holder.IUploadAudioModuleHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.BindingData
import com.rallavex.pawfit.mvp.model.jsonbean.DataUsage
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.LocationCache
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerOwner
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.jsonbean.UploadAudioResp
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.rx2.rxSingle

class TrackDataRepository(
    trackLocalDataSource: TrackDataSource,
    trackRemoteDataSource: TrackDataSource
) :
    TrackDataSource {

    /**
     * Each method picks one of these two sources; the repository keeps no other state of its own.
     */
    private val localSource = trackLocalDataSource
    private val remoteSource = trackRemoteDataSource


    override fun getWifiPage(
        user: UserRecord,
        tid: Long,
        page: Int
    ): Observable<JsonResponse<List<WifiData>>> {
        // No caching: every page is fetched from the remote side.
        return remoteSource.getWifiPage(user, tid, page)
    }

    @SuppressLint("CheckResult")
    override fun queryLocationCacheList(
        user: UserRecord,
        pets: List<BasePetRecord>
    ): Observable<List<LocationCache>> {
        // An empty pet list returns an empty list at once and makes no remote call.
        if (pets.isEmpty()) return Observable.just(mutableListOf())
        // For each emitted list, the caches are paired with the user's pets by tid, and each pair
        // is stored with its own async upload. blockingGet holds the emission until the rxSingle
        // coroutine and all its async children finish. For example, if caches arrive for tids 5
        // and 9 but the user only has a pet with tid 5, one upload runs. A failing upload makes
        // blockingGet throw, so the list is delivered as an error instead.
        return remoteSource.queryLocationCacheList(user, pets).doOnNext { caches ->

            // 获取缓存后筛选有效数据上传缓存表
            rxSingle(Dispatchers.IO) {
                // Caches whose tid matches none of the user's pets are dropped here by mapNotNull.
                caches.mapNotNull { cache ->
                    user.getBasePetByTid(cache.tid)?.let { pet -> pet to cache }
                }.map { (pet, cache) ->
                    async {
                        // Suspends until the local upload emits its first value.
                        uploadLocationCache(user, pet, cache).awaitFirst()
                    }
                }
            }.blockingGet()
        }
    }

    /**
     * Fetches and stores the last state of each of the current user's pets with a tracker; a
     * failed fetch is dropped and the next refresh tries again.
     */
    @SuppressLint("CheckResult")
    fun refreshTrackers() {
        // Without a signed-in user nothing is fetched.
        val user = AppUser.currentUser() ?: return
        // Subscribing starts the fetch; the storing is done by the doOnNext in
        // queryLocationCacheList. The empty error handler keeps a failure from reaching RxJava's
        // global error handler.
        queryLocationCacheList(user, user.allPets.filter { it.hasTracker() })
            .subscribe({}, {})
    }

    /**
     * Fallback for queryCurrentVersion when the remote call fails. If the tracker record already
     * holds a version, that version is emitted with the tracker's tid in place of the error.
     */
    private fun resumeQueryCurrentVersion(
        tracker: TrackerRecord,
        throwable: Throwable
    ): Observable<TrackerVersion> {
        // Both a null and an empty version count as missing, so the original error is passed on.
        if (tracker.version.isNullOrEmpty()) {
            return Observable.error(throwable)
        }
        return Observable.just(
            TrackerVersion(
                tracker.tid,
                tracker.version
            )
        )
    }

    override fun queryLocationCache(
        user: UserRecord,
        pet: BasePetRecord
    ): Observable<LocationCache> {
        // blockingFirst waits for the local store, so subscribers only see the cache once it has
        // been written.
        return remoteSource.queryLocationCache(user, pet).doOnNext { cache ->
            uploadLocationCache(user, pet, cache).blockingFirst()
        }
    }

    override fun setPowerSaveMode(
        user: UserRecord,
        tracker: TrackerRecord,
        powermode: Boolean
    ): Observable<Boolean> {
        // Only the local record changes; queryPowerMode uses this to store the mode it reads from
        // the remote side.
        return localSource.setPowerSaveMode(user, tracker, powermode)
    }

    override fun openBlueTooth(
        user: UserRecord,
        pet: BasePetRecord,
        time: Long
    ): Observable<Boolean> {
        // Because observeOnMainThread comes before doOnNext, the extras write below runs on the
        // main thread.
        return remoteSource.openBlueTooth(user, pet, time)
            .observeOnMainThread()
            .doOnNext {
                // The open time is recorded only after the remote call has succeeded.
                pet.notNullTrackerExtras.lastBluetoothOpenSecond = time
            }
    }

    override fun resetTrackerData(
        user: UserRecord,
        tracker: TrackerRecord,
        data: Long
    ): ResetDataRecord {
        // Synchronous: the reset record is returned directly rather than as an Observable.
        return localSource.resetTrackerData(user, tracker, data)
    }

    @Deprecated("")
    override fun refreshTracker(user: UserRecord, tracker: TrackerRecord) {
        // Only the local source is refreshed.
        localSource.refreshTracker(user, tracker)
    }

    override fun setLiveTrackOpen(
        user: UserRecord, pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean
    ) {
        localSource.setLiveTrackOpen(user, pet, liveTrackSwitch, isOpen)
    }

    override fun resetDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        // Carries the usage amount from flatMap to the doOnNext that runs after the remote reset.
        var nowTotal = 0L
        return queryDataUsage(user, tracker)
            .flatMap { dataUsage ->
                nowTotal = dataUsage.amount
                // The reset is only sent after the current usage has been read, which may be the
                // locally stored value if the remote read failed.
                remoteSource.resetDataUsage(user, tracker)
            }
            .doOnNext {
                // 回传流量后,更新本地流量表, 并重置
                resetTrackerData(user, tracker, nowTotal)
                // Runs after resetTrackerData has recorded the old total. For example, with an
                // amount of 350, the reset record gets 350 and the tracker's usage is then set to
                // 0.
                updateTrackData(user, tracker, 0)
            }
    }

    override fun setPowerSave(
        user: UserRecord,
        tracker: TrackerRecord,
        open: Boolean
    ): Observable<Boolean> {
        return remoteSource.setPowerSave(user, tracker, open)
            .doOnNext {
                // The flag is cleared before the local store, and only after the remote call has
                // succeeded.
                tracker.hasQuerySavingMode = false
                localSource.setPowerSave(user, tracker, open).blockingFirst()
            }
    }

    override fun updateTrackData(user: UserRecord, tracker: TrackerRecord, data: Long) {
        localSource.updateTrackData(user, tracker, data)
    }

    override fun deletePawfitAudio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Observable<Boolean> {
        return remoteSource.deletePawfitAudio(user, tracker, audio)
            .doOnNext {
                // Removes only the first in-memory record with the deleted id (the loop stops at
                // the break). The tracker is not saved here.
                val each = tracker.audios.iterator()
                while (each.hasNext()) {
                    val record = each.next()
                    if (record.id == audio.id) {
                        each.remove()
                        break
                    }
                }
            }
    }

    override fun queryPowerMode(
        user: UserRecord,
        tracker: TrackerRecord
    ): Observable<Boolean> {
        return remoteSource.queryPowerMode(user, tracker)
            .doOnNext {
                // The remote result is written locally before it is emitted.
                setPowerSaveMode(user, tracker, it).blockingFirst()
            }
    }

    override fun queryCurrentVersion(
        user: UserRecord,
        tracker: TrackerRecord,
        resumeOnError: Boolean
    ): Observable<TrackerVersion> {
        // resumeOnError is passed to the remote call and also decides the local fallback below.
        // observeOnIo makes setTrackerVersion run on the IO scheduler.
        val observable = remoteSource.queryCurrentVersion(user, tracker, resumeOnError)
            .observeOnIo()
            .doOnNext { version ->
                setTrackerVersion(
                    user,
                    tracker,
                    version.version
                )
            }
        if (resumeOnError) {
            // This also catches errors thrown by setTrackerVersion in the doOnNext above, and
            // replaces them with the stored version when one exists.
            return observable.onErrorResumeNext { throwable: Throwable ->
                resumeQueryCurrentVersion(
                    tracker,
                    throwable
                )
            }
        }
        return observable

    }

    override fun queryPawfitAudio(
        user: UserRecord,
        pet: BasePetRecord
    ): Observable<List<AudioData>> {
        // Pets whose hardware lacks voice get an empty list with no remote call, and
        // requestPawfitVoice is left unchanged.
        if(!pet.supportsHardwareVoice()){
            return Observable.just(emptyList())
        }
        return remoteSource.queryPawfitAudio(user, pet)
            .observeOnMainThread()
            .doOnNext {
                pet.requestPawfitVoice = true
                // Stored in ascending id order, whatever order the remote side sent.
                pet.newAudios = it.sortedBy { audio -> audio.id }
                // the pet's tracker holds them too: the voice screens read the tracker's list
                (pet as? PetRecord)?.tracker?.audios = ArrayList(pet.newAudios)
            }
    }

    override fun queryLocation(
        user: UserRecord,
        trackId: Long
    ): Observable<JsonResponse<Void>> {
        return remoteSource.queryLocation(user, trackId)
    }

    override fun queryPower(user: UserRecord, tid: Long): Observable<Boolean> {
        return remoteSource.queryPower(user, tid)
    }

    override fun queryLatestVersion(
        user: UserRecord,
        tracker: TrackerRecord
    ): Observable<TrackerVersion> {
        return remoteSource.queryLatestVersion(user, tracker)
            .doOnNext {
                // afterParse runs before the local update, so the version that is stored is the
                // parsed one.
                it.afterParse()
                updateTrackerVersion(user, tracker, it).blockingFirst()
            }
    }

    override fun getTrackerId(user: UserRecord, identity: String): Observable<Long> {
        // Identity lookups (id, type, owner) are passed straight to the remote side without
        // touching local state.
        return remoteSource.getTrackerId(user, identity)
    }

    override fun getTrackerType(
        user: UserRecord,
        identity: String
    ): Observable<TrackerType> {
        return remoteSource.getTrackerType(user, identity)
    }

    override fun getTrackerOwner(user: UserRecord, identity: String): Observable<TrackerOwner> {
        return remoteSource.getTrackerOwner(user, identity)
    }

    override fun transferTTSAudio(
        user: UserRecord,
        pid: Long,
        tracker: TrackerRecord,
        isRegister: Boolean
    ): Observable<Long> {
        // On success, the emitted value is stored as the audio update's service time next to the
        // local clock time. The update is marked as not finished and then saved. On error, it is
        // marked finished and saved. In both cases the error or value still reaches the subscriber
        // afterwards.
        return remoteSource.transferTTSAudio(user, pid, tracker, isRegister)
            .doOnNext {
                val pet = user.getPetsById(pid)
                tracker.audioUpdateTime = System.currentTimeMillis()
                tracker.audioUpdateServiceTime = it
                tracker.trackerExtras.audioUpdateFinish = false
                tracker.trackerExtras.audioUpdateInRegister = isRegister
                // The compatibility flag comes from canUpdateAudio, given the pet and an
                // AudioSwitch built from the pet's five isId flags in this order.
                tracker.trackerExtras.audioLangCompat = IUploadAudioModuleHolder.canUpdateAudio(
                    user, pet,
                    AudioSwitch(
                        pet.isIdpet,
                        pet.isIdname,
                        pet.isIdphone,
                        pet.isIdaddress,
                        pet.isIdsilence
                    )
                )
                saveTracker(user, tracker).blockingFirst()
            }
            .doOnError {
                // Marks the update finished even though it failed, and saves that before the error
                // goes downstream.
                tracker.trackerExtras.audioUpdateFinish = true
                saveTracker(user, tracker).blockingFirst()
            }
    }

    override fun queryOnlineStatusByIdentity(identity: String): Observable<JsonResponse<Void>> {
        return remoteSource.queryOnlineStatusByIdentity(identity)
    }

    override fun unbindTracker(
        user: UserRecord,
        tid: Long
    ): Observable<Boolean> {
        return remoteSource.unbindTracker(user, tid)
    }

    override fun queryWifiList(user: UserRecord, tid: Long): Observable<JsonResponse<Void>> {
        return remoteSource.queryWifiList(user, tid)
    }

    /** Asks the tracker for its power (QueryPowerPresenter.queryPowerByTid): the remote side's query by tid. */
    override fun queryPowerByTid(
        user: UserRecord,
        tid: Long
    ): Observable<Boolean> {
        // Uses the same remote call as queryPower, so both give the same result for the same tid.
        return remoteSource.queryPower(user, tid)
    }

    override fun saveTracker(
        user: UserRecord,
        tracker: TrackerRecord
    ): Observable<Boolean> {
        // Local only; the remote side is not told.
        return localSource.saveTracker(user, tracker)
    }

    override fun observeTrackerExtras(
        user: UserRecord,
        pet: BasePetRecord,
        onTrackerExtraUpdate: (extras: TrackerExtras) -> Unit
    ) {
        // The callback is handed to the local source, which decides when it fires.
        localSource.observeTrackerExtras(user, pet, onTrackerExtraUpdate)
    }

    override fun getAudioQuota(user: UserRecord): Observable<Int> {
        return remoteSource.getAudioQuota(user)
    }

    override fun updateTrackerVersion(
        user: UserRecord,
        tracker: TrackerRecord,
        version: TrackerVersion
    ): Observable<Boolean> {
        return localSource.updateTrackerVersion(user, tracker, version)
    }

    override fun setTrackerVersion(
        user: UserRecord,
        tracker: TrackerRecord,
        version: String
    ) {
        localSource.setTrackerVersion(user, tracker, version)
    }

    override fun updateFirmware(
        user: UserRecord,
        tracker: TrackerRecord,
        newVersion: TrackerVersion
    ): Observable<Boolean> {
        // Only the remote request is made; the local version record is not updated here.
        return remoteSource.updateFirmware(user, tracker, newVersion)
    }

    override fun getResetData(user: UserRecord, tracker: TrackerRecord): Observable<ResetDataRecord> {
        return localSource.getResetData(user,tracker)
    }

    override fun getUpdateStatus(user: UserRecord): DeviceUpdateStatus? {
        // Read synchronously from local storage; may be null.
        return localSource.getUpdateStatus(user)
    }

    override fun updateTrackerPet(user: UserRecord, pet: BasePetRecord) {
        localSource.updateTrackerPet(user, pet)
    }

    override fun queryDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<DataUsage> {
        // A remote amount is stored locally on the IO scheduler before it is emitted. Any error,
        // from the remote call or from the store, switches to the local source's value. The
        // fallback Observable is built as soon as this method runs, even when the remote call
        // succeeds.
        return remoteSource.queryDataUsage(user, tracker).observeOnIo().doOnNext {
            updateTrackData(user, tracker, it.amount)
        }.onErrorResumeNext(localSource.queryDataUsage(user, tracker))
    }

    override fun playPawfitAudio(
        user: UserRecord,
        pet: BasePetRecord,
        audio: AudioData
    ): Observable<Boolean> {
        return remoteSource.playPawfitAudio(user, pet, audio)
    }

    /**
     * No backing field: both reading and writing go through the local source.
     */
    override var bindingData: BindingData
        get() = localSource.bindingData
        set(value) {
            localSource.bindingData = value
        }

    override fun saveGpsRequestTime(user: UserRecord, pet: BasePetRecord): Observable<Boolean> {
        // Stores the request time locally; no remote call is made.
        return localSource.saveGpsRequestTime(user, pet)
    }

    override fun closeBlueTooth(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        return remoteSource.closeBlueTooth(user, tracker)
    }

    override fun isTrackerOnline(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        return remoteSource.isTrackerOnline(user, tracker)
    }

    override fun uploadLocationCache(
        user: UserRecord,
        pet: BasePetRecord,
        cache: LocationCache
    ): Observable<Boolean> {
        return localSource.uploadLocationCache(user, pet, cache)
    }

    override fun reportWifiLocation(
        user: UserRecord,
        tid: Long,
        wifiData: WifiData,
        location: DeviceLocation?
    ): Observable<Boolean> {
        // location may be null and is passed on as given.
        return remoteSource.reportWifiLocation(user, tid, wifiData, location)
    }

    override fun reportWifiLocations(
        user: UserRecord,
        tid: Long,
        wifis: List<Pair<WifiData, ILatLng?>>
    ): Observable<Boolean> {
        // Sends all pairs in one remote call; each pair may lack a location.
        return remoteSource.reportWifiLocations(user, tid, wifis)
    }

    override fun transferPawfitAudio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Observable<UploadAudioResp> {
        // On success, the server id is copied into the audio, and every in-memory record with that
        // id is removed before the audio is added. For example, ids [2, 7] with a returned id 5
        // give [2, 5, 7]; a returned id 7 replaces the old 7, giving [2, 7]. The tracker is not
        // saved here.
        return remoteSource.transferPawfitAudio(user, tracker, audio)
            .doOnNext {
                audio.id = it.id
                val each = tracker.audios.iterator()
                while (each.hasNext()) {
                    val record = each.next()
                    if (record.id == audio.id) {
                        each.remove()
                    }
                }
                tracker.audios.add(audio)
                // Lists with one element are already in order, so sorting is skipped.
                if (tracker.audios.size > 1) {
                    tracker.audios.sortBy { record -> record.id }
                }
            }

    }

    override fun queryOnlineStatus(
        user: UserRecord,
        trackId: Long
    ): Observable<JsonResponse<Void>> {
        return remoteSource.queryOnlineStatus(user, trackId)
    }

    override fun startLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Observable<JsonResponse<Void>> {
        return remoteSource.startLiveTrack(user, pet, liveTrackSwitch)
    }

    override fun stopLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Observable<JsonResponse<Void>> {
        return remoteSource.stopLiveTrack(user, pet, liveTrackSwitch)
    }

    /**
     * Switches the tracker's functions on (starttracking, [startLiveTrack]) or off
     * (stoptracking, [stopLiveTrack]).
     */
    fun changeLiveTrackSwitch(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean
    ): Observable<JsonResponse<Void>> {
        // Only chooses the remote call; the local live-track flag is set separately through
        // setLiveTrackOpen.
        return if (isOpen) {
            startLiveTrack(user, pet, liveTrackSwitch)
        } else {
            stopLiveTrack(user, pet, liveTrackSwitch)
        }
    }

    /**
     * Asks the pet's tracker for its location (querylocation, the call [queryLocation] makes).
     */
    fun requestGpsLocation(user: UserRecord, pet: BasePetRecord): Observable<JsonResponse<Void>> {
        // The pet's tid is used as the track id.
        return queryLocation(user, pet.tid)
    }

    /**
     * Ends the app's side of a GPS request: the pet's gpsRequestTime is stored ([saveGpsRequestTime]),
     * so the live check counts as opened from this phone.
     */
    fun stopGpsLocation(user: UserRecord, pet: BasePetRecord): Observable<Boolean> {
        return saveGpsRequestTime(user, pet)
    }

    /**
     * Plays the audio on the pet's tracker (playpawfitaudio, the call [playPawfitAudio] makes).
     */
    fun playVoice(user: UserRecord, pet: BasePetRecord, audio: AudioData): Observable<Boolean> {
        return playPawfitAudio(user, pet, audio)
    }

    override fun getWifiList(
        user: UserRecord,
        tid: Long
    ): Observable<JsonResponse<List<WifiData>>> {
        return remoteSource.getWifiList(user, tid)
    }

    override fun saveUpdateStatus(user: UserRecord, deviceUpdateStatus: DeviceUpdateStatus?) {
        // A null status is passed to the local source unchanged.
        localSource.saveUpdateStatus(user, deviceUpdateStatus)
    }

    override fun updateTemperatureThreshold(
        user: UserRecord,
        pid: Long,
        tid: Long,
        up: Int,
        low: Int
    ): Observable<Boolean> {
        // The upper and lower limits are sent as given; no range or order check is made here.
        return remoteSource.updateTemperatureThreshold(user, pid, tid, up, low)
    }

    override fun ignoreVersion(
        user: UserRecord,
        trackers: List<TrackerRecord>,
        version: TrackerVersion
    ): Observable<Unit> {
        // Applies one version to all the given trackers through the local source.
        return localSource.ignoreVersion(user, trackers, version)
    }


    override fun resetHomeWifi(user: UserRecord, tid: Long): Observable<Boolean> {
        // Remote only; no local record is changed.
        return remoteSource.resetHomeWifi(user, tid)
    }

    override fun setPaceCounterSetting(user: UserRecord, tid: Long): Observable<Boolean> {
        return remoteSource.setPaceCounterSetting(user, tid)
    }
}
