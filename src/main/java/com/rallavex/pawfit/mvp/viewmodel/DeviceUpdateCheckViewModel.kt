/*
 * Checks the current user's tracker-equipped pets for newer firmware, queues the outdated ones and
 * can raise one firmware notification for each newly seen server version. queryAllUpdate is the
 * entry point. It decides whether the last check was within 24 hours and queries current and
 * latest versions concurrently for each tracker that needs it. It passes the outdated trackers as
 * (pid, tid) pairs to the repository queue and to onUpdatesFound, then runs checkNeedPush against
 * the stored last-seen versions. syncUpdateStatus separately trims a saved DeviceUpdateStatus to
 * pets that still have trackers.
 */
package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.pawfit.ext.compareVersion
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.NotificationUtils
import com.rallavex.pawfit.ext.compareVersionStrings
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.mapToAwaitAll
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionRecord
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.ui.module.NotificationHandler
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import com.orhanobut.logger.Logger
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class DeviceUpdateCheckViewModel constructor(
    private val recordDataRepository: RecordDataRepository,
    private val trackDataRepository: TrackDataRepository,
    private val p3TrackerRepository: P3TrackerRepository,
) : TagStatusNoLiveViewModel() {
    /**
     * Resolved on first use and then reused for the whole life of the view model, so a later user
     * switch is not seen here.
     */
    private val user by lazy {
        getCurrentUserRecord()
    }


    /**
     * The default onUpdatesFound emits on this only when at least one tracker was queued.
     */
    val updateCheckLiveData = NoLiveData<Unit>()

    companion object {
        const val TAG = "DeviceUpdateCheckViewModel"
        const val TRACKER_LIST_UPDATE_SUCCESS = "CheckTrackerListUpdateSuccess"
    }

    private suspend fun checkNeedPush(
        pets: List<PetRecord>,
        showPush: Boolean,
    ) {
        // With the channel disabled nothing is recorded either, so those versions can still be
        // notified on a later call.
        if (!NotificationUtils.areNotificationsEnabled(null, "app_msg_channel")) return
        val trackerVersions = p3TrackerRepository.queryUserVersionUpdateList(user)
        // If two records share a tid, associateBy keeps the last one.
        val trackerVersionMap = trackerVersions.asSequence().associateBy { record ->
            record.tid
        }
        val trackers = pets.asSequence().mapNotNull {
            val tracker = it.tracker
            if (tracker == null) {
                null
            } else {
                it to tracker
            }
        }


        // Yields the pet, the version record to store and whether the server version ranks above
        // the device version, or null when nothing should be stored or shown.
        val triple = list@{ triple: Pair<PetRecord, TrackerRecord> ->
            val (pet, tracker) = triple
            val serverVersion = tracker.latestVersion?.version ?: return@list null
            val version = tracker.version
            if (version.isNullOrBlank() || serverVersion.isBlank()) {
                return@list null
            }
            val deviceNotEqualServer = serverVersion.compareVersionStrings(version) >= 1
            val trackerVersionRecord = trackerVersionMap[tracker.tid]
            // 如果是第一次，那么提醒，并且记录版本号
            val lastLatestVersion = trackerVersionRecord?.lastLatestVersion
            // On first sight a record is always produced, even when the device is current; the
            // notification below still depends on deviceNotEqualServer.
            if (lastLatestVersion.isNullOrEmpty()) {
                val record = TrackerVersionRecord().apply {
                    tid = tracker.tid
                    uid = user.id
                    this.lastLatestVersion = serverVersion
                }
                return@list Triple(pet, record, deviceNotEqualServer)
            }

            // 如果小于，那么提醒 并且记录版本号
            if (serverVersion.compareVersionStrings(lastLatestVersion) >= 1) {
                val record = TrackerVersionRecord().apply {
                    tid = tracker.tid
                    uid = user.id
                    this.lastLatestVersion = serverVersion
                }
                return@list Triple(pet, record, deviceNotEqualServer)
            }
            // A server version already recorded, or one not ranked above the record, gives null,
            // so each server version is stored and notified at most once per tracker.
            return@list null
        }
        trackers
            .mapNotNull(triple)
            .toList()
            .let { infos ->
                if (infos.isEmpty()) return
                // With showPush false the versions are still stored, marking them as seen without
                // notifying.
                if (showPush) {
                    infos.forEach {
                        val (pet, version, deviceNotEqualServer) = it
                        if (deviceNotEqualServer) {
                            NotificationHandler.showFirmwareUpdateNotification(
                                pet,
                                version.lastLatestVersion!!
                            )
                        }
                    }
                }
                val versionRecords = infos.map {
                    it.second
                }
                p3TrackerRepository.insertUserVersionUpdateList(versionRecords)
            }
    }

    fun queryAllUpdate() {
        viewModelScope.launch {
            try {
                AppLog.info("recordDataRepository.lastDeviceUpdateCheckTime = ${recordDataRepository.lastDeviceUpdateCheckTime}")
                // abs also counts a last-check time in the future as recent. Example: a check 10
                // hours ago gives 36,000,000 ms, below 86,400,000, so all is true.
                val all = abs(System.currentTimeMillis() - recordDataRepository.lastDeviceUpdateCheckTime) < 24 * 3600 * 1000L
                val checkServer = all.not()
                val pets = user.pets.asSequence().filter { pet ->
                    pet.hasTracker()
                }.toList()
                val trackers = pets.mapToAwaitAll(4){
                    val tracker = it.tracker ?: return@mapToAwaitAll null
                    // Within 24 hours, trackers that already have both versions cached skip the
                    // network; the rest are still queried.
                    if (checkServer.not() && !tracker.version.isNullOrBlank() && tracker.latestVersion != null) {
                        return@mapToAwaitAll null
                    }
                    // The two requests run concurrently; any response other than Content becomes
                    // null and drops the tracker.
                    val versionD = async {
                        val response = trackDataRepository.queryCurrentVersion(user, tracker, false)
                            .toSuspendRequestSingle()
                        if (response is HttpResponse.Content) response.value else null
                    }
                    val serverD = async {
                        val response = trackDataRepository.queryLatestVersion(user, tracker)
                            .toSuspendRequestSingle()
                        if (response is HttpResponse.Content) response.value else null
                    }
                    val version = versionD.await()
                    val server = serverD.await()
                    // A tracker is kept only when both versions arrived and
                    // version.compareVersion(server) is negative.
                    return@mapToAwaitAll if (version == null || server == null || version.compareVersion(server) >= 0) {
                        null
                    } else {
                        tracker
                    }
                }.filterNotNull()
                // Within 24 hours the query results are discarded: no queue, no callback and no
                // push, only the success tag.
                if (all) {
                    tagSuccess.setNoLiveValue(TagSuccess(TRACKER_LIST_UPDATE_SUCCESS))
                    return@launch
                }
                // Trackers whose tid matches no pet of the user are dropped; if none remain,
                // neither the queue nor onUpdatesFound is touched.
                trackers.mapNotNull { t ->
                    user.getPetByTid(t.tid)
                }.takeIf {
                    it.isNotEmpty()
                }?.let {
                    val list = LinkedList<Pair<Long, Long>>()
                    list.addAll(
                        it.map { p ->
                            p.pid to p.tid
                        }
                    )
                    // The same LinkedList instance goes to the repository and then to
                    // onUpdatesFound.
                    p3TrackerRepository.setLocationQueue(list)
                    onUpdatesFound(list)
                }
                // Push errors are swallowed so the success tag below is still posted.
                try {
                    checkNeedPush(pets, true)
                } catch (ignored: Throwable) {
                }
                tagSuccess.setNoLiveValue(TagSuccess(TRACKER_LIST_UPDATE_SUCCESS))
            } catch (e: Throwable) {
                // Cancellation posts nothing; any other error is logged and posts the same tag as
                // success.
                if (e !is CancellationException) {
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
                    tagSuccess.setNoLiveValue(TagSuccess(TRACKER_LIST_UPDATE_SUCCESS))
                }
            }
        }
    }

    /**
     * Called with the (pid, tid) pairs of the trackers that have a newer firmware, right after
     * they are queued.
     */
    protected open fun onUpdatesFound(queue: LinkedList<Pair<Long, Long>>) {
        updateCheckLiveData.setNoLiveValue(Unit)
    }

    /**
     * Runs synchronously on the caller's thread and reports through the optional callback.
     */
    fun syncUpdateStatus(callback : ((DeviceUpdateStatus?) -> Unit)?) {
        val user = AppUser.currentUser()
        val status = trackDataRepository.getUpdateStatus(user)
        Logger.d("DeviceUpdateStatus :${GsonsHolder.getGson().toJson(status)}")
        if (status == null) {
            callback?.invoke(null)
            return
        }
        // 判断之前是否是有追踪器的宠物，有才显示
        val pids = status.pidArray.filter { pid: Long ->
            (user.getPetsById(pid)?.hasTracker()) == true
        }
        // Example: pidArray [5, 7] where pet 5 lost its tracker gives pids [7]; the first entries
        // differ, so the status is cleared. If instead pet 7 lost it, pids [5] is saved back.
        if (status.pidArray.isEmpty() || pids.isEmpty() || status.pidArray[0] != pids[0]) {
            trackDataRepository.saveUpdateStatus(user, null)
            callback?.invoke(null)
        } else {
            status.pidArray = pids
            trackDataRepository.saveUpdateStatus(user, status)
            callback?.invoke(status)
        }
    }
}
