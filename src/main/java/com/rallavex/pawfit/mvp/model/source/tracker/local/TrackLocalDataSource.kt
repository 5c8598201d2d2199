/*
 * Keeps tracker and pet state on the device. Changed records are written through UserDao, and a
 * few values (binding data, each tracker's last known location, per-user update status) are stored
 * in a SecurelyDataHolder. Most writers change the in-memory record first and then persist it with
 * an Observable on an IO scheduler, so callers see the new value at once and the database catches
 * up later. uploadLocationCache is the main path: it merges a server LocationCache into the pet's
 * TrackerExtras, picks the newer of the server and Bluetooth fixes, caches the location and saves
 * the record. Interface members typed Nothing can never return normally.
 */
package com.rallavex.pawfit.mvp.model.source.tracker.local

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.base.ext.notImplement
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.isBluetoothLocation
import com.rallavex.pawfit.ext.setBleLight
import com.rallavex.pawfit.ext.setBleSpeak
import com.rallavex.pawfit.ext.toLocationData
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.BindingData
import com.rallavex.pawfit.mvp.model.jsonbean.DataUsage
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.LiveCheckFinishMsg
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.LocationCache
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionInfoRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.guide.walk.WalkGuideDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataSource
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.value.TypeConst
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import kotlin.math.max
import kotlin.math.min
import org.greenrobot.eventbus.EventBus

/**
 * Local TrackDataSource backed by the injected UserDao for records and by dataHolder for key/value
 * entries.
 */
