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

import kotlin.Pair
import kotlin.Unit

interface TrackDataSource {

    fun getTrackerFromRecord(user: UserRecord, tracker: TrackerRecord): Observable<ResetDataRecord>

    /**
     * Nothing is returned, not even an Observable, so callers get no completion or result signal
     * from this call.
     */
    fun updateTrackData(user: UserRecord, tracker: TrackerRecord, data: Long)

    fun  updateTrackerPet(user: UserRecord, pet: BasePetRecord)

    /**
     * Unlike getTrackerFromRecord, this returns the record directly, so all its work finishes on
     * the calling thread before it returns.
     */
    fun resetTrackerData(user: UserRecord, tracker: TrackerRecord,data: Long): ResetDataRecord

    fun checkTrackerOwner(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun checkTrackerBound(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun isTrackerActive(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun registerTracker(user: UserRecord, pid: Long, tracker: TrackerRecord,isRegister: Boolean): Observable<Long>

    fun setPowerSaveMode(user: UserRecord, tracker: TrackerRecord, powermode: Boolean): Observable<Boolean>

    fun requestLiveTrackSwitch(user: UserRecord,pet: BasePetRecord,liveTrackSwitch: LiveTrackSwitch): Observable<JsonResponse<Void>>

    fun changeLiveTrackSwitch(user: UserRecord,pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch): Observable<JsonResponse<Void>>

    fun isPetTracked(user: UserRecord, pet: BasePetRecord):Observable<Boolean>

    fun getTrackerOwner(user: UserRecord, identity: String): Observable<TrackerOwner>

    fun getTrackerType(user: UserRecord, identity: String): Observable<TrackerType>

    /**
     * The stream emits Unit, not per-tracker results, so callers cannot tell from it which
     * trackers in the list were upgraded.
     */
    fun upgradeTrackers(user: UserRecord, trackers: List<TrackerRecord>, version: TrackerVersion): Observable<Unit>

    fun updateTrackerVersion(user: UserRecord, tracker: TrackerRecord, version: TrackerVersion): Observable<Boolean>

    fun upgradeTracker(user: UserRecord, tracker: TrackerRecord, newVersion: TrackerVersion): Observable<Boolean>

    fun checkFirmwareVersion(user: UserRecord, tracker: TrackerRecord, resumeOnError: Boolean): Observable<TrackerVersion>

    fun refreshTracker(user: UserRecord, tracker: TrackerRecord)

    /**
     * The status is nullable, so callers may pass null here, and getUpdateStatus below likewise
     * returns a nullable value that callers must check.
     */
    fun saveUpdateStatus(user: UserRecord, deviceUpdateStatus: DeviceUpdateStatus?)

    fun getUpdateStatus(user: UserRecord): DeviceUpdateStatus?

    fun deleteTracker(user: UserRecord, tid: Long): Observable<Boolean>

    fun unbindTracker(user: UserRecord, tid: Long): Observable<Boolean>

    fun checkTrackerStatus(user: UserRecord, tid: Long): Observable<Boolean>

    fun getDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<DataUsage>

    fun updatePetTime(user: UserRecord, pet: BasePetRecord,time:Long): Observable<Boolean>

    fun switchTrackerState(user: UserRecord, tracker: TrackerRecord, open: Boolean): Observable<Boolean>

    fun getWifiData(user: UserRecord, tid: Long, page: Int): Observable<JsonResponse<List<WifiData>>>

    fun setBindingData(bindingData: BindingData)

    /**
     * Each pair ties one WifiData to the coordinate it was seen at, so the two must come from the
     * same observation.
     */
    fun reportWifiLocations(user: UserRecord, tid: Long, wifis: List<Pair<WifiData, ILatLng>>): Observable<Boolean>

    fun getTrackerId(user: UserRecord, identity: String): Observable<Long>

    fun verifyIdentity(identity: String): Observable<JsonResponse<Void>>

    fun setAudioForPet(user: UserRecord,pet: BasePetRecord, audio: AudioData):Observable<Boolean>

    fun sendAudioForPet(user: UserRecord,tracker: TrackerRecord, audio: AudioData):Observable<Boolean>

    fun uploadTrackAudio(user: UserRecord, tracker: TrackerRecord, audio: AudioData): Observable<UploadAudioResp>

    fun getTrackerVersion(user: UserRecord, tracker: TrackerRecord): Observable<TrackerVersion>

    fun getTrackerCount(user: UserRecord): Observable<Int>

    fun setTrackerVersion(user: UserRecord, tracker: TrackerRecord,version:String)

    fun uploadLocationCache(user: UserRecord, pet: BasePetRecord, cache: LocationCache): Observable<Boolean>

    fun updateLiveTrackSwitch(user: UserRecord,pet: BasePetRecord,liveTrackSwitch: LiveTrackSwitch, isOpen: Boolean)

    fun isTrackerOnline(user: UserRecord, tracker: TrackerRecord): Observable<Boolean>

    fun removeTrackData(user: UserRecord, trackId: Long): Observable<JsonResponse<Void>>

    fun deleteTrackData(user: UserRecord, trackId: Long): Observable<JsonResponse<Void>>

    fun clearTrackerData(user: UserRecord, tid: Long): Observable<JsonResponse<Void>>

    fun getTrackWifi(user: UserRecord, tid: Long): Observable<JsonResponse<List<WifiData>>>

    fun getLatestLocation(user: UserRecord,pet: BasePetRecord): Observable<LocationCache>

    //根据petRecord获取locationCache
    fun getLocationCaches(user: UserRecord, pet: List<BasePetRecord>): Observable<List<LocationCache>>

    /**
     * The location is nullable, so a Wi-Fi entry can be reported without a device fix, unlike
     * reportWifiLocations where every entry carries a non-null coordinate.
     */
    fun reportWifiLocation(user: UserRecord, tid: Long, wifiData: WifiData, location: DeviceLocation?): Observable<Boolean>

    fun getAudioList(user: UserRecord, pet: BasePetRecord): Observable<List<AudioData>>

    /**
     * Updates arrive through the callback instead of a returned stream, so this signature gives
     * the caller no handle to stop them.
     */
    fun observeTrackerExtras(user: UserRecord, pet: BasePetRecord, onTrackerExtraUpdate: (TrackerExtras)-> Unit)


    /**
     * The return type is non-null, so callers need no null check on the result.
     */
    fun getBindingData(): BindingData

    fun updateRangeThreshold(user: UserRecord, pid: Long, tid: Long, up: Int, low: Int): Observable<Boolean>
}
