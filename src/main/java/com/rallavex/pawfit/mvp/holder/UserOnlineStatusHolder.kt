/*
 * Reports which trackers belong to the signed-in user, both to a server and to each tracker over
 * BLE. Statuses are stored in the repository and sent through a rendezvous channel to a consumer
 * coroutine. That consumer sends only trackers not yet reported, except for a full resend once 29
 * minutes have passed since the last full post. Each posted status is also handed through a second
 * channel to a BLE coroutine, which connects to every matching tracker in turn. start must run
 * before any other method, because the scope and channels are lateinit and are created there.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.UserOnlineStatus
import com.rallavex.pawfit.mvp.model.room.record.BlePetCompare
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UserOnlineStatusHolder(private val app: App) {

    companion object {
        const val TAG = "UserOnlineStatusHolder"
    }

    private lateinit var scope: CoroutineScope
    private val p3TrackerRepository: P3TrackerRepository by lazy {
        app.p3TrackerRepository
    }
    private val p3BleManager: IP3BleManager by lazy {
        app.p3BleManager
    }
    private val blePetCompare: BlePetCompare by lazy {
        BlePetCompare()
    }

    private lateinit var channel: Channel<UserOnlineStatus>
    private lateinit var trackerChannel: Channel<UserOnlineStatus>

    /**
     * Full status from the last successful request; the consumer diffs new statuses against it.
     */
    private var lastOnlineStatus: UserOnlineStatus? = null

    /**
     * Zero until the first full post, so the first status received is always posted in full.
     */
    private var lastPostTime = 0L

    /**
     * Makes start do nothing while already running; stop clears it so start can build a fresh
     * scope and channels.
     */
    private var running = false

    // Keeps only the trackers not contained in the last posted status; null when nothing is new
    private fun mergeOnlineStatus(
        currentOnlineStatus: UserOnlineStatus,
        lastOnlineStatus: UserOnlineStatus?
    ): UserOnlineStatus? {
        // With nothing posted yet, or a different user, the whole status is new.
        if (lastOnlineStatus == null) {
            return currentOnlineStatus
        }
        if (lastOnlineStatus.uid != currentOnlineStatus.uid) {
            return currentOnlineStatus
        }
        // Example: last trackers [a, b], current [b, c] gives [c]; current [a] gives an empty list
        // and so null.
        val differentTrackers = currentOnlineStatus.trackers.filter {
            !lastOnlineStatus.trackers.contains(it)
        }.toList()
        return if (differentTrackers.isEmpty()) {
            null
        } else {
            UserOnlineStatus(currentOnlineStatus.uid, differentTrackers)
        }
    }

    private fun postStatus() {
        val status = p3TrackerRepository.getUserOnlineStatus() ?: return
        // The channel has no buffer, so send suspends until the consumer receives; launching keeps
        // the caller from blocking.
        scope.launch {
            channel.send(status)
        }
    }

    private suspend fun sendCurrentStatus() {
        val status = p3TrackerRepository.getUserOnlineStatus() ?: return
        channel.send(status)
    }

    /**
     * Only pets passing isTR3OrAbove are included; the status is saved before queuing so
     * sendCurrentStatus and postStatus read it back.
     */
    fun postUserStatus(user: UserRecord) {
        val uid = user.id
        val trackers = user.allPets.filter {
            it.isTR3OrAbove()
        }.map { it.tid }
        val status = UserOnlineStatus(uid, trackers)
        p3TrackerRepository.setUserOnlineStatus(status)
        postStatus()
    }

    fun start() {
        if (running) return
        AppLog.debugWithTag(TAG, "start")
        running = true
        channel = Channel()
        trackerChannel = Channel()
        val context = Job() + Dispatchers.Default
        val scope = CoroutineScope(context)
        this.scope = scope
        // Consumer loop: turns each queued status into a server request plus a BLE hand-off.
        scope.launch {
            while (isActive) {
                val currentOnlineStatus = try {
                    channel.receive()
                } catch (e: Throwable) {
                    // A failed receive skips the iteration; after cancellation isActive is false
                    // and the loop ends.
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
                    continue
                }
                // 29 minutes
                val postOnlineStatus = if (System.currentTimeMillis() - lastPostTime > 1740000L) {
                    currentOnlineStatus
                } else {
                    mergeOnlineStatus(currentOnlineStatus, lastOnlineStatus)
                }
                AppLog.debugWithTag(TAG, "postOnlineStatus = $postOnlineStatus")
                if (postOnlineStatus != null) {
                    // Sent in its own coroutine so the server request does not wait for the BLE
                    // loop, which may be held up by its delays; runCatching drops a failed send.
                    scope.launch {
                        runCatching {
                            trackerChannel.send(postOnlineStatus)
                        }
                    }
                    when (suspendRequest { p3TrackerRepository.setUserOnLineStatus(postOnlineStatus.uid, postOnlineStatus.trackers) }) {
                        is HttpResponse.Content -> {
                            // Only a full post resets the timer, so partial posts never delay the
                            // next full resend.
                            if (postOnlineStatus == currentOnlineStatus) {
                                lastPostTime = System.currentTimeMillis()
                            }
                            // Records the full current status, not the partial one, so later diffs
                            // cover every tracker already known.
                            lastOnlineStatus = currentOnlineStatus
                        }
                        is HttpResponse.Error -> {
                            /*ignore*/
                        }
                    }
                }
            }
        }
        // Producer loop: first sends whatever status is already stored, then rebuilds it from the
        // current user every 5 s while in session and in the foreground; the merge drops repeats.
        scope.launch {
            sendCurrentStatus()
            while (isActive) {
                if (app.isInSession && app.isFrontEnd) {
                    val user = app.currentUser
                    if (user != null) {
                        postUserStatus(user)
                    }
                }
                delay(5000)
            }
        }
        scope.launch {
            while (isActive) {
                // Waits 2 s before each receive, spacing out BLE batches.
                delay(2000)
                val onlineStatus = try {
                    trackerChannel.receive()
                } catch (e: Throwable) {
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
                    continue
                }
                val user = App.instance.currentUser
                // Statuses for any user other than the current one are dropped.
                if (user != null && user.isCurrentUser() && user.id == onlineStatus.uid) {
                    // Tids without a matching pet are removed, and the rest are connected in the
                    // order given by blePetCompare.
                    val trackerTids = onlineStatus.trackers.mapNotNull {
                        user.getBasePetByTid(it)
                    }.sortedWith(blePetCompare).map { it.tid }
                    for (tid in trackerTids) {
                        // Polls every 5 s until the BLE scanner is enabled and the app is in the
                        // foreground.
                        while (isActive && (!app.keepBleScanner.isScanEnabled || !app.isFrontEnd)) {
                            delay(5000)
                        }
                        AppLog.debugWithTag(TAG, "setOnlineStatus start tid = $tid")
                        // The wait above can be long, so the user is checked again before each
                        // connection.
                        val currentUser = App.instance.currentUser
                        if (currentUser == null || !currentUser.isCurrentUser() || currentUser.id != onlineStatus.uid) {
                            continue
                        }
                        val pet = currentUser.getPetByTid(tid)
                        if (pet != null) {
                            val identity = pet.identity
                            val model = pet.deviceModel()
                            // Only models accepted by isTr3To5 are contacted over BLE; other tids
                            // are skipped.
                            if (DeviceModel.isTr3To5(model)) {
                                AppLog.debugWithTag(TAG, "setOnlineStatus start pet.name = ${pet.name}")
                                when (val connectResponse = p3BleManager.applyP3BleHolderWithConnected(identity, model, tag = "TAG_ONLINE")) {
                                    is BLEResponse.Content -> {
                                        when (val setOnlineStatusResponse = connectResponse.value.setOnlineStatus(true)) {
                                            is BLEResponse.Content -> {
                                                AppLog.infoWithTag(TAG, "identity = $identity setOnlineStatusResponse = ${setOnlineStatusResponse.value}")
                                            }
                                            is BLEResponse.Error -> {
                                                AppLog.errorWithTag(TAG, "identity = $identity ${AppLog.getStackTraceString2(setOnlineStatusResponse.error)}")
                                            }
                                        }
                                    }
                                    is BLEResponse.Error -> {
                                        AppLog.errorWithTag(TAG, "identity = $identity${AppLog.getStackTraceString2(connectResponse.error)}")
                                    }
                                }
                                // Releases the holder taken under "TAG_ONLINE" whether connecting
                                // or setOnlineStatus succeeded or failed.
                                p3BleManager.releaseP3BleHolder(identity, "TAG_ONLINE")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no stored status, postStatus and sendCurrentStatus return without sending until
     * postUserStatus stores one again.
     */
    fun clearStatus() {
        p3TrackerRepository.setUserOnlineStatus(null)
    }

    fun stop() {
        AppLog.debugWithTag(TAG, "stop")
        running = false
        // Cancelling the scope ends all three loops.
        scope.cancel()
        channel.close()
    }
}
