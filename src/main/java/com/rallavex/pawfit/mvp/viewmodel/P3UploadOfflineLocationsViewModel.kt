/*
 * Pulls buffered positions from a pet tracker over Bluetooth, stores the valid ones in the local
 * repository, then uploads every stored offline position for that tracker over HTTP.
 * checkOfflineLocations runs one pass over the user's TR3-or-above pets, one pet at a time,
 * calling uploadOfflineLocation for each. A pass is throttled per pet identity by lastCheckTimes.
 * checkingIdentities stops two checks of the same identity from overlapping, and the running flag
 * stops two passes from overlapping.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.holder.ScanBluetoothHolder
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.OfflineLocationRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import kotlinx.coroutines.launch

/*
* 暂缓上传离线位置，采用实际时间-上次查询时间，来检查离线状态的p3
* */
class P3UploadOfflineLocationsViewModel(private val p3TrackerRepository: P3TrackerRepository) : ViewModel() {
    /**
     * Maps a pet identity to the millisecond time of its last finished check; a missing entry
     * reads as 0, so a pet's first check always passes the interval test.
     */
    private val lastCheckTimes = HashMap<String, Long>()
    /**
     * Identities with a check in progress; every read and write is synchronized on this set.
     */
    private val checkingIdentities = HashSet<String>()

    private val p3BleManager: IP3BleManager by lazy {
        App.instance.p3BleManager
    }

    private val scanBluetoothHolder: ScanBluetoothHolder by lazy {
        App.instance.scanBluetoothHolder
    }

    /**
     * Resolved once, so every later pass in this ViewModel uses the same user record.
     */
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    private suspend fun uploadOfflineLocation(
        pet: BasePetRecord
    ) {
        // Pets without a tracker return here and leave lastCheckTimes unchanged.
        if (!pet.hasTracker()) return
        val identity = pet.identity
        val tid = pet.tid
        val deviceModel = pet.deviceModel()
        val lastTime = lastCheckTimes[identity] ?: 0
        AppLog.debugWithTag(TAG, "uploadOfflineLocation check $identity ${System.currentTimeMillis() - lastTime}")
        // The gap must exceed 15 minutes (900000 ms). With no entry, lastTime is 0, so the gap is
        // the current epoch time and the check runs.
        if (System.currentTimeMillis() - lastTime > 15 * 60 * 1000L) {
            synchronized(checkingIdentities) {
                // Another coroutine already owns this identity, so this call returns without
                // touching the timestamps.
                if (checkingIdentities.contains(identity)) return
                checkingIdentities.add(identity)
            }
            AppLog.debugWithTag(TAG, "start check $tid")
            //检查蓝牙
            if (CheckBleHolder.isSupported()) {
                val result = p3BleManager.applyP3BleHolderWithConnected(
                    identity,
                    deviceModel,
                    tag = "TAG_LOCATION"
                )
                if (result is BLEResponse.Content) {
                    val bleHolder = result.value
                    // Drains the tracker's buffer batch by batch. The loop ends only when a query
                    // fails or returns no locations.
                    while (true) {
                        val response = bleHolder.queryLocation()
                        if (response is BLEResponse.Error) {
                            AppLog.errorWithTag(TAG, "queryFail ${identity} ${response.error.toMessage()}")
                            break
                        } else if (response is BLEResponse.Content) {
                            // Each (location, date) pair becomes a record tagged with the current
                            // user id and the tracker id.
                            val convert = response.value.locations.map { (location, date) -> OfflineLocationRecord(user.id, tid, location, date) }
                            AppLog.infoWithTag(TAG, "queryResult ${identity} \n ${convert.map { "$it\n" }}")
                            if (convert.isEmpty()) break

                            val responseByACK = bleHolder.ackLocation()

                            if (responseByACK is BLEResponse.Content) {
                                // Records are stored only after the tracker acknowledges the
                                // batch, and only those with a valid position. If the
                                // acknowledgement fails, nothing is stored and the loop queries
                                // again.
                                val filter = convert.filter { it.latLng.isValid() }
                                AppLog.debugWithTag(TAG, "before insert ${identity} ${filter.size}")
                                //保存
                                p3TrackerRepository.insertUploadFailOfflineLocations(filter)
                            } else if (responseByACK is BLEResponse.Error) {
                                AppLog.errorWithTag(
                                    TAG,
                                    "ack ${identity} response err = ${responseByACK.error.toMessage()}"
                                )
                            }
                        }
                        AppLog.infoWithTag(TAG, "querySuccess $identity")
                    }
                }
                // Called whenever Bluetooth is supported, whether or not a holder was obtained.
                p3BleManager.releaseP3BleHolder(identity, "TAG_LOCATION")
            }

            // Reads every stored record for this tracker, including records from earlier uploads
            // that failed, not only those from this pass.
            val locations = p3TrackerRepository.queryOfflineLocations(user,tid)
            AppLog.debugWithTag(TAG, "end check $identity locations.size = ${locations.size}")
            // Nothing is pending, so the full 15-minute wait starts now.
            if (locations.isEmpty()) {
                lastCheckTimes[identity] = System.currentTimeMillis()
            } else {
                val response = suspendRequest {
                    p3TrackerRepository.uploadOfflineLocation(
                            user, tid,
                            locations
                    )
                }
                when (response) {
                    is HttpResponse.Content -> {
                        AppLog.debugWithTag(TAG, "uploadOfflineLocation $identity success")
                        lastCheckTimes[identity] = System.currentTimeMillis()
                    }
                    is HttpResponse.Error -> {
                        AppLog.errorWithTag(TAG, "uploadOfflineLocation $identity error = ${response.error}")
                        // Backdating by 10 minutes makes the next attempt possible after 15 − 10 =
                        // 5 minutes instead of 15.
                        lastCheckTimes[identity] = System.currentTimeMillis() - 10 * 60 * 1000
                    }
                }
            }
            // Frees the identity so later passes can check it again.
            synchronized(checkingIdentities) {
                checkingIdentities.remove(identity)
            }
        }
    }

    /**
     * Only read and written inside viewModelScope coroutines, which run on the main dispatcher.
     */
    private var running = false
    fun checkOfflineLocations() {
        viewModelScope.launch {
            // 不支持直接退出
            if (!CheckBleHolder.isSupported()) return@launch
            if (running) return@launch
            running = true
            val collect = user.allPets
            // 过滤出符合条件的宠物
            val petList = collect
                .filter { pet -> pet.isTR3OrAbove() }

            // Online pets go first. A pet with null trackerExtras falls into neither list, because
            // `null ?: false` and `null == false` both give false.
            val onlinePets = petList.filter { pet -> pet.trackerExtras?.isOnline() ?: false }
            val offlinePets = petList.filter { pet -> pet.trackerExtras?.isOnline() == false }

            // 顺序处理在线宠物
            onlinePets.forEach { pet ->
                uploadOfflineLocation(pet)
            }

            // 顺序处理离线宠物
            offlinePets.forEach { pet ->
                uploadOfflineLocation(pet)
            }

            // Cleared only after both lists finish, so a call made during a pass does nothing.
            running = false
        }
    }


    companion object {
        const val TAG = "P3UploadOfflineLocationsViewModel"
    }
}
