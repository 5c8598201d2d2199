/*
 * Turns each tracker operation into one TrackApi request and shapes the reply for callers as a
 * Boolean, a data bean or a raw JsonResponse. Most requests carry the user's uid and sid. The
 * location queries also send a digest key built from those values, the tracker ids and
 * Const.getKeyChars(). The isTR3OrAbove check picks the request for Bluetooth and firmware
 * updates. The online-status queries go through the private convert extension. The only mutable
 * state is bindingData, and no method in this class reads or writes it.
 */
package com.rallavex.pawfit.mvp.model.source.tracker.remote

import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.convertResponses
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.mapToData
import com.rallavex.pawfit.ext.mapToSuccess
import com.rallavex.pawfit.ext.retryTimes
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.BindingData
import com.rallavex.pawfit.mvp.model.jsonbean.DataUsage
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.LocationCache
import com.rallavex.pawfit.mvp.model.jsonbean.OnlineResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerOwner
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.jsonbean.UploadAudioResp
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.protocol.api.TrackApi
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataSource
import io.reactivex.Observable

/**
 * Remote side of TrackDataSource. Members typed Nothing never return normally, because
 * notImplement() is their whole body. The others run on the IO scheduler via subscribeOnIo() and
 * mostly pass through retryTimes() and convertResponses().
 */
class TrackRemoteDataSource(private val trackApi: TrackApi) : TrackDataSource {

    /**
     * Starts as BindingData.empty and is only held here, since no method of this class reads or
     * assigns it after construction.
     */
    override var bindingData: BindingData = BindingData.empty

