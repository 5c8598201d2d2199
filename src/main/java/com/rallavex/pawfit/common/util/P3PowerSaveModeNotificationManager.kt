/*
 * Polls the current user's pets every three seconds on the main thread while the app is in
 * session, and posts one notification naming the tracker pets whose state newly needs a notice.
 * For each tracker, the last state seen (battery, online flag and power-saving flag) is kept in
 * recordPowerInfos under its tid. That map is loaded from secure tracker storage at construction
 * and saved back as JSON on each poll that reaches a current user. start replaces any running loop
 * through stop. clear empties both memory and storage, so every tracker is treated as first seen
 * again.
 */
package com.rallavex.pawfit.common.util

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.P3RecordPowerInfoMapWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.RecordPowerInfo
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class P3PowerSaveModeNotificationManager constructor(
    private val app: App
) {
    private val trackerData by lazy {
        SecurelyDataHolder.forTrackers()
    }

    /**
     * Key is the tracker tid; the value is the last RecordPowerInfo recorded, which is compared
     * against the next poll to avoid repeating notices.
     */
    private val recordPowerInfos = HashMap<Long, RecordPowerInfo>()

    /**
     * Holds the running loop's scope. It is non-null only between start and stop.
     */
    private var scope: CoroutineScope? = null

    init {
        try {
            // A missing or empty stored value leaves the map empty. If parsing fails, putAll never
            // runs, so the map also stays empty.
            val text = trackerData.getString(trackerPowerRecordKey) ?: ""
            if (text.isNotEmpty()) {
                recordPowerInfos.putAll(
                    GsonsHolder.getConvertor().fromJson(text, P3RecordPowerInfoMapWrapper::class.java).map
                )
            }
        } catch (e: Throwable) {
            // Any Throwable, including malformed JSON, is reported here instead of thrown, so
            // construction does not fail on bad storage.
            App.instance.bugReportTools.pushErr(e, logTag)
        }
        AppLog.debugWithTag(logTag, "lastSize = ${recordPowerInfos.size}")
    }

    fun clear() {
        recordPowerInfos.clear()
        // The empty string is what the init block treats as having no saved records.
        trackerData.putString(trackerPowerRecordKey, "")
    }

    fun start() {
        // Cancelling any earlier loop first means repeated start calls do not leave two loops
        // polling and notifying.
        stop()
        // Each start gets a fresh Job, so stop cancels only this loop.
        val scope = CoroutineScope(Job() + Dispatchers.Main)
        scope.launch {
            // Becomes false once stop cancels the scope; a cancellation during delay ends the loop
            // as well.
            while (isActive) {
                if (app.isInSession) {
                    val currentUser = AppUser.getUser()
                    if (currentUser != null && currentUser.isCurrentUser()) {

                        val pets = currentUser.allPets
                        // The && short-circuits, so recordPowerInfo only runs for pets with a
                        // tracker and extras. Its map update happens even when the pet is not
                        // returned.
                        val powerPets = pets
                            .mapNotNull {
                                val trackerExtras = it.getTrackerExtras()
                                if (it.hasTracker() && trackerExtras != null && recordPowerInfo(
                                        it,
                                        trackerExtras
                                    )
                                ) {
                                    it
                                } else {
                                    null
                                }
                            }

                        AppLog.debugWithTag(logTag, "check = $powerPets")

                        // The whole map is rewritten on every pass, whether or not anything
                        // changed.
                        trackerData.putString(
                            trackerPowerRecordKey,
                            GsonsHolder.getConvertor().toJson(P3RecordPowerInfoMapWrapper(recordPowerInfos))
                        )

                        if (powerPets.isNotEmpty()) {
                            showSaveModeNotification(powerPets)
                        }

                    }
                }

                // The wait also applies when the app is not in session or there is no current
                // user.
                delay(3000)
            }
        }
        this.scope = scope
    }

    fun stop() {
        scope?.cancel()
        scope = null
    }

    /**
     *
     * @return 需要显示通知时返回 true
     */
    private fun recordPowerInfo(
        pet: BasePetRecord,
        trackerExtras: TrackerExtras
    ): Boolean {
        // Only pets whose model passes DeviceModel.isTr3 are tracked. For any other pet this
        // returns false and leaves the map untouched.
        if (pet.hasTracker() && DeviceModel.isTr3(pet.deviceModel())) {
            val battery = trackerExtras.power
            val online = trackerExtras.isOnline

            val tid = pet.tid
            // A tid of 0 is skipped, so it is never stored or notified.
            if (tid != 0L) {
                val recordPowerInfo = recordPowerInfos[tid]
                val newPowerInfo = RecordPowerInfo(battery, online, pet.isPowerSavingMode)
                // If the previous record's getNeedNotifyIfOnline is true, no notice is sent, even
                // when the new info needs one. The new info then replaces the old one, so the next
                // poll compares against it.
                val needNotify =
                    newPowerInfo.getNeedNotify() && (recordPowerInfo == null || !recordPowerInfo.getNeedNotifyIfOnline())
                recordPowerInfos[tid] = newPowerInfo
                if (needNotify) {
                    return true
                }
            }
        }

        return false
    }

    @SuppressLint("MissingPermission")
    private fun showSaveModeNotification(pets: List<BasePetRecord>) {
        if (pets.isEmpty()) {
            return
        }
        // All pets are combined into one message, not one notification per pet.
        val mainText = getCurrentLanguage().bindText("TIP_P3_AUTO_TO_SAVE_MODE", pets)
        // On Android, posting with an id that is already showing replaces that notification.
        val notifyId = app.nextRequestId()
        // On Android 8 and later, the notification shows only if the "app_msg_channel" channel has
        // been created.
        val notification = NotificationCompat.Builder(app, "app_msg_channel")
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(getString2(R.string.app_name))
            .setContentText(mainText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mainText))
            .setAutoCancel(true)
            .build()
        val notificationManager =
            app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notifyId, notification)
    }

    companion object {
        const val logTag = "P3PowerSaveModeNotificationManager"

        const val trackerPowerRecordKey = "TrackerPowerRecordInfo"
    }
}
