/*
 * Application object for the whole process, holding shared state and doing startup wiring.
 * onCreate runs the base setup and AppLog.init in every process; in the main process it also sets
 * up push, logging, the crash handler, Koin, locale, images, notification channels and maps.
 * Repositories and several other fields come from Koin through inject and resolve on first read,
 * so they are usable only after startKoin has run in onCreate. Most helper holders are lazy and
 * take App as their context. Session state is changed by onMainStarted, resetSession, logout,
 * backToLogin and restartApp, and the last three open the splash screen. MQTT duplicate checks are
 * passed to one MqttSetFilter.
 */
package com.rallavex.pawfit

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import com.danikula.videocache.HttpProxyCacheServer
import com.rallavex.base.application.BaseApp
import com.rallavex.base.utils.AppLog
import com.rallavex.gmap.GMapIniter
import com.rallavex.imap.MapLog
import com.rallavex.pawfit.common.impl.ListenersImpl
import com.rallavex.pawfit.common.interfaces.Listeners
import com.rallavex.pawfit.common.util.AutoSizeUtils
import com.rallavex.pawfit.common.util.BleAudioUploadHolder
import com.rallavex.pawfit.common.util.CacheImageLoaderManager
import com.rallavex.pawfit.common.util.CrashUtils
import com.rallavex.pawfit.common.util.FileLog
import com.rallavex.pawfit.common.util.IMqttSetFilter
import com.rallavex.pawfit.common.util.LangUtils
import com.rallavex.pawfit.common.util.MqttSetFilter
import com.rallavex.pawfit.common.util.P3PowerSaveModeNotificationManager
import com.rallavex.pawfit.common.util.P3UpgradeSuccessManager
import com.rallavex.pawfit.common.util.PendingIntentCodeGenerator
import com.rallavex.pawfit.common.util.PermissionUtils
import com.rallavex.pawfit.common.util.StepUpdateChecker
import com.rallavex.pawfit.common.util.glide.GlideUtils
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.isMainProcess
import com.rallavex.pawfit.ext.cancelToast
import com.rallavex.pawfit.mvp.ShareBox
import com.rallavex.pawfit.mvp.holder.AppKeepBleScanner
import com.rallavex.pawfit.mvp.holder.AppShortcutsManager
import com.rallavex.pawfit.mvp.holder.BlueToothLocationHolder
import com.rallavex.pawfit.mvp.holder.BugReportTools
import com.rallavex.pawfit.mvp.holder.IAppShortcutsManager
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.holder.NeoP3BleManager
import com.rallavex.pawfit.mvp.holder.PointRecordPushHolder
import com.rallavex.pawfit.mvp.holder.ScanBluetoothHolder
import com.rallavex.pawfit.mvp.holder.ScanWifiHolder
import com.rallavex.pawfit.mvp.holder.ThirdPartLogin
import com.rallavex.pawfit.mvp.holder.UploadMobileLocHolder
import com.rallavex.pawfit.mvp.holder.UserOnlineStatusHolder
import com.rallavex.pawfit.mvp.holder.VersionAction
import com.rallavex.pawfit.mvp.holder.ViewModelHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AlexAuthData
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.FuncRequestAction
import com.rallavex.pawfit.mvp.model.jsonbean.MapType
import com.rallavex.pawfit.mvp.model.jsonbean.PhoneWifiList
import com.rallavex.pawfit.mvp.model.jsonbean.SsidLocation
import com.rallavex.pawfit.mvp.model.jsonbean.UrlExtras
import com.rallavex.pawfit.mvp.model.jsonbean.WorkerTask
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.WifiRepository
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.app.AppDataRepository
import com.rallavex.pawfit.mvp.model.source.badge.BadgeDataRepository
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.model.source.breed.PetBreedRepository
import com.rallavex.pawfit.mvp.model.source.feedback.FeedbackRepository
import com.rallavex.pawfit.mvp.model.source.guide.walk.WalkGuideDataRepository
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.payment.NeoPaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.point.PointDataRepository
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.NeoSafetyZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.activity.BaseSplashActivity
import com.rallavex.pawfit.mvp.ui.holder.PetAgreeNotificationManager
import com.rallavex.pawfit.mvp.ui.holder.PetInviteeNotificationManager
import com.rallavex.pawfit.mvp.ui.holder.ShareLocationNotificationManager
import com.rallavex.pawfit.mvp.ui.view.DarkUtils
import com.rallavex.pawfit.notification.NotificationChannelCreator
import com.rallavex.pawfit.service.BaseAppMessageService
import com.rallavex.pawfit.service.FirebaseMessageProxy
import com.rallavex.pawfit.service.HomeWifiService
import com.rallavex.pawfit.service.HomeWifiUploadService
import com.rallavex.pawfit.service.MqttService
import com.rallavex.pawfit.service.TimeOutService
import com.rallavex.pawfit.source.FlavorsSources
import com.rallavex.pawfit.source.PushService
import com.rallavex.pawfit.value.ConstValue
import io.reactivex.plugins.RxJavaPlugins
import java.util.AbstractCollection
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import unnamed.CompanionUserHolder