class TrackLocalDataSource(
        private val userDao: UserDao,
) : TrackDataSource {

    /**
     * dataHolder keys; deviceUpdateStatusKey is joined with the user's uid, so each user has a
     * separate update status entry.
     */
    companion object {
        const val deviceUpdateStatusKey = "DeviceUpdateStatus"
        const val cacheLatestVersionKey = "cacheLatestVersion"
        const val updateAudioMapKey = "UpdateAudioMap"
        const val lastCacheLocationKey = "EXTRA_LAST_CACHE_LOCATION_DATA"
        const val bindingIdentifyKey = "EXTRA_BINDING_IDENTIFY"

    }

    private val dataHolder: SecurelyDataHolder = SecurelyDataHolder.forTrackers()

    /**
     * Last known LocationData per tracker id. It is loaded once in init, is read by
     * uploadLocationCache when the server sends no location, and is saved whole under
     * lastCacheLocationKey on each cacheTrackExtras write.
     */
    private var locationCache: HashMap<Long, LocationData> = HashMap()
        set(value) {
            field = value
        }

    /**
     * Every assignment also stores the value under bindingIdentifyKey, so the stored copy follows
     * the field.
     */
    override var bindingData: BindingData = BindingData.empty
        set(value) {
            field = value
            dataHolder.putObject(bindingIdentifyKey, value)
        }

    init {
        // A TypeToken is needed because the generic map type is erased at runtime; an empty map is
        // the default when nothing is stored.
        locationCache = dataHolder.getObjectByTypeOrDefault(lastCacheLocationKey, object : TypeToken<HashMap<Long, LocationData>>() {}.type, HashMap<Long, LocationData>())
        // This assignment goes through the setter, so the loaded value, or empty, is written
        // straight back to dataHolder.
        bindingData = dataHolder.getObjectOrDefault(bindingIdentifyKey, BindingData::class.java, BindingData.empty)
        Logger.d("cacheLocation ： $locationCache")
    }

    /**
     * Hands the current extras to the callback synchronously on the caller's thread before
     * anything is saved. It then caches the location and writes the extras on IO: owned pets by
     * tid, others by pid. The empty error handler drops any failure of that write.
     */
    override fun observeTrackerExtras(
            user: UserRecord,
            pet: BasePetRecord,
            onTrackerExtraUpdate: (TrackerExtras) -> Unit,
    ) {
        val trackerExtras = pet.notNullTrackerExtras
        onTrackerExtraUpdate(trackerExtras)
        // The emitted 0 is only a trigger to move the work onto the IO scheduler.
        Observable.just(0)
            .observeOnIo()
            .subscribe({
                cacheTrackExtras(pet.tid, trackerExtras)
                when (pet) {
                    is PetRecord -> userDao.updatePetExtrasByTid(user.id, pet.tid, pet.trackerExtras)
                    else -> userDao.updatePetExtras(user.id, pet.pid, pet.trackerExtras)
                }
            }, {})
    }

    /**
     * latestVersion is set on the record at call time, but the database work runs only on
     * subscription. An insert failure is logged and does not stop updateVersionInfo, so the stream
     * still emits true.
     */
    override fun updateTrackerVersion(
            user: UserRecord,
            tracker: TrackerRecord,
            version: TrackerVersion,
    ): Observable<Boolean> {
        tracker.latestVersion = version
        return Observable.fromCallable {
            try {
                TrackerVersionInfoRecord().apply {
                    this.version = version.version
                    this.tid = tracker.tid
                    this.versionId = version.versionId
                    this.model = version.model
                    this.versionText = GsonsHolder.getGson().toJson(version)
                }.let {
                    userDao.insertVersionInfo(it)
                }
            } catch (e: Throwable) {
                AppLog.errorWithTag("saveTrackerLastestVersion", AppLog.getStackTraceString2(e))
            }
            userDao.updateVersionInfo(version, user.id, tracker.tid)
            true
        }.subscribeOnIo()
    }

    @Deprecated("")
    override fun refreshTracker(user: UserRecord, tracker: TrackerRecord) {
        // The flag is set in memory right away; the database write is fire-and-forget with no
        // result or error handling.
        tracker.baseSettingSuccess = true
        Observable.fromCallable {
            userDao.updateBaseSetting(user.id, tracker.tid, true)
        }.subscribeOnIo().subscribe()
    }

    /**
     * Members typed Nothing, here and below, never return normally, so callers must get these
     * operations from another TrackDataSource.
     */
    override fun queryLatestVersion(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    /**
     * Writes the pet's current gpsRequestTime only when the pet has a tracker: owned pets by tid,
     * invitees by pid. Other pet types write nothing. The stream always emits true.
     */
    override fun saveGpsRequestTime(user: UserRecord, pet: BasePetRecord): Observable<Boolean> {
        val isTracked = true
        return Observable.just(isTracked)
            .subscribeOnIo()
            .observeOnIo()
            .map {
                when (pet) {
                    is PetRecord -> if (pet.hasTracker()) userDao.updateGpsRequestTime(
                        user.id,
                        pet.tid,
                        pet.gpsRequestTime
                    )

                    is InviteePetRecord -> if (pet.hasTracker()) userDao.updateInviteeGpsRequestTime(
                        user.id,
                        pet.pid,
                        pet.gpsRequestTime
                    )

                    else -> null
                }
                it
            }
    }

    /**
     * Unlike most writers here, the DAO call runs on the caller's thread.
     */
    override fun updateTrackData(user: UserRecord, tracker: TrackerRecord, data: Long) {
        tracker.dataUsage = data
        userDao.updateDataUsage(user.id, tracker.tid, data)
    }

    override fun getTrackerType(user: UserRecord, identity: String): Nothing = notImplement()

    override fun queryLocationCache(user: UserRecord, pet: BasePetRecord): Nothing = notImplement()

    override fun queryLocationCacheList(user: UserRecord, pet: List<BasePetRecord>): Observable<List<LocationCache>> = notImplement()

    override fun queryCurrentVersion(
            user: UserRecord,
            tracker: TrackerRecord,
            resumeOnError: Boolean,
    ): Nothing = notImplement()

    override fun reportWifiLocations(user: UserRecord, tid: Long, wifis: List<Pair<WifiData, ILatLng?>>): Nothing = notImplement()

    override fun reportWifiLocation(
            user: UserRecord,
            tid: Long,
            wifiData: WifiData,
            location: DeviceLocation?,
    ): Nothing = notImplement()

    override fun getWifiPage(user: UserRecord, tid: Long, page: Int): Nothing = notImplement()

    /**
     * Stored under the key plus the user's uid; getUpdateStatus reads the same key back.
     */
    override fun saveUpdateStatus(user: UserRecord, deviceUpdateStatus: DeviceUpdateStatus?) {
        dataHolder.putObject("${deviceUpdateStatusKey}${user.uid}", deviceUpdateStatus)
    }

    override fun getUpdateStatus(user: UserRecord): DeviceUpdateStatus? {
        return dataHolder.getObject("${deviceUpdateStatusKey}${user.uid}", DeviceUpdateStatus::class.java)
    }

    override fun transferTTSAudio(user: UserRecord, pid: Long, tracker: TrackerRecord, isRegister: Boolean): Nothing = notImplement()

    override fun updateTemperatureThreshold(user: UserRecord, pid: Long, tid: Long, up: Int, low: Int): Nothing = notImplement()

    override fun queryWifiList(user: UserRecord, tid: Long): Nothing = notImplement()

    override fun unbindTracker(user: UserRecord, tid: Long): Nothing = notImplement()

    override fun queryLocation(user: UserRecord, trackId: Long): Nothing = notImplement()

    override fun queryOnlineStatus(user: UserRecord, trackId: Long): Nothing = notImplement()

    override fun resetDataUsage(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    override fun saveTracker(user: UserRecord, tracker: TrackerRecord): Observable<Boolean> {
        return Observable.fromCallable {
            userDao.saveTracker(tracker)
            true
        }.subscribeOnIo()
    }

    /**
     * Runs synchronously on the caller's thread, like updateTrackData.
     */
    override fun setTrackerVersion(user: UserRecord, tracker: TrackerRecord, version: String) {
        tracker.version = version
        userDao.saveVersion(user.id, tracker.tid, version)
    }

    /**
     * A no-update version gives an empty stream that completes without touching records. Otherwise
     * the records are marked only on subscription, on IO, and toSet collapses duplicate tids into
     * one update.
     */
    override fun ignoreVersion(user: UserRecord, trackers: List<TrackerRecord>, version: TrackerVersion): Observable<Unit> {
        if (version.isNoUpdate) return Observable.empty()
        return Observable.fromCallable {
            trackers.forEach {
                it.lastIgnoreVersion = version.version
            }
            val tids = trackers.map { it.tid }.toSet()
            userDao.updateIgnoreVersions(user.id, tids, version.version)
        }.subscribeOnIo()
    }

    override fun getAudioQuota(user: UserRecord): Nothing = notImplement()

    /**
     * Only the database row changes here; the in-memory tracker is left as it is.
     */
    override fun setPowerSave(user: UserRecord, tracker: TrackerRecord, open: Boolean): Observable<Boolean> {
        return Observable.fromCallable {
            userDao.updateTrackOpen(tracker.tid, user.id, open)
            true
        }.subscribeOnIo()
    }

    override fun openBlueTooth(user: UserRecord, pet: BasePetRecord, time: Long): Nothing = notImplement()

    override fun startLiveTrack(
            user: UserRecord,
            pet: BasePetRecord,
            liveTrackSwitch: LiveTrackSwitch,
    ): Nothing = notImplement()

    override fun uploadLocationCache(
            user: UserRecord,
            pet: BasePetRecord,
            cache: LocationCache,
    ): Observable<Boolean> {
        // The capability fields copied below always overwrite the extras, even when cache.status
        // is null.
        pet.hasLocationCache = true
        val trackerExtras = pet.notNullTrackerExtras
        trackerExtras.pawfitVoice = cache.pawfitVoice
        trackerExtras.useMp3 = cache.useMp3
        trackerExtras.bluetooth = cache.bluetooth
        trackerExtras.model = cache.model
        trackerExtras.wifiList = cache.wifiList
        trackerExtras.wifi = cache.wifi
        trackerExtras.premium = cache.premium
        trackerExtras.dogWalk = cache.dogWalk
        trackerExtras.bluetoothFirst = cache.bluetoothFirst

        // The firmware version is applied only to owned pets that have a tracker, and a null
        // version leaves the current one in place.
        if (pet is PetRecord) {
            cache.version?.let {
                pet.tracker?.version = it
            }
        }
        // With a null status, location, power, signal and online all keep their previous values.
        cache.status?.run {
            trackerExtras.networkType = networkType
            trackerExtras.power = power
            trackerExtras.signal = signal
            location?.run {
                val bluetoothLocation = trackerExtras.lastBluetoothLocation
                //刷新 服务器双路定位时间
                trackerExtras.lastRealLocationTime = max(time * 1000L, trackerExtras.lastRealLocationTime)
                //尝试和BLE的定位进行比较，谁的时间更新，用谁
                val timeSecond = min(time, System.currentTimeMillis() / 1000L)
                AppLog.debug("lastBluetoothLocation second = ${bluetoothLocation?.time}， cache second == ${(timeSecond * 1000L)}")
                // Bluetooth times are in ms and server times in s. For example, a BLE fix at
                // 600000 ms beats a server fix at 500 s (500000 ms) and is stored as 600 s.
                if (bluetoothLocation != null && bluetoothLocation.time > (timeSecond * 1000L)) {
                    trackerExtras.setLocation(
                        bluetoothLocation.latitude,
                        bluetoothLocation.longitude,
                        bluetoothLocation.time / 1000,
                        true
                    )
                    trackerExtras.bluetoothLocation = true
                    // Asks for a new Bluetooth locate once the stored fix is older than
                    // bluetoothTimeoutSeconds.
                    trackerExtras.needBluetoothLocate = System.currentTimeMillis() - trackerExtras.utcDateSecond * 1000 > TypeConst.bluetoothTimeoutSeconds() * 1000L
                } else {
                    trackerExtras.bluetoothLocation = false
                    val newUtcSecond = timeSecond
                    // A server fix older than the stored one is ignored, and an equal time is
                    // accepted. Wi-Fi access point data is cleared and rewritten only when the fix
                    // is accepted.
                    if (newUtcSecond >= trackerExtras.utcDateSecond) {
                        trackerExtras.setLocation(
                            latitude,
                            longitude,
                            accuracy,
                            newUtcSecond,
                            true
                        )
                        trackerExtras.clearWifiAccessPoint()
                        //写入第一个wifi的数据
                        if (trackerExtras.isTR3OrAbove) {
                            val wifiName = cache.wifiName
                            // Only the first access point's MAC is taken; an empty or missing list
                            // gives null.
                            val wifiMac = cache.status?.location?.lbs?.wifiAccessPoints?.getOrNull(0)?.mac
                            trackerExtras.setWifiAccessPoint(wifiName, wifiMac)
                        }
                    }
                    // Example: when the stored fix is 31 minutes old, or the accuracy is 10.2 or
                    // more, the pending temporary location is dropped.
                    if (trackerExtras.isBluetoothLocation) {
                        //GPS精度适中/信号超过当前蓝牙定位时间的30分钟  （从新请求双路定位）
                        if (accuracy >= 10.2
                            || System.currentTimeMillis() - trackerExtras.utcDateSecond * 1000L > 30 * 60 * 1000L
                        ) {
                            trackerExtras.tempLocationWithNeedBluetooth = null
                        }
                    }
                }
                // An accuracy equal to 10.2 within isNearlyEqual is labelled "LBS"; any other
                // accuracy keeps the server's geoStatus.
                trackerExtras.geoStatus = if (accuracy.isNearlyEqual(10.2)) {
                    "LBS"
                } else {
                    geoStatus
                }
                trackerExtras.northLatitude = northLatitude
                trackerExtras.eastLongitude = eastLongitude
                trackerExtras.needAGpsReply = needAGpsReply
            }
            // Falls back first to this tracker's cached location (its ms time turned into
            // seconds), then to the app's last device location with time -1. When neither exists,
            // the location stays as it was, but Wi-Fi data is still reset.
            if (location == null) { //优先读取服务器缓存，否则读取手机上次定位
                locationCache[pet.tid]?.run {
                    trackerExtras.setLocation(latitude, longitude, time / 1000, true, false)
                } ?: getApp().lastDeviceLocation?.run {
                    trackerExtras.setLocation(latitude, longitude, -1, true, false)
                }
                trackerExtras.clearWifiAccessPoint()
                if (trackerExtras.isTR3OrAbove) {
                    val wifiName = cache.wifiName
                    val wifiMac = cache.status?.location?.lbs?.wifiAccessPoints?.getOrNull(0)?.mac
                    trackerExtras.setWifiAccessPoint(wifiName, wifiMac)
                }
            }
            // Set whenever a status exists, whichever location branch ran.
            trackerExtras.online = online
            trackerExtras.cacheLocation = false
        }

        // Runs at call time, so the location cache is updated even if the returned Observable is
        // never subscribed.
        cacheTrackExtras(pet.tid, trackerExtras)

        // Owned pets save the whole tracker record; other pets save only their extras, keyed by
        // pid.
        if (pet is PetRecord) return Observable.fromCallable {
            userDao.updateTrackerRecord(pet.tracker)
            true
        }.subscribeOnIo()
        return Observable.fromCallable {
            userDao.updatePetExtras(user.id, pet.pid, pet.trackerExtras)
            true
        }.subscribeOnIo()
    }

    /**
     * Each enabled switch keeps a start time in ms, with 0 meaning not running. Closing a running
     * timer records the elapsed time; for example, opened at 1000 and closed at 4000 records 3000.
     * Timers are then saved through updateTrackerPet.
     */
    override fun setLiveTrackOpen(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch,
        isOpen: Boolean
    ) {
        if (liveTrackSwitch.gps) {
            // Because this runs only when the timer is non-zero, a second close does not bump
            // liveCheckCount or post LiveCheckFinishMsg again.
            if (!isOpen && pet.gpsLiveCheckTimer != 0L) {
                val repository: WalkGuideDataRepository = App.instance.walkGuideRepository
                repository.liveCheckCount = repository.liveCheckCount + 1
                EventBus.getDefault().post(LiveCheckFinishMsg(pet.pid))
                recordPoint("ts_gps", System.currentTimeMillis() - pet.gpsLiveCheckTimer)
            }
            val currentTimeMillis: Long
            if (isOpen) {
                currentTimeMillis = System.currentTimeMillis()
                pet.openByCache = false
            } else {
                currentTimeMillis = 0L
            }
            pet.gpsLiveCheckTimer = currentTimeMillis
            if (!isOpen) {
                pet.trackerExtras?.cleanGpsSearchStatus()
            }
        }
        if (liveTrackSwitch.speaker) {
            if (!isOpen && pet.speakerLiveCheckTimer != 0L) {
                recordPoint("ts_speak", System.currentTimeMillis() - pet.speakerLiveCheckTimer)
            }
            pet.speakerLiveCheckTimer = if (isOpen) System.currentTimeMillis() else 0L
            // For Bluetooth-located pets the close-check timer is reset on both open and close.
            if (pet.isBluetoothLocation()) {
                pet.trackerExtras?.bleSpeakerCloseCheckTimer = 0L
            }
            if (!isOpen) {
                pet.setBleSpeak(false)
            }
        }
        if (liveTrackSwitch.light) {
            if (!isOpen && pet.lightLiveCheckTimer != 0L) {
                recordPoint("ts_light", System.currentTimeMillis() - pet.lightLiveCheckTimer)
            }
            pet.lightLiveCheckTimer = if (isOpen) System.currentTimeMillis() else 0L
            if (pet.isBluetoothLocation()) {
                pet.trackerExtras?.bleLightCloseCheckTimer = 0L
            }
            if (!isOpen) {
                pet.setBleLight(false)
            }
        }
        updateTrackerPet(user, pet)
    }

    /**
     * Fire-and-forget save of the three live-check timers on IO: owned pets by tid, others by pid.
     * Errors are dropped.
     */
    override fun updateTrackerPet(user: UserRecord, pet: BasePetRecord) {
        Observable.just(0)
            .observeOnIo()
            .subscribe({
                if (pet is PetRecord) {
                    userDao.updateLiveCheckTimerByTid(
                        user.id,
                        pet.tid,
                        pet.gpsLiveCheckTimer,
                        pet.speakerLiveCheckTimer,
                        pet.lightLiveCheckTimer
                    )
                } else {
                    userDao.updateInviteeLiveCheckTimer(
                        user.id,
                        pet.pid,
                        pet.gpsLiveCheckTimer,
                        pet.speakerLiveCheckTimer,
                        pet.lightLiveCheckTimer
                    )
                }
            }, {})
    }

    /**
     * Synchronized because callers reach it from IO threads (observeTrackerExtras) and from the
     * caller's thread (uploadLocationCache), and both the map and the saved copy change here. When
     * extras give no location, the existing entry for the tid is kept.
     */
    @Synchronized
    private fun cacheTrackExtras(tid: Long, extra: TrackerExtras) {
        val locationData = extra.toLocationData()
        if (locationData != null) {
            locationCache[tid] = locationData
            dataHolder.putObject(lastCacheLocationKey, locationCache)
        }
    }

    /**
     * Wraps the stored usage value with the tracker's tid.
     */
    override fun queryDataUsage(user: UserRecord, tracker: TrackerRecord): Observable<DataUsage> {
        return Observable.fromCallable {
            userDao.queryDataUsage(user.id, tracker.tid)
        }.subscribeOnIo().map {
            DataUsage(tracker.tid, it)
        }
    }

    /**
     * Looked up by tracker.pid; when no record exists the stream completes without emitting.
     */
    override fun getResetData(user: UserRecord, tracker: TrackerRecord): Observable<ResetDataRecord> {
        return Observable.create<ResetDataRecord> {
            val resetDataRecord = userDao.findResetRecord(user.id, tracker.pid)
            resetDataRecord?.let { record -> it.onNext(record) }
            it.onComplete()
        }.subscribeOnIo()
    }

    /**
     * Inserted synchronously, stamped with the current time in ms, and returned to the caller.
     */
    override fun resetTrackerData(user: UserRecord, tracker: TrackerRecord, data: Long): ResetDataRecord {
        val record = ResetDataRecord(user.id, tracker.pid, System.currentTimeMillis(), data)
        userDao.insertResetRecord(record)
        return record
    }

    override fun queryPawfitAudio(user: UserRecord, pet: BasePetRecord): Nothing = notImplement()

    override fun playPawfitAudio(user: UserRecord, pet: BasePetRecord, audio: AudioData): Nothing = notImplement()

    override fun transferPawfitAudio(user: UserRecord, tracker: TrackerRecord, audio: AudioData): Nothing = notImplement()

    override fun getWifiList(user: UserRecord, tid: Long): Nothing = notImplement()

    /**
     * Both flags change in memory at call time; only savingMode is written to the database.
     */
    override fun setPowerSaveMode(user: UserRecord, tracker: TrackerRecord, powermode: Boolean): Observable<Boolean> {
        tracker.let {
            it.savingMode = powermode
            it.hasQuerySavingMode = true
        }
        return Observable.fromCallable {
            userDao.updateSavingMode(user.id, tracker.tid, powermode)
            true
        }.subscribeOnIo()
    }

    override fun updateFirmware(user: UserRecord, tracker: TrackerRecord, newVersion: TrackerVersion): Nothing = notImplement()

    //切换实时状态
    override fun stopLiveTrack(
        user: UserRecord,
        pet: BasePetRecord,
        liveTrackSwitch: LiveTrackSwitch
    ): Nothing = notImplement()

    /**
     * The declared Observable return type still compiles, because Nothing is a subtype of every
     * type.
     */
    override fun getTrackerId(user: UserRecord, identity: String): Observable<Long> = notImplement()

    override fun queryPower(user: UserRecord, tid: Long): Observable<Boolean> = notImplement()


    override fun deletePawfitAudio(user: UserRecord, tracker: TrackerRecord, audio: AudioData): Nothing = notImplement()

    override fun queryPowerByTid(user: UserRecord, tid: Long): Nothing = notImplement()

    override fun getTrackerOwner(user: UserRecord, identity: String): Nothing = notImplement()

    override fun closeBlueTooth(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    override fun isTrackerOnline(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    override fun queryPowerMode(user: UserRecord, tracker: TrackerRecord): Nothing = notImplement()

    override fun queryOnlineStatusByIdentity(identity: String): Nothing = notImplement()

    override fun resetHomeWifi(user: UserRecord, tid: Long): Nothing = notImplement()

    override fun setPaceCounterSetting(user: UserRecord, tid: Long): Nothing = notImplement()
}
