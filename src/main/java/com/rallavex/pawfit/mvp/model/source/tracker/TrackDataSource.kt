/*
 * Declares the pet tracker operations that the app's repository and its local and remote data
 * sources share: Wi-Fi lists, location caches, power and Bluetooth settings, firmware versions,
 * audio clips, live tracking and data usage. Most calls take the signed-in UserRecord plus a
 * TrackerRecord, a pet record or a raw tracker id, and return an RxJava Observable that the caller
 * must subscribe to for the result. The rest return Unit or a value directly, and
 * observeTrackerExtras reports updates through a callback. The mutable bindingData property is
 * state that the implementer keeps between calls.
 */
package com.rallavex.pawfit.mvp.model.source.tracker

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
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
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable

/**
 * Both the repository and its local and remote sources implement this; a source answers the
 * calls that are not its side's job with notImplement().
 */
interface TrackDataSource {

    /**
     * The page index selects one slice of the tracker's Wi-Fi entries, while getWifiList takes
     * only the tracker id and has no paging.
     */
    fun getWifiPage(user: UserRecord, tid: Long, page: Int): Observable<JsonResponse<List<WifiData>>>

    /**
     * Emits a single list covering every pet passed in, whereas queryLocationCache handles one pet
     * per call.
     */
    fun queryLocationCacheList(
        user: UserRecord,
        pets: List<BasePetRecord>
    ): Observable<List<LocationCache>>

    fun queryLocationCache(user: UserRecord, pet: BasePetRecord): Observable<LocationCache>

    fun setPowerSaveMode(
        user: UserRecord,
        tracker: TrackerRecord,
        powermode: Boolean
    ): Observable<Boolean>

    /**
     * Opening takes a pet and a time value, but closeBlueTooth takes a tracker, so callers need
     * both records to open and later close Bluetooth.
     */
    fun openBlueTooth(user: UserRecord, pet: BasePetRecord, time: Long): Observable<Boolean>

    /**
     * Unlike getResetData, this returns the record directly, so all its work finishes on
     * the calling thread before it returns.
     */
    fun resetTrackerData(user: UserRecord, tracker: TrackerRecord, data: Long): ResetDataRecord

    /**
     * Returns Unit, so the caller gets neither a result nor an error from this call.
     */
    fun refreshTracker(user: UserRecord, tracker: TrackerRecord)

    /**
     * Takes an explicit open flag and returns nothing, unlike startLiveTrack and stopLiveTrack,
     * which each emit a response.
     */
    fun setLiveTrackOpen(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean
    )

    fun resetDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun setPowerSave(user: UserRecord, tracker: TrackerRecord, open: Boolean): Observable<Boolean>

    fun updateTrackData(user: UserRecord, tracker: TrackerRecord, data: Long)

    fun deletePawfitAudio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Observable<Boolean>

