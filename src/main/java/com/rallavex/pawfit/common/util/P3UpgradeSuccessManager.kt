/*
 * Keeps, per tracker id, the last firmware version seen and whether an upgrade-success message was
 * sent for it, and stores that map as JSON in the tracker data store, reloading it on
 * construction. start() runs a background loop that calls handleAll every ten seconds while the
 * app is in session with a current user; handleNotify and handleStart run the same version check
 * for one pet when called from outside. When a tracker's version differs from the stored one,
 * sendUpgradeMessage launches handleVersionUpdateMessage, which finds version details, records the
 * success and saves a message that then raises a notification. Messages are launched only after
 * start() has created a scope; once stop() runs they are dropped.
 */
package com.rallavex.pawfit.common.util

import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getReleaseNotes
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3RecordUpgradeSuccessMapWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.RecordUpgradeSuccessInfo
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.module.NotificationHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 升级成功管理器 目前参与检测的设备只有P3
 */
@Suppress("CascadeIf")
class P3UpgradeSuccessManager(private val app: App) {

    /**
     * Null until start() runs; launchVersionUpdateMessage launches nothing while it is null.
     */
    private var scope: CoroutineScope? = null

    /**
     * Keyed by tracker tid, each value holding the last seen version and whether the upgrade
     * message was sent. It is read and written by handleAll on the loop coroutine and by
     * handleNotify, handleStart and clear on their callers' threads.
     */
    private val infoMap = HashMap<Long, RecordUpgradeSuccessInfo>()

    private val trackerData by lazy {
        SecurelyDataHolder.forTrackers()
    }

    /**
     * Restores the map from stored JSON, and a missing or empty string leaves it empty. A parse
     * failure is only logged, so construction still succeeds.
     */
    init {
        try {
            val json = trackerData.getString(upgradeInfoKey) ?: ""
            if (json.isNotEmpty()) {
                val map = GsonsHolder.getConvertor().fromJson(json, P3RecordUpgradeSuccessMapWrapper::class.java).map
                infoMap.putAll(map)
            }
            AppLog.infoWithTag(logTag, "init json = $json")
        } catch (throwable: Throwable) {
            AppLog.errorWithTag(logTag, AppLog.getStackTraceString2(throwable))
        }

        AppLog.debugWithTag(logTag, "lastSize = ${infoMap.size}")
    }

