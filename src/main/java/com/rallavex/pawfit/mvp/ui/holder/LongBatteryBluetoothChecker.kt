/*
 * Checks whether to show the turn-on-Bluetooth message when any of the user's pets is in
 * long-battery-life mode. checkBluetooth reads the pets, the stored bluetoothOpen choice and the
 * latest walk. It returns early when an enabled tracker is online or a started walk has a
 * reachable tracker. Otherwise it sets App.isBluetoothOpenChecked and passes the message to
 * CheckBleHolder.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTrackerConnected
import com.rallavex.pawfit.ext.isTrackerWalkable
import com.rallavex.pawfit.ext.isStarted
import com.rallavex.pawfit.ext.onlinePawfitTrackers
import com.rallavex.pawfit.mvp.model.jsonbean.BlueToothOpen
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.launch

/**
 * 长续航监测蓝牙情况，如果未开蓝牙提示会开启
 */
class LongBatteryBluetoothChecker(val checkBleHolder: CheckBleHolder) {

    fun checkBluetooth(
        user: UserRecord,
        lifecycleOwner: LifecycleOwner
    ) {
        // An empty pet list also returns here.
        if (!user.allPets.any { it.isLongBatteryLifeMode() }) return
        val app = App.instance
        // When the stored choice is IGNORE, both online checks are skipped and the code goes
        // straight to the message.
        if (app.recordRepository.bluetoothOpen != BlueToothOpen.IGNORE) {
            // No prompt while an enabled tracker is online, or while a walk has a reachable tracker
            val hasOnlinePawfitTracker = user.allPets.filter {
                it.hasTracker() && it.isEnable()
            }.onlinePawfitTrackers().isNotEmpty()
            if (!hasOnlinePawfitTracker) {
                // Only the newest history entry is checked; an empty history gives null and skips
                // the walk check.
                val status = user.pawfitWalkStatus.history.getOrNull(0)
                if (status != null && status.isStarted) {
                    val pawfitPets =
                        status.pets
                            .mapNotNull {
                                val deviceId = it.walkExtras.deviceId
                                if (deviceId.isNullOrEmpty()) {
                                    null
                                } else {
                                    user.findPetByIdentity(deviceId)
                                }
                            }
                    val isPawfitWalk = pawfitPets.filter {
                        // && binds tighter than ||, so a pet whose isTrackerConnected() is true
                        // counts even when its tracker is offline.
                        it.hasTracker()
                            && it.isTrackerWalkable()
                            && it.trackerExtras?.isOnline() == true
                                || it.isTrackerConnected()
                    }.isNotEmpty()
                    if (isPawfitWalk) {
                        return
                    }
                }
            } else {
                return
            }
        }
        // Set before the coroutine starts, so the flag is already true when this method returns.
        app.isBluetoothOpenChecked = true
        // The coroutine belongs to the owner's lifecycleScope and is cancelled if the owner is
        // destroyed first.
        lifecycleOwner.lifecycleScope.launch {
            checkBleHolder.checkBleError(
                getString2(R.string.turn_on_ble_to_wakeup), true
            )
        }
    }
}