    /**
     * Sends the upper and lower bounds for one pet and tracker; the trailing 0 is the same on
     * every call, so callers cannot change it. mapToSuccess reduces the reply to a Boolean.
     */
    override fun updateTemperatureThreshold(
        user: UserRecord,
        pid: Long,
        tid: Long,
        up: Int,
        low: Int
    ): Observable<Boolean> {
        return trackApi.setWarningTemperature(
            "1",
            "1",
            user.uid,
            user.sid,
            pid,
            tid, up, low, 0
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Takes a TrackerRecord and reads its trackerExtras, while openBlueTooth checks the pet record
     * instead.
     */
    override fun closeBlueTooth(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        // TR3 or above trackers skip this request
        if (tracker.trackerExtras.isTR3OrAbove()) {
            // Observable.just has no subscribeOnIo, so this true is emitted at once on the
            // subscribing thread and no request is made.
            return Observable.just(true)
        }
        return trackApi.bluetoothOff(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Unlike queryOnlineStatus, which goes through convert and counts missing data as online, this
     * unwraps the data with mapToData and emits its isOnline flag.
     */
    override fun isTrackerOnline(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        return trackApi.getOnlineStatus(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
            .map { it.isOnline }
    }

    /**
     * Only asks the server to reset the count; resetTrackerData, which could touch the record, has
     * no body in this class.
     */
    override fun resetDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        return trackApi.resetUsedData(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Like the other notImplement members, this has no remote counterpart here, so a caller
     * needing extras updates must get them from another TrackDataSource.
     */
    override fun observeTrackerExtras(
        user: UserRecord,
        pet: BasePetRecord,
        onTrackerExtraUpdate: (TrackerExtras) -> Unit
    ): Nothing = notImplement()

    /**
     * Returns the JsonResponse itself rather than a Boolean, so the caller decides what a
     * successful start means.
     */
    override fun startLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Observable<JsonResponse<Void>> {
        // The switch is turned into a map with the shared Gson instance, and each of its fields is
        // sent as a query parameter.
        return trackApi.startTracking(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.tid,
            GsonsHolder.getInstance().convertSycn<Map<String, Any>>(liveTrackSwitch)
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
    }

    override fun stopLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Observable<JsonResponse<Void>> {
        // Same encoding of the switch as startLiveTrack, so both requests carry identical
        // payload shapes.
        return trackApi.stopTracking(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.tid,
            GsonsHolder.getInstance().convertSycn<Map<String, Any>>(liveTrackSwitch)
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
    }

    override fun getUpdateStatus(user: UserRecord): Nothing = notImplement()

    override fun saveUpdateStatus(user: UserRecord, deviceUpdateStatus: DeviceUpdateStatus?): Nothing = notImplement()

    /**
     * Takes the tracker id directly rather than a TrackerRecord, so callers without a loaded
     * record can still reset it.
     */
    override fun resetHomeWifi(user: UserRecord, tid: Long): Observable<Boolean> {
        return trackApi.resetHomeWifi(
            "1",
            "1",
            user.uid,
            user.sid,
            tid,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Sends the tid with a null identity. getTrackerId uses the same endpoint the other way round,
     * with a null tid and an identity, so each call fills exactly one of the two keys.
     */
    override fun queryPower(user: UserRecord, tid: Long): Observable<Boolean> {
        return trackApi.queryPower(
            "1",
            "1",
            user.uid,
            user.sid,
            tid,
            null
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Every value except tracker is a fixed constant, so each tracker receives the same settings.
     * The keys go to the server exactly as written, so renaming one changes what the server
     * receives.
     */
    override fun setPaceCounterSetting(user: UserRecord, tid: Long): Observable<Boolean> {
        return trackApi.setPaceCounterSetting(
            "1",
            "1",
            user.uid,
            user.sid,
            hashMapOf<String, Any>(
                "tracker" to tid,
                "minthresh" to 362,
                "dynthrscale" to 8,
                "dynthrduration" to 32,
                "minpekdistance" to 3,
                "minstpcounts" to 2,
                "minstpcntwindow" to 64,
                "param1" to 1,
                "param2" to 0
            )
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Sends only the identity, with no uid or sid. The reply is reduced by convert to success only
     * when the tracker is online or reports no status.
     */
    override fun queryOnlineStatusByIdentity(identity: String): Observable<JsonResponse<Void>> {
        return trackApi.isOnline("1", "1", identity)
            .subscribeOnIo()
            .retryTimes()
            .convert()
    }

    override fun unbindTracker(user: UserRecord, tid: Long): Nothing = notImplement()

    override fun queryPowerByTid(user: UserRecord, tid: Long): Nothing = notImplement()

    override fun getResetData(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    override fun saveGpsRequestTime(user: UserRecord, pet: BasePetRecord): Nothing = notImplement()

    override fun setTrackerVersion(user: UserRecord, tracker: TrackerRecord, version: String): Nothing =
        notImplement()

    override fun updateTrackerPet(user: UserRecord, pet: BasePetRecord): Nothing = notImplement()

    /**
     * Looks up the owner by identity rather than tid, so it works before a tid is known. mapToData
     * emits the TrackerOwner bean.
     */
    override fun getTrackerOwner(user: UserRecord, identity: String): Observable<TrackerOwner> {
        return trackApi.getOwner(
            "1",
            "1",
            user.uid,
            user.sid,
            identity
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override fun transferTTSAudio(
        user: UserRecord,
        pid: Long,
        tracker: TrackerRecord,
        isRegister: Boolean
    ): Observable<Long> {
        // The result falls back to the device clock when the server returns no time. This call has
        // no retryTimes, so a connection failure surfaces on the first attempt.
        return trackApi.transferAudio(
            "1",
            "1",
            user.uid,
            user.sid,
            pid,
            tracker.tid,
            null
        ).subscribeOnIo()
            .convertResponses()
            .map { it.data.time ?: System.currentTimeMillis() }
    }

    /**
     * Reads tid straight from the data with map instead of mapToData. A tracker known only by
     * identity gets its id here.
     */
    override fun getTrackerId(user: UserRecord, identity: String): Observable<Long> {
        return trackApi.queryPower(
            "1",
            "1",
            user.uid,
            user.sid,
            null,
            identity
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map { it.data.tid }
    }

    /**
     * Emits only the quoto field of the response data as the quota count.
     */
    override fun getAudioQuota(user: UserRecord): Observable<Int> {
        return trackApi.getIdAudioQuota(
            "1",
            "1",
            user.uid,
            user.sid,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
            .map { it.quoto }
    }

    /**
     * Passes pet.tid. The list comes from the response's data through a plain map, not mapToData.
     */
    override fun queryPawfitAudio(
        user: UserRecord,
        pet: BasePetRecord
    ): Observable<List<AudioData>> {
        return trackApi.listPawfitAudio(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.tid,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses().map { it.data }
    }

    /**
     * Resolves the type from an identity string, so no TrackerRecord is needed yet.
     */
    override fun getTrackerType(user: UserRecord, identity: String): Observable<TrackerType> {
        return trackApi.getTrackerType(
            "1",
            "1",
            user.uid,
            user.sid,
            identity
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * Sends the audio's url, audioId, name and millis as separate fields. mapToData emits the
     * server's UploadAudioResp.
     */
    override fun transferPawfitAudio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Observable<UploadAudioResp> {
        return trackApi.transferPawfitAudio(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid,
            audio.url,
            audio.audioId,
            audio.name,
            audio.millis
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override fun refreshTracker(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    override fun queryWifiList(
        user: UserRecord,
        tid: Long
    ): Observable<JsonResponse<Void>> {
        // No convertResponses, so a failed JsonResponse reaches the caller as a normal value, not as an
        // error.
        return trackApi.queryWifiList("1", "1", tid)
            .subscribeOnIo()
            .retryTimes()
    }

    /**
     * The TrackerVersion emitted here has the version and p3UpdateInfo fields that updateFirmware
     * reads from its newVersion argument.
     */
    override fun queryLatestVersion(
        user: UserRecord,
        tracker: TrackerRecord
    ): Observable<TrackerVersion> {
        return trackApi.getFirmwareLatestVersion(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override fun queryLocationCacheList(
        user: UserRecord,
        pet: List<BasePetRecord>
    ): Observable<List<LocationCache>> {
        // For pets with tids 12 and 34, petIds is "12,34". An empty list gives "", so the key is
        // then built from sid, uid and the key chars alone.
        val petIds = pet.joinToString(",") { it.tid.toString() }
        // The key is a digest of sid, uid, the joined ids and Const.getKeyChars() in that order.
        // Reordering the parts or changing the separator in petIds yields a different digest.
        // petIds is sent alongside it, so both must come from the same string.
        val makeKey =
            DigestUtils.digest(user.sid + user.uid + petIds + Const.getKeyChars())
        return trackApi.getLocationCaches(
            "1",
            "1",
            user.uid,
            user.sid,
            petIds,
            makeKey
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * With one pet, the digest input matches queryLocationCacheList for a single-element list,
     * because joinToString adds no comma for one id.
     */
    override fun queryLocationCache(
        user: UserRecord,
        pet: BasePetRecord
    ): Observable<LocationCache> {
        // The key is built inline from sid, uid, tid and Const.getKeyChars() in the same order as
        // queryLocationCacheList, so the server can check it the same way.
        return trackApi.getLocationCache(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.tid,
            DigestUtils.digest(user.sid + user.uid + pet.tid + Const.getKeyChars())
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * Same endpoint as isTrackerOnline but keyed by a bare trackId. The reply is reduced by
     * convert instead of being unwrapped.
     */
    override fun queryOnlineStatus(
        user: UserRecord,
        trackId: Long
    ): Observable<JsonResponse<Void>> {

        return trackApi.getOnlineStatus(
            "1",
            "1",
            user.uid,
            user.sid,
            trackId
        ).subscribeOnIo()
            .retryTimes()
            .convert()
    }

    /**
     * mapToData emits the DataUsage bean for tracker.tid; the counter can be cleared with
     * resetDataUsage.
     */
    override fun queryDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<DataUsage> {
        return trackApi.getUsedData(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    /**
     * Sends only tid and page, with no uid or sid, and passes page as given. There is no
     * convertResponses, so the caller checks success on the raw paged response.
     */
    override fun getWifiPage(
        user: UserRecord,
        tid: Long,
        page: Int
    ): Observable<JsonResponse<List<WifiData>>> {
        return trackApi.getWifiListByPage(
            "1",
            "1",
            tid,
            page
        ).subscribeOnIo()
            .retryTimes()
    }

    /**
     * Same shape as getWifiPage but without a page number, so the caller receives the server's
     * list response as it stands.
     */
    override fun getWifiList(
        user: UserRecord,
        tid: Long
    ): Observable<JsonResponse<List<WifiData>>> {
        return trackApi.getWifiList(
            "1",
            "1",
            tid,
        ).subscribeOnIo()
            .retryTimes()
    }

    override fun reportWifiLocations(
        user: UserRecord,
        tid: Long,
        wifis: List<Pair<WifiData, ILatLng?>>
    ): Observable<Boolean> {
        // Builds a flat form map whose bracketed keys encode a list of wifis for setWifis.
        val map: HashMap<String, String> = HashMap()
        map["data.tracker"] = tid.toString()
        // an empty list clears the tracker's wifis on the server
        if (wifis.isEmpty()) {
            map["data.action"] = "DELETE"
        } else {
            // For two wifis where only the first has a location, the keys are data.wifis[0][mac],
            // [0][ssid], [0][latitude], [0][longitude], then data.wifis[1][mac] and [1][ssid].
            // Indices follow list position from 0 with no gaps.
            map["data.action"] = "SET"
            wifis.forEachIndexed { index, pair ->
                val wifi = pair.first
                val loc = pair.second
                map["data.wifis[$index][mac]"] = wifi.macAddress
                // A null ssid is sent as an empty string, so every entry always has both mac and
                // ssid keys.
                map["data.wifis[$index][ssid]"] = wifi.ssid ?: ""
                // Without a location, the latitude and longitude keys are left out entirely rather
                // than sent empty.
                if (loc != null) {
                    map["data.wifis[$index][latitude]"] = loc.latitudeValue.toString()
                    map["data.wifis[$index][longitude]"] = loc.longitudeValue.toString()
                }
            }
        }
        return trackApi.setWifis(
            "1",
            "1",
            user.uid,
            user.sid,
            map,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Sends one wifi through setHomeWifi as separate fields. Unlike reportWifiLocations, ssid is
     * passed as it is, possibly null.
     */
    override fun reportWifiLocation(
        user: UserRecord,
        tid: Long,
        wifiData: WifiData,
        location: DeviceLocation?
    ): Observable<Boolean> {
        // With a null location, latitude, longitude and accuracy are all passed as null.
        return trackApi.setHomeWifi(
            "1",
            "1",
            user.uid,
            user.sid,
            tid,
            wifiData.macAddress,
            wifiData.ssid,
            location?.latitude,
            location?.longitude,
            location?.accuracy
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Identifies the clip by audioId alone and the device by pet.tid.
     */
    override fun playPawfitAudio(
        user: UserRecord,
        pet: BasePetRecord,
        audio: AudioData
    ): Observable<Boolean> {
        return trackApi.playPawfitAudio(
            "1",
            "1",
            user.uid,
            user.sid,
            pet.tid,
            audio.audioId
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Uses tracker.tid and audio.audioId. Its result is reduced to a Boolean like playPawfitAudio.
     */
    override fun deletePawfitAudio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Observable<Boolean> {
        return trackApi.deletePawfitAudio(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid,
            audio.audioId
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun updateFirmware(
        user: UserRecord,
        tracker: TrackerRecord,
        newVersion: TrackerVersion
    ): Observable<Boolean> {
        // job is a val assigned exactly once in each branch, so every path reaches the shared
        // pipeline below with one request.
        val job: Observable<JsonResponse<Void>>
        // TR3 or above trackers need the p3UpdateInfo package. Older ones get a file name built
        // from both versions, for example version 1.2 updating to 1.3 becomes "1.2-1.3.bin".
        if (tracker.trackerExtras.isTR3OrAbove()) {
            val p3UpdateInfo =
                newVersion.p3UpdateInfo
            // Without p3UpdateInfo no request is made; the error Observable carries the error of a
            // locally created response with the error_send_request message.
            if (p3UpdateInfo == null) {
                job =
                    Observable.error(
                        JsonResponse.createErrorResp<Void>(
                            getString2(R.string.error_send_request)
                        ).error
                    )
            } else {
                // Passes url, checksum, size and version from p3UpdateInfo, so all four must
                // belong to the same firmware package.
                job = trackApi.upgradeFirmware(
                    "1",
                    "1",
                    user.uid,
                    user.sid,
                    tracker.tid,
                    p3UpdateInfo.url,
                    p3UpdateInfo.checksum,
                    p3UpdateInfo.size,
                    p3UpdateInfo.version
                )
            }
        } else {
            // older trackers take the firmware file named "<current>-<new>.bin"
            job = trackApi.fotaUpgrade(
                "1",
                "1",
                user.uid,
                user.sid,
                tracker.tid,
                "${tracker.version}-${newVersion.version}.bin"
            )
        }
        // The error branch also passes through retryTimes and convertResponses, so callers see
        // both outcomes through the same chain.
        return job
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun resetTrackerData(
        user: UserRecord,
        tracker: TrackerRecord,
        data: Long
    ): Nothing = notImplement()

    override fun ignoreVersion(user: UserRecord, trackers: List<TrackerRecord>, version: TrackerVersion): Nothing =
        notImplement()

    /**
     * Checks the pet record itself with isTR3OrAbove, unlike closeBlueTooth, which checks the
     * tracker's extras.
     */
    override fun openBlueTooth(user: UserRecord, pet: BasePetRecord, time: Long): Observable<Boolean> {
        // TR3 or above pets skip this request
        if (pet.isTR3OrAbove()) {
            // Emitted synchronously with no request, as in closeBlueTooth.
            return Observable.just(true)
        }
        // time is passed to bluetoothOn as given.
        return trackApi.bluetoothOn("1", "1", user.uid, user.sid, pet.tid, time)
            .subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    override fun updateTrackData(
        user: UserRecord,
        tracker: TrackerRecord,
        data: Long
    ): Nothing = notImplement()

    /**
     * Passes open as the power-mode flag. The current state can be read back with queryPowerMode.
     */
    override fun setPowerSave(
        user: UserRecord,
        tracker: TrackerRecord,
        open: Boolean
    ): Observable<Boolean> {
        return trackApi.setPowerMode(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid,
            open
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToSuccess()
    }

    /**
     * Emits data.enable directly through map, without mapToData.
     */
    override fun queryPowerMode(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        return trackApi.getPowerMode(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid,
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .map { it.data.enable }
    }

    override fun saveTracker(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    /**
     * Same pipeline as queryLatestVersion but reads the firmware version currently reported for
     * tracker.tid.
     */
    override fun queryCurrentVersion(user: UserRecord, tracker: TrackerRecord, resumeOnError: Boolean): Observable<TrackerVersion> {
        return trackApi.getFirmwareVersion(
            "1",
            "1",
            user.uid,
            user.sid,
            tracker.tid
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
            .mapToData()
    }

    override fun queryLocation(user: UserRecord, trackId: Long): Observable<JsonResponse<Void>> {
        // Same key recipe as queryLocationCache, with trackId in place of pet.tid.
        val makeKey =
            DigestUtils.digest(user.sid + user.uid + trackId + Const.getKeyChars())
        // convertResponses runs but nothing is unwrapped, so the caller receives the bare
        // JsonResponse.
        return trackApi.queryLocation(
            "1",
            "1",
            user.uid,
            user.sid,
            trackId,
            makeKey
        ).subscribeOnIo()
            .retryTimes()
            .convertResponses()
    }

    override fun setLiveTrackOpen(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean
    ): Nothing = notImplement()

    override fun updateTrackerVersion(
        user: UserRecord,
        tracker: TrackerRecord,
        version: TrackerVersion
    ): Nothing = notImplement()

    override fun uploadLocationCache(
        user: UserRecord,
        pet: BasePetRecord,
        cache: LocationCache
    ): Nothing = notImplement()

    override fun setPowerSaveMode(user: UserRecord, tracker: TrackerRecord, powermode: Boolean): Nothing =
        notImplement()

    /**
     * Maps an online-status response to a plain response: success only when the request
     * succeeded and the tracker is online or no status came back, otherwise code 400.
     */
    private fun Observable<JsonResponse<OnlineResponse>>.convert(): Observable<JsonResponse<Void>> {
        // Shared by queryOnlineStatusByIdentity and queryOnlineStatus, which both reduce an OnlineResponse to a
        // bare success or failure.
        return map<JsonResponse<Void>> {
            // For example, a successful response with no data passes as success. A successful
            // response whose tracker is offline falls through to 400, and so does any failed
            // response, whatever its data.
            if (it.isSuccess) {
                val response = it.data
                if (response == null || response.isOnline) {
                    // The early return leaves the map lambda with the response converted by
                    // toVoid, skipping the error path below.
                    return@map it.toVoid()
                }
            }
            // Every failed request and every offline tracker collapse into code 400, so the
            // server's own code and message are dropped here before convertResponses turns them into an
            // error.
            JsonResponse.createErrorResp(400)
        }.convertResponses()
    }
}
