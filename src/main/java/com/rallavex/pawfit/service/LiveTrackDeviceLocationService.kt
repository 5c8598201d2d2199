/*
 * Runs a foreground location service while at least one of the signed-in user's pets passes
 * isGpsAndOpenByMe. The companion's checkRunning looks at session, location permissions, pet state
 * and whether the app is in front, then either starts the service or stops the one recorded in
 * instance. onCreate registers a location listener and launches a once-per-second coroutine loop.
 * The loop rechecks those conditions and rebuilds the ongoing notification for the pet with the
 * largest gpsTime. onDestroy cancels the loop, clears instance and stops the location request.
 */
package com.rallavex.pawfit.service

import android.Manifest
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.ILocationResultListener
import com.rallavex.imap.IMapHolder
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hasAllPermissions
import com.rallavex.pawfit.ext.gpsTime
import com.rallavex.pawfit.ext.isGpsAndOpenByMe
import com.rallavex.pawfit.ext.startForegroundCompat
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.pawfit.ext.withImmutableFlag
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.mixmap.LocationRequestListenerWrapper
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.EmptyPushActivity
import com.rallavex.pawfit.value.ConstValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveTrackDeviceLocationService : Service() {

    /**
     * Main-dispatcher scope, so the update loop can touch the notification and call stopSelf
     * directly. It is cancelled in onDestroy, which ends the loop.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private val iMapHolder: IMapHolder by lazy {
        ConstValue.createMapHolder()
    }

    /**
     * Created on first use, which is the startRequest call in onCreate. onDestroy calls
     * stopRequest on the same object.
     */
    private val iLocationRequest: ILocationRequest by lazy {
        iMapHolder.createLocationRequest(getApp())
    }



    private val user: UserRecord by lazy {
        AppUser.getInstance()
    }

    /**
     * True from onCreate until onDestroy. It gates both the update loop and location updates, so
     * callbacks arriving after destruction are ignored.
     */
    private var isRunning = false


    private var locationListener: ILocationResultListener? = null

    private fun getApp(): App {
        return App.instance
    }

    companion object {

        private const val TAG = "LiveTrackDeviceLocationService"

        @JvmStatic
        private fun checkNeedRunning(): Boolean {
            if (!App.appCreated) {
                return false
            }
            val app = App.instance
            val user = AppUser.getInstance()
            if (!app.isInSession || user == null) {
                return false
            }
            if (!hasAllPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AppLog.infoWithTag(TAG, "permission not granted")
                return false
            }
            for (petRecord in user.allPets) {
                if (petRecord.isGpsAndOpenByMe()) {
                    return true
                }
            }
            return false
        }


        @JvmStatic
        fun checkRunning() {
            AppLog.infoWithTag(TAG, "checkRunning  instance = ${getInstance()}, isNeedRunning = ${checkNeedRunning()}")
            // Starting requires both being needed and the app being in front. Failing either one
            // stops any running instance, so going to the background ends tracking. An existing
            // instance is not started a second time.
            if (checkNeedRunning() && App.instance.isFrontEnd) {
                if (getInstance() == null) {
                    AppLog.infoWithTag(TAG, "isNeedRunning")
                    val context = getAppContext()
                    context.startServiceSafely(getStartIntent(context))
                }
            } else {
                getInstance()?.stopSelf()
            }
        }


        private const val NOTIFICATION_ID = 1299
        /**
         * Set in onCreate and cleared in onDestroy. checkRunning and stop read it to tell whether
         * the service is alive.
         */
        private var instance: LiveTrackDeviceLocationService? = null

        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context.getApplicationContext(), LiveTrackDeviceLocationService::class.java)
        }

        @JvmStatic
        fun stop() {
            getInstance()?.stopSelf()
        }

        @JvmStatic
        fun getInstance(): LiveTrackDeviceLocationService? {
            return instance
        }
    }

    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        // Recorded before the check below, so even an instance that stops at once is visible to
        // getInstance until onDestroy clears it.
        instance = this
        AppLog.infoWithTag(TAG, "onCreate, isNeedRunning() = ${checkNeedRunning()}")
        if (!checkNeedRunning()) {
            stopSelf()
            return
        }
        //位置监听：更新设备位置，并将收到的位置交给 HomeWifiService
        locationListener = object : LocationRequestListenerWrapper() {

            override fun onLocationUpdated(location: DeviceLocation?) {
                // Only recent fixes with a valid coordinate reach AppLocationHolder, and only
                // while the service has not been destroyed.
                if (isRunning) {
                    if (location != null && location.isRecent() && location.latLng.isValid()) {
                        AppLog.debugWithTag(TAG, "one location update")
                        AppLocationHolder.updateLocation(location)
                    }
                }
            }

            // Every non-null location is forwarded here, without the recency, validity or
            // isRunning checks used above.
            override fun onLocationReceived(location: DeviceLocation?) {
                if (location != null) {
                    HomeWifiService.reportLocation(location)
                }
            }

        }
        iLocationRequest.startRequest(locationListener)

        val startIntent = EmptyPushActivity.newIntent(getAppContext())
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            getAppContext(),
            0,
            startIntent,
            PendingIntent.FLAG_UPDATE_CURRENT.withImmutableFlag()
        )

        // The loop is launched on Dispatchers.Main, so its body runs after onCreate returns. The
        // direct call below puts the notification up right away.
        startUpdateLoop(pendingIntent)

        showTrackingNotification(pendingIntent)
    }

    private fun showTrackingNotification(pendingIntent: PendingIntent) {
        // 找到开启实时追踪且 gpsTime 最大的宠物
        val longestPet = user.allPets
            .filter { it.isGpsAndOpenByMe() }
            .maxByOrNull { it.gpsTime() }

        if (longestPet != null) {
            val remainingSeconds = longestPet.gpsTime()
            val minutes = remainingSeconds / 60
            val seconds = remainingSeconds % 60
            // For example, 125 remaining seconds gives minutes 2 and seconds 5, shown as 02:05.
            val timeStr = String.format("%02d:%02d", minutes, seconds)

            // Progress is the elapsed share of Const.TEN_MINUTES_SECONDS. Remaining time equal to
            // that constant gives 0, half of it gives 50, and zero gives 100. Anything larger
            // would go negative and is clamped to 0.
            val notification = NotificationCompat.Builder(this, "app_foreground")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(getString2(R.string.app_name))
                .setContentText(String.format(getString2(R.string.tracking_time), longestPet.name, timeStr))
                .setContentIntent(pendingIntent)
                .setProgress(
                    100,
                    ((1.0 - remainingSeconds * 1.0 / Const.TEN_MINUTES_SECONDS) * 100)
                        .toInt().coerceAtMost(100)
                        .coerceAtLeast(0),
                    false
                )
                .build()

            // If the foreground start throws, foreground state is dropped instead of letting the
            // exception escape onCreate or the loop.
            try {
                startForegroundCompat(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            }catch (t : Throwable){
                stopForeground(true)
            }

        } else {
            // With no tracked pet the notification is removed, and the loop's next check then
            // fails checkNeedRunning and stops the service.
            stopForeground(true)
        }
    }

    private fun startUpdateLoop(pendingIntent: PendingIntent) {
        scope.launch {
            // Repeats once a second. It stops the service as soon as checkNeedRunning fails;
            // otherwise it refreshes the countdown text and progress.
            while (isRunning) {
                if (!checkNeedRunning()) {
                    stopSelf()
                    break
                }
                showTrackingNotification(pendingIntent)
                delay(1000L)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first ends the loop, so it cannot rebuild the notification after
        // stopForeground below. Clearing instance lets checkRunning start a fresh service later.
        scope.cancel()
        instance = null
        isRunning = false
        iLocationRequest.stopRequest()
        AppLog.infoWithTag(TAG, "onDestroy")
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service if it is killed, and onCreate then
        // rechecks whether it should keep running.
        return START_STICKY
    }

}
