/*
 * Runs a background loop that checks the current user's pets with a Bluetooth-capable tracker,
 * waiting five seconds after each pass. For each such pet it records when the tracker's name was
 * seen nearby. For pets that need Bluetooth locating, it sets the pet's location from the phone's
 * last location. start launches the loop on a Default-dispatcher scope and stop cancels it; start
 * calls stop first, so this holder runs at most one loop at a time. When a check fails,
 * queryLocationCacheOnFail may adopt a cached temporary location once, if the pet was flagged
 * through markQueryLocation(s), and outcomes are posted as BluetoothLocationMessage on EventBus.
 */
package com.rallavex.pawfit.mvp.holder

import android.annotation.SuppressLint
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.ext.deviceName
import com.rallavex.pawfit.ext.isBluetoothScanTimeExpired
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.ext.isOutOfLocation
import com.rallavex.pawfit.ext.isSupportBluetooth
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.needBluetoothLocate
import com.rallavex.pawfit.ext.pawfitDeviceName
import com.rallavex.pawfit.ext.setLastBluetoothScanTime
import com.rallavex.pawfit.ext.setNewBluetoothLocation
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothLocationMessage
import com.rallavex.pawfit.mvp.ui.holder.CheckWifiHolder
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.service.MqttService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.math.max

/**
 * 每5秒查询配对的蓝牙设备，     更新location
 */
@SuppressLint("MissingPermission")
class BlueToothLocationHolder {

    private val app: App by lazy {
        App.instance
    }

    private val scanBluetoothHolder by lazy {
        app.scanBluetoothHolder
    }
    /**
     * Supplies the recently scanned devices that collectDeviceNames merges with connected
     * identities.
     */
    private val appKeepBleScanner by lazy {
        app.keepBleScanner
    }

