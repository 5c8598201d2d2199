/*
 * Wraps the tracker network API and the local user DAO so callers can change tracker settings,
 * upload home Wi-Fi, locations and audio, and read or record firmware version state. Several
 * request methods build a flat form map with indexed keys such as wifis[0].mac and send it with
 * the session uid and sid. Many of them write changes back into the passed-in record objects only
 * after checkSuccess is true, and some of those writes are switched to the main dispatcher.
 * Database reads and writes run on the IO dispatcher. Per-tracker audio upload info lives in an
 * in-memory map that is mirrored as JSON in a SecurelyDataHolder, and a locked in-memory queue of
 * id pairs is kept for callers to replace, copy or clear.
 */
package com.rallavex.pawfit.mvp.model.source.tracker

import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.PressForIdUtils
import com.rallavex.pawfit.common.util.SecurelyDataHolder
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.isSameWifi
import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.getTrackerModel
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.P3AudioUploadInfo
import com.rallavex.pawfit.mvp.model.jsonbean.P3UploadAudioMapWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiUpdateInfo
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.jsonbean.UserOnlineStatus
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan
import com.rallavex.pawfit.mvp.model.protocol.api.NeoTrackerApi
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.OfflineLocationRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionInfoRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionSuccessRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class P3TrackerRepository constructor(
    private val userDao: UserDao,
    private val trackerApi: NeoTrackerApi,
) {

    companion object {
        const val TAG = "P3TrackerRepository"

        /**
         * Storage key under which the whole audioUploadInfoMap is kept as one JSON wrapper; the
         * FIX_FLAG key below records that the one-time clear in init has already run.
         */
        const val KEY_AUDIO_UPLOAD_INFO = "P3UploadAudioInfo"

        const val KEY_AUDIO_UPLOAD_INFO_FIX_FLAG = "P3UploadAudioInfoFixFlag"

        const val KEY_WIFI_UPDATE_INFO = "P3WiFiUpdateInfo"

        const val KEY_WIFI_UPDATE_TIME_INFO = "P3WiFiUpdateTimeInfo"

        /**
         * Holds the JSON of a UserOnlineStatus; an empty string stands for no status, and
         * getUserOnlineStatus turns it into null.
         */
        const val KEY_USER_ONLINE_STATUS = "UserOnlineStatus"
    }

    /**
     * Its first access happens inside init, so the holder is in practice created when the
     * repository is constructed.
     */
    private val trackerData: SecurelyDataHolder by lazy {
        SecurelyDataHolder(TAG)
    }

    /**
     * Keyed by tracker identity. It is filled from storage in init and rewritten to storage in
     * full by saveAudioUploadMap after generateAudio adds an entry. Access to it is not locked.
     */
    private val audioUploadInfoMap: HashMap<String, P3AudioUploadInfo> = hashMapOf()

    private val wifiUpdateInfoMap: HashMap<String, List<P3WifiUpdateInfo>> = hashMapOf()

    private val wifiUpdateTimeMap: HashMap<String, Long> = hashMapOf()

    /**
     * Guarded by synchronizing on the list itself; every access in this class takes that lock, and
     * readers get a copy from getLocationQueueCopy rather than the live list.
     */
    private val locationQueue: LinkedList<Pair<Long, Long>> = LinkedList()

    /**
     * The first time an instance finds the flag unset, it wipes the stored audio info and sets the
     * flag, so the JSON read below is empty. Later instances load whatever generateAudio has saved
     * since then.
     */
    init {
        val fix = trackerData.getBoolean(KEY_AUDIO_UPLOAD_INFO_FIX_FLAG, false)
        if (!fix) {
            clearAudioUploadInfo()
            trackerData.putBoolean(KEY_AUDIO_UPLOAD_INFO_FIX_FLAG, true)
        }
        val json = trackerData.getString(KEY_AUDIO_UPLOAD_INFO) ?: ""
        AppLog.debugWithTag(
            TAG,
            "audioUploadMapJson $json fixedFlag = $fix"
        )
        // Skips parsing when nothing is stored, which includes the empty string written by
        // clearAudioUploadInfo.
        if (json.isNotEmpty()) {
            audioUploadInfoMap.putAll(
                GsonsHolder.getConvertor()
                    .fromJson(json, P3UploadAudioMapWrapper::class.java).map
            )
        }

    }

    /**
     * Serialises the entire map through the same wrapper class that init parses, so the stored
     * form and the loader stay in step.
     */
    private fun saveAudioUploadMap() {
        val wrapper = P3UploadAudioMapWrapper(
            audioUploadInfoMap
        )
        trackerData.putString(
            KEY_AUDIO_UPLOAD_INFO,
            GsonsHolder.getConvertor().toJson(wrapper)
        )
    }

    /**
     * A null status is stored as the empty string, which getUserOnlineStatus reads back as null.
     */
    fun setUserOnlineStatus(status: UserOnlineStatus?) {
        if (status == null) {
            trackerData.putString(KEY_USER_ONLINE_STATUS, "")
        } else {
            trackerData.putString(KEY_USER_ONLINE_STATUS, GsonsHolder.getConvertor().toJson(status))
        }
    }

    suspend fun sendQueryHomeWifiCommand(trackerId: Long) {
        val response = trackerApi.queryWifiList(trackerId)
        response.checkSuccess()
    }

    suspend fun setCurrentCompanion(
        user: UserRecord,
        pets: List<BasePetRecord>
    ): Boolean {
        // Pets with tid 0 are left out. If none remain, no request is made and the call counts as
        // success.
        val tids = pets.asSequence().filter { it.tid != 0L }
            .map { it.tid }
            .toList()
        if (tids.isEmpty()) {
            return true
        }
        val data: HashMap<String, String> = HashMap()
        // Keys are indexed by position in the filtered list; for example, tids [5, 9] give
        // trackers[0]=5 and trackers[1]=9.
        tids.forEachIndexed { index, id ->
            data["trackers[$index]"] = id.toString()
        }
        val response = trackerApi.setCurrentCompanion(user.uid, user.sid, data)
        if (response.checkSuccess()) {
            // On success every pet in the passed list is flagged as companion, and the flagging
            // runs on the main dispatcher.
            withContext(Dispatchers.Main) {
                pets.forEach {
                    it.companion = true
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * 设置自动固件更新
     */
    suspend fun setFirmwareAutoUpdate(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        enable: Boolean
    ) {
        val response = trackerApi.setFirmwareAutoUpdate(
            user.uid, user.sid,
            tracker.tid, enable
        )
        if (!response.checkSuccess()) {
            return
        }

        // The record is changed only after the server accepts the request; on failure the method
        // returns quietly without reporting it.
        withContext(Dispatchers.Main) {
            tracker.autoUpdate = enable
        }
    }

    suspend fun setHomeWifi(
        user: UserRecord,
        pet: PetRecord?,
        trackerId: Long,
        wifis: List<P3WifiData>,
        wifiLocationsOnScan: WifiLocationsOnScan?
    ): Boolean {
        // Looks up a scan-time coordinate for each network by its formatted MAC on the IO
        // dispatcher. A null scan object or an unknown MAC gives a null location.
        val wifiWithLocations = withContext(Dispatchers.IO) {
            wifis.map { wifi ->
                Pair<P3WifiData, ILatLng?>(wifi, wifiLocationsOnScan?.getLatLngForMac(wifi.macFormat))
            }
        }
        // LinkedHashMap keeps insertion order, so the tracker key comes first, followed by each
        // network's fields in index order.
        val data: LinkedHashMap<String, String> = LinkedHashMap()
        data["tracker"] = trackerId.toString()
        wifiWithLocations.forEachIndexed { index: Int, (wifiData, latLng) ->
            data["wifis[${index}].mac"] = wifiData.macFormat
            data["wifis[${index}].ssid"] = wifiData.ssid
            data["wifis[${index}].security"] = wifiData.legalSecurity.toString()
            data["wifis[${index}].pwd"] = wifiData.encodedPwd
            // Coordinates are sent only for networks whose location was found. For example, with
            // two networks where only the second matched, wifis[1].latitude is sent but
            // wifis[0].latitude is not.
            if (latLng != null) {
                data["wifis[${index}].latitude"] = latLng.latitudeValue.toString()
                data["wifis[${index}].longitude"] = latLng.longitudeValue.toString()
            }
        }
        val response = trackerApi.setHomeWifiAccounts(
            user.uid, user.sid, data
        )
        // Only reports the server verdict; unlike saveHomeWifi, it updates no pet record.
        return response.checkSuccess()
    }

    /**
     * 仅上传坐标有变化的 home wifi
     */
    suspend fun setHomeWifiLocations(
        user: UserRecord,
        pet: PetRecord,
        newWiFiInfo: List<WifiInfo>
    ): Boolean {
        // A pet without a tracker, or an empty scan result, needs no upload and counts as success.
        if (!pet.hasTracker()) {
            return true
        }
        if (newWiFiInfo.isEmpty()) {
            return true
        }
        val wifis = pet.allWifis()
        // Keeps only stored networks that match a new entry via isSameWifi, whose new coordinate
        // is far from zero, and whose stored coordinate is missing or not nearly equal to the new
        // one. Each kept network is paired with its new coordinate.
        val newHomeWifis = wifis
            .mapNotNull {
                val newWifi = newWiFiInfo.find { wifi -> it.isSameWifi(wifi) }
                val newLatLng = newWifi?.latLng
                val record = it.latLng
                if (newLatLng != null && newLatLng.isFarFromZero()) {
                    val changed = record == null || !newLatLng.nearlyEquals(record)
                    if (changed) {
                        Pair(it, newLatLng)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        if (newHomeWifis.isEmpty()) {
            return true
        }
        val data: HashMap<String, String> = HashMap()
        data["pet"] = pet.pid.toString()
        newHomeWifis.forEachIndexed { index, (wifiData, latLng) ->
            data["wifis[${index}].mac"] = wifiData.mac
            data["wifis[${index}].latitude"] = latLng.latitudeValue.toString()
            data["wifis[${index}].longitude"] = latLng.longitudeValue.toString()
        }
        val response = trackerApi.updateHomeWifiCoor(
            user.uid, user.sid, data
        )
        // Stored coordinates are overwritten only after the server accepts. After a failed call
        // they still differ, so the next comparison selects the same networks again.
        return if (response.checkSuccess()) {
            newHomeWifis.forEach { (wifiData, latLng) ->
                wifiData.latitude = latLng.latitudeValue
                wifiData.longitude = latLng.longitudeValue
            }
            true
        } else {
            false
        }
    }

    suspend fun setLongBatteryLifeMode(
        user: UserRecord,
        tracker: TrackerRecord,
        enable: Boolean
    ): Boolean {
        val response = trackerApi.setLongBatteryLifeMode(
            user.uid, user.sid,
            tracker.tid, enable
        )
        // Returns the server verdict without touching tracker.longBatteryLifeMode;
        // saveLongBatteryMode sets that value locally.
        return response.checkSuccess()
    }

    suspend fun setNetworkoutageAlert(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        enable: Boolean
    ) {
        val response = trackerApi.setNetworkOutageAlert(
            user.uid, user.sid,
            tracker.tid, enable
        )
        if (!response.checkSuccess()) {
            return
        }
    }

    suspend fun setRemoteShutdown(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        enable: Boolean
    ) {
        val response = trackerApi.setRemoteShutdown(
            user.uid, user.sid,
            tracker.tid, enable
        )
        response.checkSuccess()
    }

    /**
     * Replaces the queue contents under its lock. Passing the live queue itself is ignored,
     * because clearing it first would also empty the source before addAll.
     */
    fun setLocationQueue(list: LinkedList<Pair<Long, Long>>) {
        synchronized(locationQueue) {
            if (list !== locationQueue) {
                locationQueue.clear()
                locationQueue.addAll(list)
            }
        }
    }

    suspend fun setUserOnLineStatus(
        uid: Long, trackers: List<Long>
    ): Boolean {
        // No request is made for an empty list; ids are joined with commas, so [3, 7] is sent as
        // "3,7".
        if (trackers.isEmpty()) {
            return true
        }
        return trackerApi.setUserOnlineStatus(
                uid.toString(),
                trackers.joinToString(",")
            ).checkSuccess()
    }

    suspend fun unBindTrackerById(user: UserRecord, pet: PetRecord, trackerId: Long) {
        // The signature is a digest of the session id, uid, pet id and Const.getKeyChars()
        // concatenated in that order, so reordering the parts changes the digest.
        val sign = DigestUtils.digest(user.sid + user.uid + pet.pid + Const.getKeyChars())
        val call = trackerApi.unbindTracker(
            user.uid,
            user.sid,
            trackerId,
            pet.pid,
            sign
        )
        call.checkSuccess()
    }

    suspend fun updateNetworkoutageAlert(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        enable: Boolean
    ) {
        val response = trackerApi.updateNetworkOutageAlert(
            user.uid, user.sid,
            tracker.tid, enable
        )
        if (!response.checkSuccess()) {
            return
        }
        // Unlike setNetworkoutageAlert, this method writes the new value into the record after
        // success, on the main dispatcher.
        withContext(Dispatchers.Main) {
            tracker.networkOutageAlert = enable
        }
    }

    suspend fun updatePetWifiUpdateTime(user: UserRecord, pet: PetRecord) {
        // The in-memory pet is stamped first and the same value is then persisted on IO, so both
        // hold the identical millisecond value.
        pet.wifiUpdateTime = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            userDao.updatePetWifiUpdateTime(user.id, pet.pid, pet.wifiUpdateTime)
        }
    }

    suspend fun uploadMobLocation(
        user: UserRecord,
        list: List<Pair<Long, ILatLng>>
    ): Boolean {
        if (list.isEmpty()) {
            return true
        }
        val params: HashMap<String, String> = hashMapOf()
        // Each pair is a tracker id with a location; one entry yields loc[0].latitude,
        // loc[0].longitude and tracker[0].
        list.forEachIndexed { index, pair ->
            val id = pair.first
            val latLng = pair.second
            params["loc[${index}].latitude"] = latLng.latitudeValue.toString()
            params["loc[${index}].longitude"] = latLng.longitudeValue.toString()
            params["tracker[${index}]"] = id.toString()
        }
        return trackerApi.uploadMobileLoc(user.uid, user.sid, params).checkSuccess()
    }

    suspend fun uploadOfflineLocation(
        user: UserRecord,
        tid: Long,
        offlineLocations: List<OfflineLocationRecord>
    ): Boolean {
        // Records whose coordinate fails isValid are left out of the upload.
        val locations = offlineLocations.filter { it.latLng.isValid() }
        if (locations.isEmpty()) {
            // 全部均为无效坐标，无需上传，删除相关记录
            withContext(Dispatchers.IO) {
                userDao.deleteOfflineLocations(offlineLocations)
            }
            return true
        }
        val params: HashMap<String, String> = HashMap()
        params["tracker"] = tid.toString()
        locations.forEachIndexed { index, offlineLocationRecord ->
            params["loc[${index}].updateTime"] =
                (offlineLocationRecord.time / 1000).toString()
            params["loc[${index}].latitude"] =
                offlineLocationRecord.lat.toString()
            params["loc[${index}].longitude"] =
                offlineLocationRecord.lng.toString()
            params["loc[${index}].stepCount"] =
                offlineLocationRecord.steps.toString()
        }
        val call = trackerApi.uploadOfflineLoc(user.uid, user.sid, params)
        // On success the full input list is deleted, including the invalid records that were not
        // sent. On failure nothing is deleted, so all records stay stored.
        return if (call.checkSuccess()) {
            withContext(Dispatchers.IO) {
                userDao.deleteOfflineLocations(offlineLocations)
            }
            true
        } else {
            false
        }
    }

    suspend fun uploadP3Audio(user: UserRecord, tracker: TrackerRecord, audio: AudioData) {
        val response = trackerApi.savePawfitAudio(
            user.uid, user.sid, tracker.tid,
            audio.name, audio.id, audio.duration,
            audio.path
        )
        // tracker.audios is changed only after a url has been read from the response.
        audio.fileUrl = response.getOrThrow().url
        // Removes every existing entry with the same id, so the add below replaces the entry
        // instead of duplicating it.
        val iterator: MutableIterator<AudioData> = tracker.audios.iterator()
        while (iterator.hasNext()) {
            val next: AudioData = iterator.next()
            if (next.id == audio.id) {
                iterator.remove()
            }
        }
        tracker.audios.add(audio)
        val audios = tracker.audios
        // Keeps the list ordered by id; a single element needs no sort.
        if (audios.size > 1) {
            audios.sortBy { it.id }
        }
    }

    suspend fun verifyWifi(trackerId: Long, p3WifiData: P3WifiData, pwd: String) {
        trackerApi.authWifiPwd(
                trackerId,
                p3WifiData.ssid,
                p3WifiData.macFormat,
                pwd,
                p3WifiData.legalSecurity
            ).checkSuccess()
    }

    /**
     * Writes an empty string instead of removing the key, which init treats as no stored data. The
     * in-memory map is left as it is.
     */
    fun clearAudioUploadInfo() {
        trackerData.putString(KEY_AUDIO_UPLOAD_INFO, "")
    }

    fun clearLocationQueue() {
        synchronized(locationQueue) {
            locationQueue.clear()
        }
    }

    suspend fun deleteP3Audio(
        user: UserRecord,
        tracker: TrackerRecord,
        audio: AudioData
    ): Boolean {
        val response = trackerApi.deletePawfitAudio(
            user.uid, user.sid, tracker.tid, audio.id
        )
        // Removes every entry with the matching id, on the main dispatcher, and only after the
        // server confirms the delete.
        return if (response.checkSuccess()) {
            withContext(Dispatchers.Main) {
                tracker.audios.removeAll { it.id == audio.id }
            }
            true
        } else {
            false
        }
    }

    suspend fun deleteUserVersionSuccessList(user: UserRecord) {
        withContext(Dispatchers.IO) {
            userDao.deleteTrackerVersionSuccessRecords(user.id)
        }
    }

    suspend fun generateAudio(
        user: UserRecord, pet: PetRecord,
        tracker: TrackerRecord,
        audioSwitch: AudioSwitch
    ): P3AudioUploadInfo {
        val response = trackerApi.generateAudio(
            user.uid, user.sid, pet.pid
        )
        // Combines the server url (empty if it is null) with a locally built prompt and the
        // tracker model. The result replaces any previous entry under tracker.identity, and the
        // whole map is persisted before the info is returned.
        val result = response.getOrThrow()
        val content = PressForIdUtils.buildAudioPrompt(
            user, pet, audioSwitch
        )
        val info = P3AudioUploadInfo(
            tracker.identity, System.currentTimeMillis(),
            content, result.url.orEmpty(),
            tracker.getTrackerModel(),
            tracker.trackerExtras.isUseMp3
        )
        audioUploadInfoMap[tracker.identity] = info
        saveAudioUploadMap()
        return info
    }

    fun getAudioUploadInfo(identity: String): P3AudioUploadInfo? {
        return audioUploadInfoMap[identity]
    }

    suspend fun getHomeWifiList(trackerId: Long, pages: List<Int>): List<WifiData> {
        // Requests each listed page in order and appends its entries; an empty pages list returns
        // an empty list with no request.
        return ArrayList<WifiData>().apply {
            pages.forEach {
                val response = trackerApi.getWifiList(trackerId, it)
                addAll(response.getOrThrow())
            }
        }
    }

    suspend fun getLastActiveStatus(user: UserRecord, pet: BasePetRecord): TrackerActiveStatus {
        val response = trackerApi.getLastActiveTime(
            user.uid, user.sid, pet.tid
        )
        // The nullable seconds value goes straight to fromSecond, which decides how null is
        // mapped.
        val activeSeconds: Long? = response.getOrThrow()
        return TrackerActiveStatus.fromSecond(activeSeconds)
    }

    fun getUserOnlineStatus(): UserOnlineStatus? {
        // The empty string written by setUserOnlineStatus(null) yields null; any other value is
        // parsed as JSON via a TypeToken.
        val json = trackerData.getStringOrDefault(KEY_USER_ONLINE_STATUS, "")
        if (json.isNotEmpty()) {
            return GsonsHolder.getConvertor().fromJson(
                json,
                object : TypeToken<UserOnlineStatus>() {}.type
            )
        } else {
            return null
        }
    }

    // 返回队列的副本，之后不再影响原有队列
    fun getLocationQueueCopy(): LinkedList<Pair<Long, Long>> {
        var queue: LinkedList<Pair<Long, Long>>
        // The copy is taken under the same lock the writers use, so it never sees a half-finished
        // replace.
        synchronized(locationQueue) {
            queue = LinkedList(locationQueue)
        }
        return queue
    }

    suspend fun getVerifyHomeWifiResponse(trackerId: Long, p3WifiData: P3WifiData, pwd: String): Boolean {
        val macFormat = p3WifiData.macFormat
        // Sends only the formatted MAC and the password; unlike verifyWifi, the SSID and security
        // type are not passed.
        val response = trackerApi.getWifiAuthResult(trackerId, macFormat, pwd)
        return response.getOrThrow()
    }

    suspend fun insertTrackerVersionHasPopup(model: String?, version: String?) {
        // Nothing is stored when either part is null or empty.
        if (model.isNullOrEmpty() || version.isNullOrEmpty()) return

        withContext(Dispatchers.IO) {
            userDao.insertTrackerVersionPopup(model, version)
        }
    }

    suspend fun insertUploadFailOfflineLocations(offlineLocations: List<OfflineLocationRecord>) {
        withContext(Dispatchers.IO) {
            userDao.insertOfflineLocations(offlineLocations)
        }
    }

    suspend fun insertUserVersionUpdateList(trackers: List<TrackerVersionRecord>) {
        withContext(Dispatchers.IO) {
            userDao.insertTrackerVersionRecords(trackers)
        }
    }

    // 固件版本升级成功
    suspend fun insertVersionSuccess(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        version: String,
        time: Long
    ) {
        // Records a successful update for this user, tracker and pet, with success always set to
        // true.
        withContext(Dispatchers.IO) {
            userDao.insertTrackerVersionSuccess(
                TrackerVersionSuccessRecord().also {
                    it.uid = user.id
                    it.tid = tracker.tid
                    it.pid = pet.pid
                    it.success = true
                    it.versionInfo = version
                    it.time = time
                }
            )
        }
    }

    suspend fun queryOfflineLocations(user: UserRecord, tid: Long): List<OfflineLocationRecord> {
        return withContext(Dispatchers.IO) {
            userDao.queryOfflineLocations(user.id, tid)
        }
    }

    suspend fun queryTrackerVersionHasPopup(model: String?, version: String?): Boolean {
        // A missing model or version counts as already shown, which matches
        // insertTrackerVersionHasPopup never storing such a pair.
        if (model.isNullOrEmpty() || version.isNullOrEmpty()) return true

        return withContext(Dispatchers.IO) {
            userDao.queryTrackerVersionPopup(model, version) != null
        }
    }

    suspend fun queryTrackerVersionInfo(tracker: TrackerRecord, version: String) : TrackerVersionInfoRecord? {
        return withContext(Dispatchers.IO) {
            userDao.queryTrackerVersionInfo(tracker.tid, version)
        }
    }

    suspend fun queryUserVersionSuccessList(user: UserRecord): List<TrackerVersionSuccessRecord> {
        return withContext(Dispatchers.IO) {
            userDao.queryTrackerVersionSuccessRecords(user.id)
        }
    }

    // 这里将不存在于用户本地追踪器队列的追踪器的固件更新信息断绝
    suspend fun queryUserVersionUpdateList(user: UserRecord): List<TrackerVersionRecord> {
        return withContext(Dispatchers.IO) {
            // Drops records whose tid no longer maps to one of the user's pets via getPetByTid;
            // the filtering runs inside the IO block along with the query.
            val local = userDao.queryUserLastTrackerVersionRecords(user.id)
            val result: ArrayList<TrackerVersionRecord> = ArrayList()
            local.forEach {
                val pet = user.getPetByTid(it.tid)
                if (pet != null) {
                    result.add(it)
                }
            }
            result
        }
    }

    suspend fun remoteShutdown(user: UserRecord, tracker: TrackerRecord) {
        // This signature uses the tracker id in the third position, whereas unBindTrackerById uses
        // the pet id there.
        val sign = DigestUtils.digest(user.sid + user.uid + tracker.tid + Const.getKeyChars())
        trackerApi.remoteShutdown(user.uid, user.sid, tracker.tid, sign).checkSuccess()
    }

    suspend fun saveHomeWifi(
        user: UserRecord,
        pet: PetRecord,
        wifis: List<P3WifiData>,
        wifiLocationsOnScan: WifiLocationsOnScan?
    ): Boolean {
        // Builds the same form layout as setHomeWifi, except that the first key is the pet id
        // instead of the tracker id.
        val wifiWithLocations = withContext(Dispatchers.IO) {
            wifis.map { wifi ->
                Pair<P3WifiData, ILatLng?>(wifi, wifiLocationsOnScan?.getLatLngForMac(wifi.macFormat))
            }
        }
        val data: LinkedHashMap<String, String> = LinkedHashMap()
        data["pet"] = pet.pid.toString()
        wifiWithLocations.forEachIndexed { index: Int, (wifiData, latLng) ->
            data["wifis[${index}].mac"] = wifiData.macFormat
            data["wifis[${index}].ssid"] = wifiData.ssid
            data["wifis[${index}].security"] = wifiData.legalSecurity.toString()
            data["wifis[${index}].pwd"] = wifiData.encodedPwd
            if (latLng != null) {
                data["wifis[${index}].latitude"] = latLng.latitudeValue.toString()
                data["wifis[${index}].longitude"] = latLng.longitudeValue.toString()
            }
        }
        val response = trackerApi.saveHomeWifiAccounts(
            user.uid, user.sid, data
        )
        // On success the pet's home Wi-Fi list is replaced with converted entries for all
        // submitted networks, and the update time is stamped and saved.
        if (response.checkSuccess()) {
            val list = ArrayList<WifiInfo>(wifis.size)
            wifis.forEach {
                list.add(it.toWifiInfo())
            }
            pet.homeWifis = list
            updatePetWifiUpdateTime(user, pet)
            return true
        } else {
            return false
        }
    }

    suspend fun saveLongBatteryMode(user: UserRecord, tracker: TrackerRecord, enable: Boolean) {
        // The in-memory value changes before the save and stays changed even if the database write
        // throws, because the catch swallows any failure.
        tracker.longBatteryLifeMode = enable
        try {
            withContext(Dispatchers.IO) {
                userDao.updateLongBatteryLifeMode(user.id, tracker.tid, enable)
            }
        } catch (e: Throwable) {
            // 本地保存失败时忽略
        }
    }

}
