/*
 * Polls every two seconds on a main-dispatcher coroutine while started. If the current user passes
 * isCurrentUser, it selects pets with a Bluetooth-capable tracker whose device name is among the
 * names from blueToothLocationHolder and whose last companion check is older than
 * checkIntervalMillis, then sends them through setCurrentCompanion. start and stop share one scope
 * field, so these methods keep at most one loop running.
 */
package unnamed

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.deviceName
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.ext.isSupportBluetooth
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CompanionUserHolder(private val app: App) {

    companion object {
        const val TAG = "CompanionPetHolder"

        /**
         * 检查陪伴状态的间隔，83秒
         */
        const val checkIntervalMillis = 83_000L
    }

    /**
     * Null before start and after stop; only start and cancelScope assign it.
     */
    private var scope: CoroutineScope? = null

    fun start() {
        // A second start replaces the running loop instead of adding one.
        cancelScope()
        val newScope = MainScope()
        scope = newScope
        newScope.launch { checkCompanions() }
    }

    fun stop() {
        cancelScope()
    }

    /**
     * Cancelling makes the pending delay throw, which ends the loop; clearing the field makes a
     * repeated stop a no-op.
     */
    private fun cancelScope() {
        scope?.cancel()
        scope = null
    }

    private suspend fun CoroutineScope.checkCompanions() {
        while (isActive) {
            AppUser.currentUser()?.let { user ->
                if (user.isCurrentUser()) {
                    //获取支持兼容的所有蓝牙名称
                    val supportCompanionDeviceNames = app.blueToothLocationHolder.collectDeviceNames()
                    // A pet last checked 80,000 ms ago fails the age filter, since 80,000 > 83,000
                    // is false; at 90,000 ms it is kept.
                    val withCompanions = user.allPets.asSequence()
                        .filter { item -> item.hasTracker() && item.isSupportBluetooth() }
                        .filter { item -> supportCompanionDeviceNames.contains(item.deviceName()) }
                        .filter { item ->
                            val now = System.currentTimeMillis()
                            val t = item.notNullTrackerExtras.lastCompanionCheckTime
                            now - t > checkIntervalMillis
                        }
                        .toList()
                    // The request is sent on every pass, even with an empty list; only a non-empty
                    // success is logged.
                    when (val setCurrentCompanionState = suspendRequest {
                        app.p3TrackerRepository
                            .setCurrentCompanion(user, withCompanions)
                    }) {
                        is HttpResponse.Error -> {
                            AppLog.errorWithTag(
                                TAG, "setCurrentCompanion fail\n" +
                                        AppLog.getStackTraceString2(setCurrentCompanionState.error)
                            )
                        }

                        is HttpResponse.Content -> {
                            if (withCompanions.isNotEmpty()) {
                                AppLog.infoWithTag(TAG, "setCurrentCompanion success")
                            }
                        }
                    }
                }
            }
            // Runs whether or not a user was found, so the pass repeats every two seconds until
            // the scope is cancelled.
            delay(2000)
        }
    }


}