    /**
     * Finds version details in three steps and stops at the first that yields text. First it tries
     * the tracker's cached latestVersion, but only if its versionName equals version. Next it
     * tries the stored text from p3TrackerRepository. Last it asks the server and accepts the
     * reply only on a matching versionName. Server errors are swallowed, so a message is still
     * written, with an empty TYPE_INFO.
     */
    private suspend fun handleVersionUpdateMessage(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        success: Boolean,
        version: String,
        time: Long,
        seq: String?
    ) {
        val trackId = tracker.tid
        var versionInfo = ""
        val cacheVersionInfo = tracker.latestVersion
        if (cacheVersionInfo != null) {
            val versionText = cacheVersionInfo.versionName
            if (!versionText.isNullOrBlank() && versionText == version) {
                versionInfo = GsonsHolder.getConvertor().toJson(cacheVersionInfo)
            }
        }
        if (versionInfo.isEmpty()) {
            val sqlVersionInfo = app.p3TrackerRepository.queryTrackerVersionInfo(tracker, version)
            if (sqlVersionInfo != null) {
                versionInfo = sqlVersionInfo.versionText ?: ""
            }
        }
        if (versionInfo.isEmpty()) {
            try {
                val versionResp = app.trackDataRepository.queryLatestVersion(user, tracker).toSuspendRequestSingle()
                if (versionResp is HttpResponse.Content) {
                    val latestVersion = versionResp.value
                    val text = latestVersion.versionName
                    if (!text.isNullOrBlank() && text == version) {
                        versionInfo = GsonsHolder.getConvertor().toJson(latestVersion)
                    }
                }
            } catch (_: Throwable) {

            }
        }
        // A success entry is stored only when some version detail was found.
        if (success) {
            if(versionInfo.isNotEmpty()){
                app.p3TrackerRepository.insertVersionSuccess(user, pet, tracker, versionInfo, time)
            }
        }
        // msgTypeId is always 30004, while templateId is 30005 for success and 30004 for failure.
        // seq is set only when given, and sendUpgradeMessage always passes null.
        val newRecord = MessageRecord().apply {
            uid = user.id
            pid = pet.pid
            if (seq != null) {
                this.seq = seq
            }
            msgTypeId = 30004L
            if (success) {
                templateId = 30005L
            } else {
                templateId = 30004L
            }
            receiveTime = time
            values = TemplateValues(
                "PID" to pid,
                "TIME" to receiveTime,
                "TYPE_STR_VALUE" to version,
                "TYPE_INFO" to versionInfo
            )
        }
        // The notification is shown only once the record is saved.
        app.messageRepository.insertMessage(user, newRecord) {
            NotificationHandler.notifyMessage(newRecord)
            true
        }
    }
    /**
     * Brings the map in line with the user's pets whose tracker is TR3 or above.
     */
    private fun handleAll(user: UserRecord) {
        val allPets = user.pets
            .filter {
                it.hasTracker() && it.isTR3OrAbove
            }
        var changed = false //数据是否改变

        //删除属于受邀宠物的设备 id
        val iterator = infoMap.iterator()
        // Drops entries whose tid belongs to an invited pet, so trackers shared with this user
        // stop being tracked here.
        while (iterator.hasNext()){
            val (tid, _) = iterator.next()
            val pet = user.inviteePets.firstOrNull { it.tid == tid }
            if(pet != null){
                iterator.remove()
                changed = true
            }
        }


        for (pet: PetRecord in allPets) {
            val tracker = pet.tracker ?: continue
            val version = tracker.version
            if (version.isNullOrBlank()) {
                continue;
            }


            // A first sighting stores the version with notify false and sends nothing, so a
            // tracker already on some version when first seen never triggers a message. For
            // example, if "1.0.2" is stored and the tracker now reports "1.0.3", a message is sent
            // and the entry becomes ("1.0.3", true).
            val oldValue = infoMap[tracker.tid]
            val newValue = if (oldValue == null) {
                changed = true
                RecordUpgradeSuccessInfo(version, false)
            } else {
                if (version != oldValue.version) {
                    sendUpgradeMessage(user,pet,tracker)
                    changed = true
                    RecordUpgradeSuccessInfo(version, true)
                } else {
                    oldValue
                }
            }

            infoMap[tracker.tid] = newValue
        }
        // Writes only on change, so a ten-second cycle where all versions match writes nothing.
        if (changed) {
            val json = GsonsHolder.getConvertor().toJson(P3RecordUpgradeSuccessMapWrapper(infoMap))
            trackerData.putString(upgradeInfoKey, json)
            AppLog.infoWithTag(logTag, "handleAll json = $json")
        }
    }

    /**
     * 发送升级完成的服务端消息,这里会重新查询新的信息 耗时耗流量
     */
    private fun sendUpgradeMessage(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord
    ) {
        val version = tracker.version
        if (version.isNullOrBlank()) {
            return;
        }
        // Uses the local clock as the message time and a null seq, because no server message
        // exists here.
        launchVersionUpdateMessage(user, pet, tracker, true, version, System.currentTimeMillis(), null)
    }


    /**
     * Wipes the map and its stored copy. The next handleAll then re-seeds entries with notify
     * false and sends no messages for them.
     */
    fun clear() {
        infoMap.clear()
        trackerData.putString(upgradeInfoKey, "")
    }

    /**
     * Runs the same comparison as handleAll for a single pet, without the TR3 or invited-pet
     * filters.
     */
    fun handleNotify(pet: PetRecord) {
        val user = AppUser.currentUser() ?: return
        if(!user.isCurrentUser()){
            return;
        }
        val tracker = pet.tracker ?: return
        val version = tracker.version
        if (version.isNullOrBlank()) {
            return;
        }

        // Starts as true because both the new-entry branch and the version-changed branch must be
        // saved.
        var changed = true
        val oldValue = infoMap[tracker.tid]
        val newValue = if (oldValue == null) {
            RecordUpgradeSuccessInfo(version, false)
        } else {
            if (version != oldValue.version) {
                sendUpgradeMessage(user,pet,tracker)
                RecordUpgradeSuccessInfo(version, true)
            } else {
                changed = false
                oldValue
            }
        }
        infoMap[tracker.tid] = newValue
        if(changed){
            val json = GsonsHolder.getConvertor().toJson(P3RecordUpgradeSuccessMapWrapper(infoMap))
            trackerData.putString(upgradeInfoKey, json)
            AppLog.infoWithTag(logTag, "handleNotify json = $json")
        }
    }

