/*
 * Runs a foreground service during a started walk: it requests phone location updates, keeps fresh
 * fixes in AppLocationHolder, and uploads the app's last device location for pets that use the
 * phone as their tracker. onCreate first checks canRunService, then starts the location request,
 * launches the upload coroutine, and refreshes the ongoing notification every second through an Rx
 * interval. onDestroy cancels the timer and coroutine, clears the shared state and stops location
 * updates. The static runningInstance is set in onCreate and cleared in onDestroy, so checkRunning
 * and stopService can start or stop the single service from outside. The companion also posts
 * one-off walk notifications (auto finish, time left) on a separate message channel.
 */
package com.rallavex.pawfit.service

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build

import androidx.core.app.NotificationCompat

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILocationResultListener
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.hasAllPermissions
import com.rallavex.pawfit.ext.isStarted
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.startForegroundCompat
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.withImmutableFlag
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.mixmap.LocationRequestListenerWrapper
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.activity.EmptyPushActivity
import com.rallavex.pawfit.mvp.ui.messenger.message.NewLocationMessage
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.value.ConstValue

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class PawfitWalkDeviceLocationService : Service() {

    /**
     * Reads App.instance again on every access instead of keeping its own copy.
     */
    private val app: App
        get() = App.instance

    private var locationListener: ILocationResultListener? = null

    /**
     * The map holder is built only on first use, which happens when locationRequest is first
     * needed.
     */
    private val mapHolderLazy = lazy {
        ConstValue.createMapHolder()
    }

    private val mapHolder by mapHolderLazy

    private val locationRequestLazy = lazy {
        mapHolder.createLocationRequest(app)
    }
    private val locationRequest by locationRequestLazy

    /**
     * True from onCreate until onDestroy. The location callback, the upload loop and
     * applyLocationToPets all check it, so work that arrives after teardown is dropped.
     */
    private var running = false
    private var disposable: Disposable? = null
    /**
     * Runs on the main dispatcher. onDestroy cancels it, which also interrupts the loop's 15
     * second delay.
     */
    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * AppUser.currentUser() is read once, on first access, and the same UserRecord object is
     * returned for the rest of the service's life.
     */
    private val userLazy = lazy {
        AppUser.currentUser()
    }

    private val user: UserRecord
        get() = userLazy.value

    /**
     * The repository is resolved lazily through Koin on first upload.
     */
    private val repositoryLazy = inject<PawfitWalkDataRepository>()

    private val repository: PawfitWalkDataRepository
        get() = repositoryLazy.value

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // These are set before the permission and walk check, so even when onCreate stops early
        // the instance stays registered until onDestroy clears it, and checkRunning will not start
        // a second copy meanwhile.
        running = true
        runningInstance = this
        AppLog.infoWithTag(TAG, "onCreate")
        if (!canRunService()) {
            stopSelf()
            return
        }
        // onLocationReceived is ignored. Only onLocationUpdated stores a fix, and only if it is
        // recent and has a valid latLng.
        locationListener = object : LocationRequestListenerWrapper() {
            override fun onLocationReceived(location: DeviceLocation?) {
            }

            override fun onLocationUpdated(location: DeviceLocation?) {
                if (!running) return
                if (location != null && location.isRecent() && location.latLng.isValid()) {
                    AppLog.debugWithTag(TAG, "one location update")
                    AppLocationHolder.updateLocation(location)
                }
            }
        }.apply {
            // apply passes the listener object itself to the request, so updates start as soon as
            // it is built.
            locationRequest.startRequest(this)
        }
        startLocationLoop()

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse and update the same
        // pending intent, which opens EmptyPushActivity.
        val flag = PendingIntent.FLAG_UPDATE_CURRENT
        val intent = EmptyPushActivity.newIntent(getAppContext())
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                getAppContext(), 0, intent,
                flag.withImmutableFlag()
            )
        } else {
            PendingIntent.getActivity(
                getAppContext(), 0, intent,
                flag.withImmutableFlag()
            )
        }
        // The notification is shown once right away. The interval then rebuilds it every second so
        // elapsed time and progress stay current. Its error handler is empty, so a failure ends
        // the updates silently.
        startForegroundNotification(pendingIntent)
        // Any earlier subscription is disposed before a new one replaces it.
        disposable = disposable?.disposeAndNull()
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({
                startForegroundNotification(pendingIntent)
            }, {})
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY lets the system recreate the service after it is killed. onCreate then runs
        // canRunService again and stops at once if the walk is over.
        return START_STICKY
    }

    override fun onDestroy() {
        // The timer and coroutine stop first, so no notification refresh or upload runs after the
        // location request stops and the notification is removed.
        disposable = disposable?.disposeAndNull()
        scope.cancel()
        runningInstance = null
        running = false
        locationRequest.stopRequest()
        AppLog.infoWithTag(TAG, "onDestroy")
        stopForeground(true)
        super.onDestroy()
    }

    // Uploads the phone's location every 15 seconds while the service may run,
    // and stops the service once it no longer may.
    private fun startLocationLoop() {
        scope.launch {
            while (running) {
                if (!canRunService()) {
                    stopSelf()
                    break
                }
                // The user comes from the cached lazy value, while the pets are reloaded from
                // AppUser.currentUser() on every pass.
                val user = user
                val usePets = loadUseMobilePets()
                uploadMobileLocation(user, usePets)
                delay(15000L)
            }
        }
    }

    private suspend fun uploadMobileLocation(
        user: UserRecord,
        usePets: List<IWalkPet>
    ) {
        // NewLocationMessage is posted for any last known location, before the walk checks, so
        // subscribers get it even when nothing is uploaded.
        val deviceLocation = app.lastDeviceLocation ?: return
        EventBus.getDefault().post(NewLocationMessage(deviceLocation.latLng))
        val walkRecord = user.pawfitWalkStatus.walkRecord ?: return
        if (!walkRecord.isStarted) return
        // When the app is in the background, uploads continue only until the walk's planned end time.
        if (!app.isFrontEnd && System.currentTimeMillis() >= walkRecord.endTime) return
        if (usePets.isEmpty()) return
        if (deviceLocation.isRecent().not()) return
        AppLog.debug("deviceLocation: ${deviceLocation.time} ")
        // The walk record is read again right before the request, and its id tags the uploaded
        // coordinate.
        val currentRecord = user.pawfitWalkStatus.walkRecord ?: return
        val r = suspendRequest {
            repository.uploadWalkCoor(
                user,
                currentRecord.id,
                deviceLocation,
                usePets
            )
        }
        // Pets are updated only on a Content response. Errors are logged, and any other response
        // type is ignored.
        when (r) {
            is HttpResponse.Content -> {
                applyLocationToPets(usePets, deviceLocation)
                AppLog.debugWithTag(TAG, "update location success")
            }
            is HttpResponse.Error -> {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(r.error))
            }
            else -> {
            }
        }
    }

    private fun applyLocationToPets(
        usePets: List<IWalkPet>,
        deviceLocation: DeviceLocation
    ) {
        // Checked again because the upload suspends, and the service may have stopped or the walk
        // ended in the meantime.
        if (!running || !canRunService()) return
        // Each phone-tracked pet is marked online and located, with the fix's coordinates,
        // accuracy widened to Double, and timestamp.
        usePets.filter { it.walkExtras.isUseMobile }
            .forEach {
                it.walkExtras.online = true
                it.walkExtras.hasLocated = true
                it.walkExtras.location = LocationData(
                    deviceLocation.latLng,
                    deviceLocation.accuracy.toDouble(),
                    deviceLocation.time
                )
            }
    }

    private fun startForegroundNotification(pendingIntent: PendingIntent) {
        // With no started walk, the foreground notification is removed. The per-second refresh
        // keeps calling this method, so the notification comes back if a walk starts later.
        val walkRecord = user.pawfitWalkStatus.walkRecord
        if (walkRecord == null || !walkRecord.isStarted) {
            stopForeground(true)
            return
        }
        // avgDistance is given in kilometres and converted to the user's chosen length unit, with
        // 2 as the formatting argument.
        val distance = UnitHolder.getUnit().formatLength(
            Length(walkRecord.walkStat.avgDistance, LengthUnit.KM), 2
        )
        // Example: 125 s gives min 2 and sec 5, so the text is "02:05". Minutes are not folded
        // into hours, so 3725 s shows as "62:05".
        val walkDuration: Long = (System.currentTimeMillis() - walkRecord.startTime) / 1000
        val min = walkDuration / 60
        val sec = walkDuration % 60
        val walkDurationStr = "%02d".format(min) + ":" + "%02d".format(sec)
        // Example: start 0, end 600000 ms, now 150000 gives 0.25, so progress is 25. The value is
        // clamped to 0..100, so time past the end shows 100.
        val percent =
            (System.currentTimeMillis() - walkRecord.startTime) * 1.0 / (walkRecord.endTime - walkRecord.startTime)
        val notification = NotificationCompat.Builder(this, "app_foreground")
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(R.string.app_name.getString2())
            .setContentText(R.string.walking_time.getString2().format(walkDurationStr, distance))
            .setContentIntent(pendingIntent)
            .setProgress(100, (percent * 100).toInt().coerceAtMost(100).coerceAtLeast(0), false)
            .build()
        // If starting in the foreground throws, the notification is removed but the service keeps
        // running.
        try {
            startForegroundCompat(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } catch (t: Throwable) {
            stopForeground(true)
        }
    }

    companion object {

        private const val TAG = "PawfitWalkService"

        /**
         * Starts the service when it should run and no instance is registered. Otherwise it asks
         * the running instance, if any, to stop.
         */
        @JvmStatic
        fun checkRunning() {
            val service = runningInstance
            val needRunning = canRunService()
            AppLog.infoWithTag(
                TAG,
                "checkRunning  instance = ${service}, isNeedRunning = $needRunning"
            )
            if (canRunService()) {
                if (runningInstance == null) {
                    AppLog.infoWithTag(TAG, "isNeedRunning")
                    val context = getAppContext()
                    context.startServiceSafely(createIntent(context))
                }
            } else {
                runningInstance?.stopSelf()
            }
        }

        private const val NOTIFICATION_ID = 1365

        /**
         * Returns the pets flagged to use the phone only when the walk has started and at least
         * one such pet exists. Otherwise it returns an empty list. The lazy means the filter runs
         * only when the walk has started.
         */
        private fun loadUseMobilePets(): List<IWalkPet> {
            val user = AppUser.currentUser() ?: return emptyList()
            val walkRecord = user.pawfitWalkStatus.walkRecord ?: return emptyList()
            val usePets = lazy { walkRecord.pets.filter { it.walkExtras.isUseMobile } }
            return if (walkRecord.isStarted && usePets.value.isNotEmpty()) {
                usePets.value
            } else {
                emptyList()
            }
        }

        @JvmStatic
        private fun canRunService(): Boolean {
            // The checks run from cheapest to most specific: app created, instance present, in
            // session with a user, both location permissions, then a started walk. Any failure
            // returns false.
            if (!App.appCreated) return false
            val app = App.instance ?: return false
            val user = AppUser.currentUser()
            if (!app.isInSession || user == null) {
                return false
            }
            if (!hasAllPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                AppLog.infoWithTag(TAG, "permission not granted")
                return false
            }
            val walkRecord = user.pawfitWalkStatus.walkRecord
            if (walkRecord == null || !walkRecord.isStarted) {
                return false
            }
            return true
        }

        /**
         * Only this class can set it: onCreate registers the instance and onDestroy clears it.
         */
        @JvmStatic
        var runningInstance: PawfitWalkDeviceLocationService? = null
            private set

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(
                context.applicationContext,
                PawfitWalkDeviceLocationService::class.java
            )
        }

        /**
         * Each notification gets App.instance.nextRequestId() as its id, so repeated posts do not
         * replace one another. They are dismissed when tapped.
         */
        @JvmStatic
        fun notifyAutoFinish() {
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            val intent = EmptyPushActivity.newIntent(getAppContext())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent =
                PendingIntent.getActivity(
                    getAppContext(), 0, intent,
                    flag.withImmutableFlag()
                )
            val channelId = "app_msg_channel"
            val content = R.string.content_walk_auto_finish.getString2()
            val notification = NotificationCompat
                .Builder(getAppContext(), channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(R.string.app_name.getString2())
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            val notificationManager =
                getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)
            notificationManager as NotificationManager
            notificationManager.notify(
                App.instance.nextRequestId(),
                notification
            )
        }

        @JvmStatic
        fun notifyTimeLeft(timeLeft: Int, endTime: Long, walkDuration: Int) {
            val hourFormat = newFormat(getHourMinPattern())
            val channelId = "app_msg_channel"
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            val intent = EmptyPushActivity.newIntent(getAppContext())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent =
                PendingIntent.getActivity(
                    getAppContext(), 0, intent,
                    flag.withImmutableFlag()
                )
            val content = R.string.content_walk_time_left.getString2().format(
                timeLeft.toString(),
                hourFormat.format(endTime),
                walkDuration
            )
            val notification = NotificationCompat
                .Builder(getAppContext(), channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(R.string.app_name.getString2())
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            val notificationManager =
                getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)
            notificationManager as NotificationManager
            notificationManager.notify(
                App.instance.nextRequestId(),
                notification
            )
        }

        @JvmStatic
        fun stopService() {
            runningInstance?.stopSelf()
        }

    }

}
