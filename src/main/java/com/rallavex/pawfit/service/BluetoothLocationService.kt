/*
 * Runs one background check per start request that decides whether Bluetooth-capable tracked pets
 * can take the phone's own position as their location. onHandleIntent stops early when there is no
 * user, no scan holder or no tracked pet, and otherwise reverts pets through cancelBlueToothLocate
 * when Bluetooth is off or the phone location is missing or not recent. When pets are in the open
 * state, it scans nearby devices for 14 seconds and waits for the whole result list. For each open
 * pet it then either copies the phone location or reverts the pet, and posts a
 * BluetoothLocationMessage on EventBus with the outcome.
 */
package com.rallavex.pawfit.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.observable.BluetoothObservable
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.deviceName
import com.rallavex.pawfit.ext.getTrackerRecordByTid
import com.rallavex.pawfit.ext.isBluetoothLocation
import com.rallavex.pawfit.ext.isBluetoothFirst2
import com.rallavex.pawfit.ext.isSupportBluetooth
import com.rallavex.pawfit.ext.startServiceSafely
import com.rallavex.pawfit.ext.setLastBluetoothScanTime
import com.rallavex.pawfit.ext.setNewBluetoothLocation
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothLocationMessage
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class BluetoothLocationService:IntentService("bluetooth location"), IDisposables by IDisposablesImpl() {

    companion object {
        const val TAG = "BluetoothCheck"

        private const val EXTRA_QUERY_LOCATION_ON_FAIL = "queryLocationOnFail"

        @JvmStatic
        @JvmOverloads
        fun startCheck(queryLocationOnFail: Boolean = false) {
            Logger.t(TAG).e("check  queryLocationOnFail = $queryLocationOnFail")
            val context = appContext
            val intent = createIntent(context, queryLocationOnFail)
            context.startServiceSafely(intent)
        }

        @JvmStatic
        fun createIntent(context: Context,queryLocationOnFail: Boolean):Intent {
            return Intent(context,BluetoothLocationService::class.java).apply {
                putExtra(EXTRA_QUERY_LOCATION_ON_FAIL,queryLocationOnFail)
            }
        }
    }

    /**
     * Resolved on first use, so App.instance is not read while the service is being constructed.
     */
    private val app by lazy {
        App.instance
    }

    override fun onCreate() {
        super.onCreate()
        Logger.t(TAG).e("onCreate")
    }

    override fun onDestroy() {
        // Disposes the delegated disposables before the service is torn down.
        dispose()
        Logger.t(TAG).e("onDestroy")
        super.onDestroy()
    }

    private fun getClosedTrackedPets():List<BasePetRecord> {
        // Tracked pets that are not open; onHandleIntent only logs these.
        val user = AppUser.current()?:return emptyList()
        return user.allPets
            ?.filter { it.hasTracker()&& it.isSupportBluetooth() && (it.trackerExtras?.isOnline == true||it.isBluetoothLocation())&&!it.notNullTrackerExtras.isOpen()}?: emptyList()
    }

    private fun getTrackedPets():List<BasePetRecord> {
        val user = AppUser.current()?:return emptyList()
        return user.allPets
            ?.filter { it.hasTracker()&& it.isSupportBluetooth() && (it.trackerExtras?.isOnline == true||it.isBluetoothLocation())}?: emptyList()
    }

    private fun getOpenTrackedPets():List<BasePetRecord> {
        // Same filter as getTrackedPets plus isOpen, so together with getClosedTrackedPets it
        // splits the tracked pets into two groups with no overlap.
        val user = AppUser.current()?:return emptyList()
        return user.allPets
            ?.filter { it.hasTracker()&& it.isSupportBluetooth() && (it.trackerExtras?.isOnline == true||it.isBluetoothLocation())&&it.notNullTrackerExtras.isOpen()}?: emptyList()
    }

    private fun getBluetoothPets():List<BasePetRecord> {
        // Wider than the tracked lists: only Bluetooth support is required, with no tracker,
        // online or open check.
        val user = AppUser.current()?:return emptyList()
        return user.allPets
            ?.filter { it.isSupportBluetooth() }?: emptyList()
    }

    @SuppressLint("CheckResult")
    override fun onHandleIntent(intent: Intent?) {
        // A null intent or a missing extra both fall back to false.
        val queryLocationOnFail = intent?.getBooleanExtra(EXTRA_QUERY_LOCATION_ON_FAIL,false)?:false
        Logger.t(TAG).e("onHandleIntent $queryLocationOnFail" )
        val app = app
        val user = AppUser.current()?:return
        val holder = app.scanBluetoothHolder?:return
        if (getTrackedPets().isEmpty()) {
            return
        }
        // With the adapter off, pets are reverted only when queryLocationOnFail is true; otherwise
        // the method returns and stored locations stay as they are.
        if (!holder.isAdapterEnabled()) {
            if (queryLocationOnFail) {
                cancelBlueToothLocate(user,getTrackedPets(),queryLocationOnFail)
                Logger.t(TAG).e("check finish because lastDeviceLocation is not available")
            }
            return
        }
        val deviceLocation = app.lastDeviceLocation
        // A missing or stale phone location reverts every tracked pet whatever the flag is; the
        // flag only decides whether Bluetooth mode is also closed.
        if (deviceLocation == null||!deviceLocation.isRecent()) {
            cancelBlueToothLocate(user,getTrackedPets(),queryLocationOnFail)
            Logger.t(TAG).e("check finish because lastDeviceLocation is not available")
            return
        }
        val openFailPets = getClosedTrackedPets()
        val openSuccessPets = getOpenTrackedPets()
        if (openFailPets.isNotEmpty()) {
            Logger.t(TAG).e("openFailPets = ${openFailPets.joinToString { 
                it.name
            }}")
        }
        // Without any open pet nothing can take the phone location, so all tracked pets are
        // reverted and no scan is started.
        if (openSuccessPets.isEmpty()) {
            Logger.t(TAG).e("openSuccessPets = empty")
            cancelBlueToothLocate(user,getTrackedPets(),queryLocationOnFail)
            return
        }
        Logger.t(TAG).e("openSuccessPets = ${openSuccessPets.joinToString { 
            it.name
        }}")
        // toList gathers every device found during the 14-second scan, so doOnNext runs once with
        // the full list, on the main thread.
        val scanTask = BluetoothObservable.scanDevices(holder,14, TimeUnit.SECONDS).subscribeOnIo().toList().toObservable()
            .observeOnMainThread()
            .doOnNext { results ->
                val bluetoothPets = getBluetoothPets()
                val names = results.map { it.name }
                val openSuccessPids = openSuccessPets.map { it.pid }
                // Read again after the scan, because the phone location can stop being recent
                // during those 14 seconds.
                val currentLocation = app.lastDeviceLocation
                val isDeviceLocationAvailable = currentLocation != null && currentLocation.isRecent()
                // The scan time is refreshed for any Bluetooth-capable pet whose device was seen,
                // but only open pets get a new location.
                bluetoothPets.forEach {
                    if (names.contains(it.deviceName())) {
                        //如果已扫描到该宠物绑定的蓝牙设备，则更新扫描时间
                        it.setLastBluetoothScanTime(System.currentTimeMillis())
                    }
                    if (openSuccessPids.contains(it.pid)) {
                        //用手机定位更新该宠物暂存的定位
                        app.trackDataRepository.observeTrackerExtras(user,it) { extras -> extras.run {
                            if (currentLocation != null && isDeviceLocationAvailable) {//且手机定位必须有效准确
                                // Example: an open pet whose device was not seen and for which
                                // isBluetoothFirst2 is false still takes the phone location in the
                                // else branch; it is reverted only when both conditions hold.
                                if (!names.contains(it.deviceName()) && it.isBluetoothFirst2()) {//扫描不到蓝牙且位置被锁定则不更新
                                    Logger.t(TAG).d("check fail: ${it.name}, $tempLocation, queryLocationOnFail = ${queryLocationOnFail}")
                                    cancelBlueToothLocate(user,listOf(it),queryLocationOnFail)
                                    EventBus.getDefault().post(BluetoothLocationMessage(it.pid,false))
                                } else {
                                    Logger.t(TAG).d("check success: ${it.name}")
                                    // Accuracy comes from the stored temp location when there is
                                    // one, otherwise from the extras' own accuracy; the previous
                                    // temp position goes in as the last argument.
                                    it.setNewBluetoothLocation(currentLocation.latLng,(tempLocation?.accuracy?:accuracy).toDouble(), it.trackerExtras?.tempLocation?.latLng)
                                    EventBus.getDefault().post(BluetoothLocationMessage(it.pid,true))
                                }
                            } else {
                                Logger.t(TAG).d("check fail: ${it.name}, $tempLocation, queryLocationOnFail = ${queryLocationOnFail}")
                                cancelBlueToothLocate(user,listOf(it),queryLocationOnFail)
                                EventBus.getDefault().post(BluetoothLocationMessage(it.pid,false))
                            }
                        } }
                    }
                }
            }
        try {
            // Keeps the worker thread waiting until the list is emitted; an error from the scan is
            // only logged, and then no message is posted for any pet.
            scanTask.blockingFirst()
            Logger.t(TAG).e("check finish")
        } catch (e: Exception) {
            Logger.t(TAG).e(Log.getStackTraceString(e))
        }
    }

    /**
     * Puts each pet's stored temp location back as its real location and clears the temporary
     * Bluetooth state.
     */
    private fun cancelBlueToothLocate(user: UserRecord, pets: List<BasePetRecord>,queryLocationOnFail: Boolean) {
        pets.forEach { pet ->
            app.trackDataRepository.observeTrackerExtras(user,pet) { extras -> extras.run {
                val temp = tempLocation
                if (temp != null) {
                    var time = System.currentTimeMillis()
                    //暂存定位超过30秒时使用其原时间
                    if (time - temp.time >= 30000) {
                        time = temp.time
                    }
                    setLocation(
                        temp.latLng,
                        temp.accuracy,
                        time / 1000
                    )
                    // The flag is cleared only when a temp location existed.
                    this.bluetoothLocation = false
                }
                val tracker = user.getTrackerRecordByTid(pet.tid)
                // Bluetooth mode is closed only when the caller asked for it, the pet is currently
                // in Bluetooth location and its tracker record is found by tid.
                if (queryLocationOnFail && pet.isBluetoothLocation() && tracker != null) {
                    app.trackDataRepository.closeBlueTooth(user,tracker).subscribe({}, {
                        //忽略错误
                    })
                }
                // Runs whether or not a temp location was present.
                removeTempLocationWithNeedBluetooth()
            } }
        }
    }
}