class App
    : BaseApp()
    , IMqttSetFilter {
    // The one filter behind isNewMessage, markSeen and isSeen, so its seen-state lasts as long as
    // this process.
    private val mqttFilter = MqttSetFilter()

    // Each inject delegate resolves from Koin on first read, not at construction; a read before
    // startKoin in onCreate, or in a process where onCreate skips startKoin, has nothing to
    // resolve from.
    val userRepository by inject<UserDataRepository>()
    val appRepository by inject<AppDataRepository>()
    val petRepository by inject<PetDataRepository>()
    val badgeRepository by inject<BadgeDataRepository>()
    val trackDataRepository by inject<TrackDataRepository>()
    val firebaseMessageProxy by inject<FirebaseMessageProxy>()
    val messageRepository by inject<MessageDataRepository>()
    val recordRepository by inject<RecordDataRepository>()
    val safeZoneRepository by inject<SafeZoneDataRepository>()
    val petBreedRepository by inject<PetBreedRepository>()
    val walkRepository by inject<PawfitWalkDataRepository>()
    val neoSafeZoneRepository by inject<NeoSafetyZoneDataRepository>()
    val pointRepository by inject<PointDataRepository>()
    val neoPaymentRepository by inject<NeoPaymentDataRepository>()
    val paymentRepository by inject<PaymentDataRepository>()
    val walkGuideRepository by inject<WalkGuideDataRepository>()
    val p3TrackerRepository by inject<P3TrackerRepository>()
    val tripRepository by inject<TripDataRepository>()
    val activityRepository by inject<ActivityDataRepository>()
    val feedbackRepository by inject<FeedbackRepository>()
    val wifiRepository by inject<WifiRepository>()
    val bindPetRepository by inject<BindPetDataRepository>()

    val shareBox = ShareBox()

    // Created on first access with the application context; the holders below are also lazy but
    // take App itself.
    val petAgreeNotificationManager by lazy {
        PetAgreeNotificationManager(applicationContext)
    }
    val userOnlineStatusHolder by lazy {
        UserOnlineStatusHolder(this)
    }

    val p3PowerSaveModeNotificationManager by lazy {
        P3PowerSaveModeNotificationManager(this)
    }

    val p3UpgradeSuccessManager by lazy {
        P3UpgradeSuccessManager(this)
    }

    val petInviteeNotificationManager by lazy {
        PetInviteeNotificationManager(this)
    }

    val shareLocationNotificationManager by lazy {
        ShareLocationNotificationManager(this)
    }
    val pointRecordPushHolder by lazy {
        PointRecordPushHolder()
    }

    val scanBluetoothHolder by lazy {
        ScanBluetoothHolder()
    }

    val stepUpdateChecker by lazy {
        StepUpdateChecker()
    }
    val blueToothLocationHolder by lazy {
        BlueToothLocationHolder()
    }
    val appHolder by lazy {
        AppHolder()
    }

    val taskLinkList = LinkedList<WorkerTask>()
    // Starts as KILL, and onCreate sets KILL again in the main process.
    var appStatus: AppStatus = AppStatus.KILL

    var mapType: MapType = MapType.GMAP
    var sessionTime: Long = 0

    var isFrontEnd: Boolean = false

    // onCreate sets its visibilityListener; isPetActive and exitApp go through it.
    val lifeCycleCallbacks by lazy {
        AppActivityLifeCycleCallbacks(this)
    }

    val seenIds = HashSet<Long>()

    val darkUtils by lazy {
        DarkUtils(this)
    }

    val phoneWifiList = PhoneWifiList()

    // A plain ArrayList with no lock, unlike ssidLocations below.
    val deviceLocations: MutableList<DeviceLocation> = ArrayList()

    val funcRequests: MutableList<FuncRequestAction> = ArrayList()


    val flavorsSources by inject<FlavorsSources>()

    companion object {
        @JvmStatic
        lateinit var instance: App

        @JvmStatic
        lateinit var context: Context

        @JvmStatic
        var appCreated = false
    }

    // Passes all four Listeners members to one ListenersImpl typed for callbacks that take a
    // DeviceLocation.
    class DeviceListeners : Listeners<(DeviceLocation) -> Unit> {
        private val listenersImpl = ListenersImpl<(DeviceLocation) -> Unit>()
        override fun clearListeners() {
            listenersImpl.clearListeners()
        }

        override fun addListener(item: (DeviceLocation) -> Unit) {
            listenersImpl.addListener(item)
        }

        override fun removeListener(item: (DeviceLocation) -> Unit) {
            listenersImpl.removeListener(item)
        }

        override val listeners: AbstractCollection<(DeviceLocation) -> Unit>
            get() = listenersImpl.listeners

    }

    /**
     * Setting a non-null location notifies every registered listener.
     */
    var lastDeviceLocation: DeviceLocation? = null
        set(value) {
            // The field is written before any callback runs, so a listener that reads
            // lastDeviceLocation sees the new value; assigning null stores it and calls no one.
            field = value
            value?.also { location ->
                deviceListeners.listeners.forEach {
                    it(location)
                }
            }
        }
    // Declared after lastDeviceLocation, which is safe because the initial null goes straight to
    // the backing field and never runs the setter.
    val deviceListeners = DeviceListeners()

    val pendingIntents = HashMap<String, Intent>()

    val bleAudioUploadHolder = BleAudioUploadHolder()

    // True after onMainStarted; resetSession and therefore logout and backToLogin set it false.
    var isInSession: Boolean = false
    val shortcutsManager: IAppShortcutsManager by lazy {
        AppShortcutsManager(this)
    }

    val uploadMobileLocHolder by lazy {
        UploadMobileLocHolder(this)
    }

    val companionUserHolder by lazy { CompanionUserHolder(this) }

    val scanWifiHolder by lazy {
        ScanWifiHolder(this, this)
    }

    var refreshHomePet: Boolean = false

    val viewModelHolder = ViewModelHolder()

    val permissionUtils by inject<PermissionUtils>()

    // First set when the object is built, then set again in onCreate in the main process; only App
    // can change it.
    var startMillis: Long = System.currentTimeMillis()
        private set

    // Built on first access; the cap is 200 × 1024 × 1024 = 209,715,200 bytes.
    val proxyCacheServer by lazy {
        HttpProxyCacheServer.Builder(this)
            .maxCacheSize(200L * 1024 * 1024)// 最多 200 mb
            .build()
    }

    // onCreate resets it in the main process before nextPendingIntentCode hands out codes from it.
    private val pendingIntentCodes = PendingIntentCodeGenerator()

    val imageLoaderManager = CacheImageLoaderManager()

    // onCreate reads this once so the manager is built at startup instead of on first use.
    val p3BleManager: IP3BleManager by lazy {
        NeoP3BleManager(this)
    }

    // Most steps are guarded by isMainProcess, so other processes get only the base setup, the
    // appCreated flag and AppLog.init.
    override fun onCreate() {
        super.onCreate()
        // Set in every process, before the process check.
        appCreated = true
        // instance and context are lateinit, so reading either in a process other than the main
        // one throws UninitializedPropertyAccessException.
        if (isMainProcess()) {
            instance = this
            context = applicationContext
        }
        AppLog.init()
        if (isMainProcess()) {
            startMillis = System.currentTimeMillis()
            pendingIntentCodes.reset()
            // Release build with the flag on: init only; release build with the flag off: init and
            // register; debug build: register only.
            if (!isDebugBuild()) {
                PushService.init(this)
            }
            if (isDebugBuild()
                || !RecordDataRepository.isFlagEnabled()
            ) {
                PushService.register(this)
                ConstValue.setupMapPrivacy(this, "AMapSDk")
            }

            // Map library levels 0 to 4 map to verbose through error; any other level is dropped
            // because the when has no else branch.
            MapLog.setLogger { level: Int, tag: String, msg: String ->
                when (level) {
                    0 -> AppLog.verboseWithTag(tag, msg)
                    1 -> AppLog.debugWithTag(tag, msg)
                    2 -> AppLog.infoWithTag(tag, msg)
                    3 -> AppLog.warnWithTag(tag, msg)
                    4 -> AppLog.errorWithTag(tag, msg)
                }
            }

            // Expired log files are removed before the callback below starts writing AppLog output
            // to FileLog as well.
            FileLog.cleanupExpired()
            AppLog.logCallback = { level, suffix, message ->
                FileLog.log(level, suffix, message)
            }
            appStatus = AppStatus.KILL
            currentUser = null
            // From here on, any uncaught exception on a thread without its own handler goes to
            // CrashUtils.
            Thread.setDefaultUncaughtExceptionHandler(CrashUtils(this))
            if (!RecordDataRepository.isFlagEnabled()) {
                // This is the first read of the lazy bugReportTools, so the tool is both created
                // and set up here, and only when the flag is off.
                bugReportTools.init()
            }
            // Builds one list from appModules and getAllModules with the spread operator; injected
            // properties can resolve only after this call.
            startKoin {
                androidLogger(Level.DEBUG)
                androidContext(this@App)
                androidFileProperties()
                modules(listOf(*appModules(this@App), *getAllModules()))
            }
            // On true, records the time in lastNetworkTime and starts the lazy keepBleScanner,
            // building it on its first call; on false, cancels any toast shown.
            lifeCycleCallbacks.visibilityListener = {
                if (it) {
                    lastNetworkTime = System.currentTimeMillis()
                    keepBleScanner.startScan()
                } else {
                    cancelToast()
                }
            }

            AppLog.infoDefaultTag("current app version = 3.0.4, ostype = ${VersionAction.getRequestCode()}")
            // First read of an injected repository in onCreate, safely after startKoin.
            feedbackRepository.incrementEnterAppCount()
            LangUtils.applyLocale(this)
            GlideUtils.init(this)

            AutoSizeUtils.init(this)

            // Same condition as PushService.register above, so third-party login is set up in
            // exactly the builds that register for push.
            if (isDebugBuild()
                || !RecordDataRepository.isFlagEnabled()
            ) {
                thirdPartLogin.init(this)
            }

            NotificationChannelCreator.createChannels()

            // Both holders are lazy, so these calls also create them.
            pointRecordPushHolder.startSaver()
            scanBluetoothHolder.registerReceivers(this)

            // Errors reaching RxJava's global handler are swallowed
            RxJavaPlugins.setErrorHandler { }
            darkUtils.reloadMode()

            GMapIniter.init(this)

            // Touch the lazy BLE manager so it is created at startup
            p3BleManager
            ConstValue.initialize(this)
            // Any Throwable from the repository reads or writes is ignored and startup goes on.
            try {
                // Runs once when the stored marker differs from "30004"
                if (recordRepository.storedVersionCode != "30004") {
                    // After the marker is written, later starts skip the block; only then is
                    // defaultBluetoothOpen reset to NONE.
                    recordRepository.storedVersionCode = ("30004")
                    recordRepository.defaultBluetoothOpen = BlueToothOpen.NONE
                }
            } catch (e: Throwable) {

            }
        }
    }

    // The platform throws IllegalArgumentException when the connection is not registered; that
    // case is ignored so a double unbind doesn't crash the caller.
    override fun unbindService(conn: ServiceConnection) {
        try {
            super.unbindService(conn)
        } catch (e: IllegalArgumentException) {
            //Do nothing
        }
    }

    // Forwards to mqttFilter, like markSeen and isSeen below.
    override fun isNewMessage(petId: Long, msg: Int, time: Long): Boolean {
        return mqttFilter.isNewMessage(petId, msg, time)
    }

    override fun markSeen(id: String, msg: Int, time: Long) {
        mqttFilter.markSeen(id, msg, time)
    }

    override fun isSeen(sequence: String): Boolean {
        return mqttFilter.isSeen(sequence)
    }

    // Set once the Bluetooth permission prompt was offered on the map in this session.
    var isBluetoothPermissionChecked: Boolean = false

    var startTime: Long = 0
    var deviceLocationRefreshTime: Long = 0

    var steps: Int = 0

    var gattCount: Int = 0
    var pendingCode: Int? = null

    // Cleared in onCreate and restartApp; resetSession leaves it.
    var currentUser: UserRecord? = null

    var lastAppMessagePullTime = 0L

    var lastWifiUploadTime = 0L

    // Set when the visibility listener receives true.
    var lastNetworkTime = 0L

    var lastPointTime = 0L

    var authData: AlexAuthData? = null

    /**
     * When the main screen was entered; 0 while it isn't running (see clearMainState).
     */
    var mainEnterTime: Long = 0L

    /**
     * Whether the dialog ad may still be fetched; the main screen turns it off when it starts.
     */
    var shouldFetchAd: Boolean = true

    /**
     * Set once the Bluetooth-on prompt was offered in this session, so it is offered only once.
     */
    var isBluetoothOpenChecked: Boolean = false

    val connectivityMonitor by lazy {
        ConnectivityMonitor(this)
    }

    var urlExtras: UrlExtras? = null

    // Changed only by nextRequestId.
    private var requestCounter = 0

    // Only step, session-start and Wi-Fi upload timing state is cleared. currentUser, lastAppMessagePullTime and
    // lastNetworkTime keep their values.
    fun resetSession() {
        stepUpdateChecker.clearSteps()
        startTime = 0L
        lastWifiUploadTime = 0L
        isInSession = false
    }

    // True when the lifecycle callbacks report a screen for this pet id.
    fun isPetActive(pid: Long): Boolean {
        return lifeCycleCallbacks.hasPetPage(pid)
    }

    // Unlike backToLogin, it runs even when the app is not in the foreground and stops only the
    // MQTT service; the splash intent gets null and true.
    fun logout() {
        resetSession()
        stopService(MqttService.createIntent(this))
        startActivity(
            BaseSplashActivity.buildIntent(this, null, true)
        )
    }

    // The store the login and register screens keep the user's agreement to the terms in.
    fun getUserStore(): SharedPreferences = getSharedPreferences("user_store", Context.MODE_PRIVATE)

    // The main screen has started: the session runs from now on.
    fun onMainStarted() {
        isInSession = true
    }

    // The main screen was recycled: what it set on App is cleared.
    fun clearMainState() {
        mainEnterTime = 0L
        shouldFetchAd = true
        urlExtras = null
    }

    // Closes every screen; the process itself is left to the system.
    fun exitApp() {
        lifeCycleCallbacks.finishAll()
    }

    fun stopMqtt() {
        stopService(MqttService.createIntent(this))
    }

    // Does nothing unless the app is in the foreground. Otherwise it stops all five background services before
    // showing the splash screen, and outOfSession is passed through as isOutSession.
    fun backToLogin(outOfSession: Boolean = false) {
        if (!isFrontEnd) {
            return
        }
        // The session is reset before the services are stopped, and the splash screen is shown
        // last.
        AppLog.infoDefaultTag("backToLogin")
        resetSession()
        stopService(TimeOutService.newIntent(this))
        stopService(HomeWifiUploadService.createIntent(this))
        stopService(BaseAppMessageService.createIntent(this))
        stopService(HomeWifiService.createIntent(this))
        stopService(MqttService.createIntent(this))
        // The splash intent gets true, while restartApp passes false and logout passes null.
        startActivity(
            BaseSplashActivity.buildIntent(
                this,
                true,
                isOutSession = outOfSession
            )
        )

    }

    // Clears only currentUser, not the session fields. The splash intent is always built with App,
    // but it is started from ctx when one is given; handleIntent goes to the intent builder.
    fun restartApp(
        ctx: Context? = null,
        handleIntent: ((Intent) -> Unit)? = null
    ) {
        AppLog.infoDefaultTag("reInitApp")
        currentUser = null
        (ctx ?: this).startActivity(
            BaseSplashActivity.buildIntent(
                this,
                false,
                handleIntent = handleIntent
            )
        )
    }

    fun addSsidLocations(newSsidLocations: Collection<SsidLocation>) {
        // Locks on the list itself, the same lock drainSsidLocations uses.
        synchronized(ssidLocations) {
            ssidLocations.addAll(newSsidLocations)
        }
    }

    // Copies and clears under one lock, so nothing added in between is lost; adding 3 locations,
    // then draining, returns those 3, and a second drain returns an empty list.
    fun drainSsidLocations(): List<SsidLocation> {
        synchronized(ssidLocations) {
            val copied = ssidLocations.toList()
            ssidLocations.clear()
            return copied
        }
    }

    // Read from phoneWifiList on each access, not cached.
    val wifiMacs: Set<String>
        get() = phoneWifiList.getWifiMacs()


    // Declared after the methods that use it, but it is still set when the object is built, so
    // those methods never see it unset.
    private val ssidLocations: MutableList<SsidLocation> = ArrayList()

    // First built when the visibility listener receives true in onCreate, unless something reads
    // it before then.
    val keepBleScanner by lazy {
        AppKeepBleScanner(this)
    }

    // Overrides the base class member with a lazy instance; onCreate sets it up only when the flag
    // is off.
    override val bugReportTools: BugReportTools by lazy { BugReportTools(this) }
    val thirdPartLogin by lazy { ThirdPartLogin() }

    // Locks on this App instance and increments before returning, so the first id is 1, then 2;
    // after Int.MAX_VALUE the next value wraps to Int.MIN_VALUE.
    @Synchronized
    fun nextRequestId(): Int {
        return ++requestCounter
    }


    // Values come from pendingIntentCodes, which onCreate resets at startup in the main process.
    fun nextPendingIntentCode(): Int {
        return pendingIntentCodes.nextCode()
    }

}