    fun queryPowerMode(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun queryCurrentVersion(
        user: UserRecord,
        tracker: TrackerRecord,
        resumeOnError: Boolean
    ): Observable<TrackerVersion>

    fun queryPawfitAudio(user: UserRecord, pet: BasePetRecord): Observable<List<AudioData>>

    /**
     * A JsonResponse<Void> has no typed body, so only the response wrapper itself tells the caller
     * how the request went.
     */
    fun queryLocation(user: UserRecord, trackId: Long): Observable<JsonResponse<Void>>

    fun queryPower(user: UserRecord, tid: Long): Observable<Boolean>

    fun queryLatestVersion(user: UserRecord, tracker: TrackerRecord): Observable<TrackerVersion>

    /**
     * Looks up a tracker by its identity string, so it can be used before a numeric tid is known.
     * getTrackerType and getTrackerOwner look up the same way.
     */
    fun getTrackerId(user: UserRecord, identity: String): Observable<Long>

    fun getTrackerType(user: UserRecord, identity: String): Observable<TrackerType>

    fun getTrackerOwner(user: UserRecord, identity: String): Observable<TrackerOwner>

    fun transferTTSAudio(
        user: UserRecord,
        pid: Long,
        tracker: TrackerRecord,
        isRegister: Boolean
    ): Observable<Long>

    /**
     * The only function here that takes no UserRecord; it needs just the identity string.
     */
    fun queryOnlineStatusByIdentity(identity: String): Observable<JsonResponse<Void>>

    fun unbindTracker(user: UserRecord, tid: Long): Observable<Boolean>

    fun queryWifiList(user: UserRecord, tid: Long): Observable<JsonResponse<Void>>

    fun queryPowerByTid(user: UserRecord, tid: Long): Observable<Boolean>

    fun saveTracker(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    /**
     * Each update goes to the callback each time it arrives, and nothing is returned to cancel or
     * await it.
     */
    fun observeTrackerExtras(
        user: UserRecord,
        pet: BasePetRecord,
        onTrackerExtraUpdate: (extras: TrackerExtras) -> Unit
    )

    fun getAudioQuota(user: UserRecord): Observable<Int>

    fun updateTrackerVersion(
        user: UserRecord,
        tracker: TrackerRecord,
        version: TrackerVersion
    ): Observable<Boolean>

    fun setTrackerVersion(user: UserRecord, tracker: TrackerRecord, version: String)

    fun updateFirmware(
        user: UserRecord,
        tracker: TrackerRecord,
        newVersion: TrackerVersion
    ): Observable<Boolean>

    fun getResetData(user: UserRecord, tracker: TrackerRecord): Observable<ResetDataRecord>

    /**
     * Reads the stored status synchronously and may return null. saveUpdateStatus also accepts
     * null, so the two calls can clear the status as well as set it.
     */
    fun getUpdateStatus(user: UserRecord): DeviceUpdateStatus?

    fun updateTrackerPet(user: UserRecord, pet: BasePetRecord)

    fun queryDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<DataUsage>

    fun playPawfitAudio(user: UserRecord, pet: BasePetRecord, audio: AudioData): Observable<Boolean>

    /**
     * A read-write property, so whatever binding data one caller sets is what later callers read
     * from the same implementer.
     */
    var bindingData: BindingData

    fun saveGpsRequestTime(user: UserRecord, pet: BasePetRecord): Observable<Boolean>

    fun closeBlueTooth(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    /**
     * Whether the server sees the tracker online now.
     */
    fun isTrackerOnline(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun uploadLocationCache(
        user: UserRecord,
        pet: BasePetRecord,
        cache: LocationCache
    ): Observable<Boolean>

    /**
     * The location is nullable, so a Wi-Fi entry can be reported without coordinates.
     * reportWifiLocations sends many entries in one call, each with its own nullable point.
     */
    fun reportWifiLocation(
        user: UserRecord,
        tid: Long,
        wifiData: WifiData,
        location: DeviceLocation?
    ): Observable<Boolean>

    fun reportWifiLocations(
        user: UserRecord,
        tid: Long,
        wifis: List<Pair<WifiData, ILatLng?>>
    ): Observable<Boolean>

    fun transferPawfitAudio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Observable<UploadAudioResp>

    fun queryOnlineStatus(user: UserRecord, trackId: Long): Observable<JsonResponse<Void>>

    fun startLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Observable<JsonResponse<Void>>

    fun stopLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Observable<JsonResponse<Void>>

    fun getWifiList(user: UserRecord, tid: Long): Observable<JsonResponse<List<WifiData>>>

    fun saveUpdateStatus(user: UserRecord, deviceUpdateStatus: DeviceUpdateStatus?)

    /**
     * The upper and lower limits are plain Ints, so nothing in the signature ensures that up is
     * greater than low.
     */
    fun updateTemperatureThreshold(
        user: UserRecord,
        pid: Long,
        tid: Long,
        up: Int,
        low: Int
    ): Observable<Boolean>

    /**
     * Marks one version as ignored for every tracker in the list and emits Unit rather than a
     * success flag.
     */
    fun ignoreVersion(
        user: UserRecord,
        trackers: List<TrackerRecord>,
        version: TrackerVersion
    ): Observable<Unit>

    fun resetHomeWifi(user: UserRecord, tid: Long): Observable<Boolean>

    /**
     * Takes only the tracker id and no setting value, so the caller supplies nothing to change.
     */
    fun setPaceCounterSetting(user: UserRecord, tid: Long): Observable<Boolean>
}