    /**
     * Read and written only inside synchronized(this), so stop knows whether there is a job to
     * cancel.
     */
    private var scanning: Boolean = false
    private var scanJob: Job? = null
    /**
     * The parent Job of this scope is not cancelled in this class; stop cancels only scanJob, so a
     * later start can launch on the same scope.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    /**
     * 定时任务，处理蓝牙定位的逻辑
     * 1、只有tracker已配对的宠物才会进行蓝牙定位查询
     * 2、配对的tracker在扫描范围内 则更新扫描时间
     * 3、更新定位
     *
     */
    private suspend fun handleTrackerLocation() {
        // Without a user, or when the user is not the current one, the pass ends quietly and the
        // next tick tries again.
        val currentUser = AppUser.getUser() ?: return
        if (!currentUser.isCurrentUser()) return
        AppLog.infoWithTag(TAG, "handleTrackerLocation $currentUser")
        val pets = currentUser.allPets
        //筛选出已配对tracker的宠物
        val trackerPets = pets.filter { hasLocationTracker(it) }
        //判断是否定位中
        val locatePets = trackerPets.filter { isLocatable(it) }
        // Device names and the phone location are gathered only when at least one pet has a
        // locating tracker.
        if (trackerPets.isNotEmpty()) {

            val deviceNameSet = collectDeviceNames()
            //当前手机的位置
            val myLocation = app.lastDeviceLocation
            //当前手机的精度
            val myAccuracy = myLocation?.accuracy
            // The accuracy limit never drops below 10.1: a mapAccuracy of 5 gives 10.1, while 30
            // gives 30.0.
            val maxAccuracy = max(currentUser.userSettingRecord.mapAccuracy.toDouble(), 10.1)

            //Permission
            val noLocationPermission = myLocation == null || !CheckWifiHolder.hasLocationPermission()

            AppLog.infoWithTag(TAG, "handleTrackerLocation pets = ${locatePets.map { it.getName() }}")

            // The scan time is recorded for every tracker pet, not only those being located, so
            // that isBluetoothScanTimeExpired can count a recent sighting later.
            for (pet in trackerPets) {
                //判断是否在范围内.
                if (deviceNameSet.contains(pet.deviceName())) {
                    //是在范围内的，记录扫描时间
                    pet.setLastBluetoothScanTime(System.currentTimeMillis())
                }

                // Only pets whose pid is in locatePets go on to locating.
                if (locatePets.isEmpty() || locatePets.none { it.getPid() == pet.getPid() }) {
                    //没有要定位的pet，跳过
                    continue
                }

                // Locating needs three things together: location permission with a known phone
                // location, the accuracy rule when a valid temporary location exists, and the
                // tracker seen in this pass or within its unexpired scan window.
                app.trackDataRepository.observeTrackerExtras(currentUser, pet) { trackerExtras ->
                    //以下几种情况放弃定位
                    val myLocationReady =
                        if (trackerExtras.tempLocation?.isValid == true) {

                            //临时定位有效时，手机定位精度需小于等于最大精度
                            myAccuracy != null && myAccuracy <= maxAccuracy
                        } else true

                    //1 手机权限不够，放弃定位
                    val locatable =
                        !noLocationPermission
                                && myLocationReady//上面的条件可用
                                && (pet.deviceName() in deviceNameSet //在范围内
                                || !pet.isBluetoothScanTimeExpired())//近期在范围内过

                    if (myLocation != null && locatable) {
                        //更新定位
                        AppLog.infoWithTag(TAG, "check success: ${pet.getName()}")
                        // The phone's coordinates become the pet's new location.
                        val lng = myLocation.latLng
                        //有临时定位则使用临时定位的精度，否则使用tracker的精度
                        val accuracy = trackerExtras.tempLocation?.accuracy ?: trackerExtras.accuracy
                        val heading = pet.trackerExtras?.tempLocation?.latLng
                        //更新定位
                        pet.setNewBluetoothLocation(lng, accuracy.toDouble(), heading)
                        //通知定位成功
                        EventBus.getDefault().post(BluetoothLocationMessage(pet.getPid(), true))
                    } else {
                        AppLog.infoWithTag(
                            TAG,
                            "check fail: ${pet.getName()}, ${trackerExtras.tempLocation}"
                        )
                        //连接失败，判断是否要去获取最近的一个定位点
                        val isSet = queryLocationCacheOnFail(pet)
                        // A failure message is posted only when a cached location was adopted;
                        // otherwise nothing is posted for this pet.
                        if (isSet) {
                            //触发一次失败回调
                            EventBus.getDefault().post(BluetoothLocationMessage(pet.getPid(), false))
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否定位中
     */
    private fun isLocatable(pet: BasePetRecord): Boolean {
        //如果没有已配对的 则不定位
        val paired = hasLocationTracker(pet)
        if (!paired) return false
        val trackerExtras = pet.trackerExtras ?: return false
        if (pet.isTR3OrAbove()) {
            // Counts as connected only if the tracker is online, the network is available, and
            // either the last network time is under 30 seconds old or MQTT is connected.
            val connected =
                (trackerExtras.isOnline
                        && NetworkUtil.isNetworkAvailable()
                        //断连前的Mqtt也算存活
                        && (System.currentTimeMillis() - app.lastNetworkTime < 30000L
                        || MqttService.isConnected()))
            // When connected, locate only if the pet needs Bluetooth locating or is out of
            // location; when not connected, TR3 and above are always locatable.
            return if (connected) {
                //在线情况下
                pet.needBluetoothLocate() || pet.isOutOfLocation()
            } else {
                //不在线的情况下，允许定位
                true
            }
        } else {
            //tr1 tr2 开关打开，且蓝牙定位中或超出范围，才允许定位
            return trackerExtras.isOpen && (pet.needBluetoothLocate() || pet.isOutOfLocation())
        }
    }

    /**
     * A pet qualifies only with a tracker and tracker extras; TR3 and above always qualify, and
     * older models qualify only if they support Bluetooth.
     */
    private fun hasLocationTracker(pet: BasePetRecord): Boolean {
        if (!pet.hasTracker()) return false
        //1 check trackerExtra
        val trackerExtras = pet.trackerExtras ?: return false
        //2 TR3及以上支持, TR1, TR2判断支持蓝牙
        if (pet.isTR3OrAbove()) {
            return true
        } else {
            return pet.isSupportBluetooth()
        }
    }

    /**
     * 当查询失败的时候，尝试获取缓存的最后一次定位点去设置
     *
     * @return 是否设置成功
     */
    private fun queryLocationCacheOnFail(pet: BasePetRecord): Boolean {
        //看看是否需要设置最后一次有效定位点
        var isSet = false
        // The flag works once: it is cleared here, so a later failure does nothing until the pet
        // is marked again.
        if (pet.isQueryLocationOnFail()) {
            //1 标记去除
            pet.setQueryLocationOnFail(false)
            val currentUser = AppUser.getUser()
            if (!currentUser.isCurrentUser()) return isSet
            val trackerExtras = pet.trackerExtras ?: return isSet
            val tempLocation = trackerExtras.tempLocation
            if (tempLocation != null) {
                val now = System.currentTimeMillis()
                // For a temporary location 40 seconds old, its own time is used; for one 10
                // seconds old, the current time is used instead.
                val utcDateMillis = if (now - tempLocation.time >= 30000) {
                    tempLocation.time
                } else now
                val utcDateSecond = utcDateMillis / 1000L
                // The temporary location is adopted only if it is not older than the tracker's
                // current location in seconds, for example 1000 s against a stored 995 s.
                if (utcDateSecond >= trackerExtras.utcDateSecond) {
                    //2 可信，采纳tempLocation的经纬度
                    trackerExtras.setLocation(
                        tempLocation.latLng,
                        tempLocation.accuracy,
                        utcDateMillis / 1000L
                    )
                    //3 标记非蓝牙定位
                    trackerExtras.setBluetoothLocation(false)
                    isSet = true
                }
            }
            // The temporary location is removed whether or not it was adopted.
            trackerExtras.removeTempLocationWithNeedBluetooth()

            app.trackDataRepository.observeTrackerExtras(currentUser, pet) { }

            //再去查询一次定位
            if (pet.isOutOfLocation()) {
                //out of activity 的情况下进行queryLocation
                val observable =
                    app.trackDataRepository.queryLocationCache(currentUser, pet)
                // Runs only when the pet is out of location; both the result and any error are
                // ignored.
                observable.subscribe({ }, { })
            }
        }
        return isSet
    }

    /**
     * 收集设备名称 包括已连接的和最近扫描到的
     */
    fun collectDeviceNames(): Set<String> {

        // A set, so a name found both as connected and in recent scans appears once; scanned
        // devices without a name are dropped.
        val nameSet = mutableSetOf<String>()
        val pawfitDeviceNames =
            app.p3BleManager.getConnectedIdentities().map { it.pawfitDeviceName() }
        nameSet.addAll(pawfitDeviceNames)
        val recentDevices = appKeepBleScanner.getRecentDevices()
        val filterName = appKeepBleScanner.getRecentDevices().mapNotNull { it.name }
        nameSet.addAll(filterName)

        val recentNameSet =
            recentDevices.mapNotNull { it.name }
        nameSet.addAll(recentNameSet)
        AppLog.debugWithTag(TAG, "nameSet = $nameSet")
        return nameSet
    }

    /**
     * 开始扫描
     */
    fun start() {
        // Stopping first cancels any running loop, so repeated start calls do not stack loops.
        stop()
        synchronized(this) {
            scanning = true
            scanJob = scope.launch {
                // Each pass runs handleTrackerLocation and then waits five seconds; cancellation
                // is seen at isActive and inside delay.
                while (isActive) {

                    handleTrackerLocation()
                    delay(5000L)

                }
            }
        }
    }

    /**
     * 停止
     */
    fun stop() {
        AppLog.infoWithTag(TAG, "call stop")
        synchronized(this) {
            AppLog.infoWithTag(TAG, "stopScan")
            // Calling stop when not scanning only logs, so a second call has no further effect.
            if (scanning) {
                scanning = false
                scanJob?.cancel()
                scanJob = null
            }
        }
    }

    companion object {

        const val TAG = "BlueToothLocationHolder"

        /**
         * 判断pet是否需要去查询一次定位最后点
         */
        @JvmStatic
        fun shouldQueryLocation(pet: BasePetRecord): Boolean {
            // TR1 and TR2 always return false; TR3 and above return true when the tracker is
            // offline or there is no network, or when the last network time is 30 seconds old or
            // more and MQTT is not connected.
            val isTr3 = pet.isTR3OrAbove()

            if (isTr3) {
                // Missing tracker extras count as online.
                val online = pet.trackerExtras?.isOnline ?: true
                //有网络 且代理在线，才发布定位，否则去查询一次
                if (!(online && NetworkUtil.isNetworkAvailable())) {
                    return true
                }
                //mqtt 未在线 尝试获取一次location
                if (System.currentTimeMillis() - App.instance.lastNetworkTime
                    < 30000L
                    || MqttService.getInstance()?.isConnected == true
                ) {
                    //有网络,Mqtt活跃或者在线，不需要都最后一次的定位
                } else {
                    //有网络,Mqtt未在线，无法发定位，获取一次结果
                    return true
                }
            }
            return false
        }

        /**
         * The pet's tracker is within Bluetooth range of the phone now: connected, or seen in a
         * recent scan.
         */
        @JvmStatic
        fun isNearBy(pet: BasePetRecord): Boolean {
            // Collects names afresh on each call through the app's shared holder instance.
            return pet.deviceName() in App.instance.blueToothLocationHolder.collectDeviceNames()
        }

        /**
         * 标记查询
         */
        @JvmStatic
        fun markQueryLocation(pet: BasePetRecord) {
            // The flag set here is consumed by queryLocationCacheOnFail on the pet's next failed
            // check.
            pet.setQueryLocationOnFail(true)
        }

        @JvmStatic
        fun markQueryLocations(pets: List<BasePetRecord>) {
            // Flags every pet in the list in the same way as markQueryLocation; an empty list
            // changes nothing.
            pets.forEach {
                it.setQueryLocationOnFail(true)
            }
        }
    }
}
