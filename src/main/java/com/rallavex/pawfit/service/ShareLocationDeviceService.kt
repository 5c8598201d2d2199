/*
 * Runs the location share as a started Android service. start launches it, and onCreate records
 * the running instance and begins the update loop. Through that instance, the static stop and
 * refreshDevices calls reach the service and otherwise do nothing. The loop runs in a coroutine on
 * the main dispatcher, doing one turn and then waiting ten seconds, so each cycle lasts as long as
 * its network calls plus ten seconds. onDestroy cancels the scope and clears the instance, which
 * ends the loop.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getDeviceLatLng
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.source.sharelocation.ShareLocationDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationStatusRefreshMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * Keeps a location share going while the signed-in user hosts one or follows a friend's: in
 * turns it uploads the phone's location, fetches the other side's and tells the screens through
 * ShareLocationMessage. It stops itself once the user's share status is None.
 */
class ShareLocationDeviceService : Service() {

    companion object {
        private const val TAG = "ShareLocationDeviceService"

        /**
         * The wait starts after a turn's calls finish, not on a fixed clock.
         */
        private const val UPDATE_INTERVAL_MILLIS = 10_000L

        /**
         * Set in onCreate and cleared in onDestroy, so null means not running.
         */
        private var instance: ShareLocationDeviceService? = null

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context.applicationContext, ShareLocationDeviceService::class.java)
        }

        @JvmStatic
        fun start(context: Context) {
            context.startServiceSafely(createIntent(context))
        }

        @JvmStatic
        fun stop() {
            instance?.stopSelf()
        }

        /**
         * Fetches the share's locations now instead of at the next turn; does nothing while the
         * service isn't running.
         */
        @JvmStatic
        fun refreshDevices() {
            instance?.startUpdateLoop()
        }
    }

    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private var loopJob: Job? = null

    private val shareLocationRepository: ShareLocationDataRepository by inject()

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppLog.infoWithTag(TAG, "onCreate")
        // onCreate runs once for each service instance, so starting an already running service
        // reaches only onStartCommand and does not restart the loop.
        startUpdateLoop()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the process is killed, the system will not recreate the service; it has to be started
        // again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope stops the loop at its current delay or suspending call, and
        // clearing instance then turns stop and refreshDevices into no-ops.
        scope.cancel()
        instance = null
        AppLog.infoWithTag(TAG, "onDestroy")
        super.onDestroy()
    }

    private fun startUpdateLoop() {
        // Cancelling the earlier job keeps a single loop running, so a refresh starts a turn at
        // once and the ten-second wait counts from that new turn.
        loopJob?.cancel()
        loopJob = scope.launch {
            while (true) {
                val user = AppUser.currentUser()
                val status = user?.shareLocationStatus?.status
                // The status is read again at the start of each turn, so a share that ends while
                // the loop waits stops the service within about one interval.
                if (user == null || status == null || status is ShareLocationStatus.Status.None) {
                    stopSelf()
                    break
                }
                try {
                    when (status) {
                        is ShareLocationStatus.Status.Host -> {
                            // A host uploads its own position before reading the friends'
                            // positions, so each turn sends fresh data before asking for the other
                            // side's.
                            shareLocationRepository.uploadHostLocation(user, status.sharedId, getDeviceLatLng())
                            val result = shareLocationRepository.getFriendLocations(user, status.sharedId)
                            if (result.hasNewLocation) {
                                EventBus.getDefault()
                                    .post(ShareLocationMessage(ShareLocationMessage.MSG_FRIEND_NEW_LOCATION))
                            }
                            // When a friend has stopped, screens are asked to refresh the share
                            // status, and the success message below is still posted.
                            if (result.hasFriendStop) {
                                EventBus.getDefault().post(ShareLocationStatusRefreshMessage)
                            }
                            EventBus.getDefault()
                                .post(ShareLocationMessage(ShareLocationMessage.SUCCESS_FRIEND_LOCATION_UPDATE))
                        }

                        is ShareLocationStatus.Status.Friend -> {
                            // An inaccessible friend uploads nothing but still reads the host's
                            // location.
                            if (status.accessible) {
                                shareLocationRepository.uploadFriendLocation(user, status.sharingId, getDeviceLatLng())
                            }
                            val result = shareLocationRepository.getHostLocation(user, status.sharingId)
                            // When the host has stopped, the stop message replaces the success
                            // message.
                            if (result.isHostStop) {
                                EventBus.getDefault()
                                    .post(ShareLocationMessage(ShareLocationMessage.MSG_FRIEND_STOP_SHARING))
                            } else {
                                EventBus.getDefault()
                                    .post(ShareLocationMessage(ShareLocationMessage.SUCCESS_FRIEND_LOCATION_UPDATE))
                            }
                        }

                        else -> {}
                    }
                } catch (t: Throwable) {
                    // A failed turn is retried at the next one; the repository ends a share
                    // that got no location for three minutes.
                    AppLog.errorWithTag(TAG, "update failed: ${t.message}")
                }
                // The delay is also where scope cancellation ends the loop between turns.
                delay(UPDATE_INTERVAL_MILLIS)
            }
        }
    }
}