    /**
     * Sends the message only when version equals the tracker's current version and the entry is
     * not already marked notify true. It then stores (version, true), so later handleAll or
     * handleNotify passes see an unchanged version and stay silent. An entry seeded with notify
     * false on first sighting still triggers a message here.
     */
    fun handleStart(pet: PetRecord, version: String) {
        val user = AppUser.currentUser() ?: return
        if(!user.isCurrentUser()){
            return;
        }
        if(version.isEmpty()){
            return
        }

        val tracker = pet.tracker ?: return
        val trackerVersion = tracker.version
        if (trackerVersion.isNullOrBlank()) {
            return;
        }
        if(trackerVersion != version){
            return;
        }
        val hasNotify = infoMap[tracker.tid]?.notify ?: false
        if(!hasNotify){
            infoMap[tracker.tid] = RecordUpgradeSuccessInfo(trackerVersion, true)
            sendUpgradeMessage(user,pet,tracker)
            val json = GsonsHolder.getConvertor().toJson(P3RecordUpgradeSuccessMapWrapper(infoMap))
            trackerData.putString(upgradeInfoKey, json)
            AppLog.infoWithTag(logTag, "handleStart json = $json")
        }
    }
/**
 * Fire and forget. Exceptions are caught and logged inside the coroutine, so neither the
 * SupervisorJob scope nor the polling loop is cancelled by them.
 */
fun launchVersionUpdateMessage(
        user: UserRecord,
        pet: PetRecord,
        tracker: TrackerRecord,
        success: Boolean,
        version: String,
        time: Long,
        seq: String?){
        scope?.launch {
            try {
                handleVersionUpdateMessage(
                    user,
                    pet,
                    tracker,
                    success,
                    version,
                    time,
                    seq
                )
            } catch (throwable: Throwable) {
                AppLog.errorWithTag("handleVersionUpdateMessage",AppLog.getStackTraceString2(throwable))
            }
        }
    }

    fun start() {
        // Cancels any earlier loop first, so only one loop runs at a time.
        stop()
        val newScope = CoroutineScope(SupervisorJob() + Dispatchers.Default);
        newScope
            .launch {
                while (isActive) {
                    // Outside a session it checks again every 3 s. In a session with a current
                    // user, it runs handleAll and then waits 10 s.
                    if(!app.isInSession){
                        delay(3000)
                    } else {
                        val user = AppUser.currentUser()
                        if (user?.isCurrentUser() == true) {
                            handleAll(user)
                            delay(10000)
                        }
                    }
                }
            }
        scope =  newScope
    }

    fun stop() {
        scope?.cancel()
        scope = null
    }

    companion object {

        const val upgradeInfoKey = "TrackerUpgradeSuccessInfo"
        const val logTag = "P3UpdateSuccessManager"

        /**
         * Returns null for null, empty or unparsable input. Otherwise it returns the parsed
         * TrackerVersion after afterParse() has run on it.
         */
        @JvmStatic
        fun parseVersion(versionInfo : String?) : TrackerVersion?{
            return try {
                if (versionInfo != null && versionInfo.isNotEmpty()) {
                    val gson = GsonsHolder.getConvertor()
                    val version =  gson.fromJson<TrackerVersion>(
                        versionInfo,
                        object : TypeToken<TrackerVersion>() {}.type
                    ) ?: return null;
                    version.afterParse();
                    version;
                } else {
                    null;
                }
            }catch (throwable: Throwable){
                null;
            }
        }


        /**
         * Gives the release notes of the parsed version through getReleaseNotes(false), or null if
         * anything throws.
         */
        @JvmStatic
        fun formatVersion(versionInfo :  String?) : String? {
            return try {
                parseVersion(versionInfo).getReleaseNotes(false)
           }catch (throwable: Throwable){
               null;
           }
        }

    }
}
