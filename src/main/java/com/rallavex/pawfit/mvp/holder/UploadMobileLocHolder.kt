/*
 * Polls every 5 seconds on an IO coroutine and reports the phone's own position on behalf of pet
 * trackers that are within Bluetooth range. In each pass, while the app is in session, it takes
 * the phone's last device location and checks the user record and the location's accuracy. It then
 * builds a list of tracker id and coordinate pairs for qualifying pets and uploads them through
 * the tracker repository. Successful uploads are remembered per tracker so the same coordinate is
 * not sent twice. start must run before anything is sent, and stop ends the loop.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.deviceName
import com.rallavex.pawfit.ext.isCurrentUser
import com.rallavex.pawfit.ext.isSupportBluetooth
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.max

class UploadMobileLocHolder(private val app: App) {
    companion object{
        const val TAG = "UploadMobileLocHolder"
    }

    /**
     * Tracker id to the last coordinate uploaded for it; written only on a successful response, so
     * after a failed upload the same pair qualifies again on the next pass.
     */
    private val lastSentLocations = hashMapOf<Long,ILatLng>()

    /**
     * A tracker's own last real fix must be at least this old (30 s) before the phone's position
     * is reported for it.
     */
    private val intervalMillis = 30000L


    /**
     * Null while stopped; each start builds a fresh scope with its own Job so that cancelling it
     * ends only this loop.
     */
    private var scope: CoroutineScope? = null

    /**
     * 定位精度不超过阈值（至少为 10.1）时判定GPS精度较好
     */
    private fun isWithinAccuracy(it:DeviceLocation): Boolean {
        // Example: with mapScale 5.0 the limit is 10.1, so an accuracy of 12 is rejected; with
        // mapScale 20.0 the limit is 20.0, so 12 passes.
        val max = max(App.instance.recordRepository.mapScale, 10.1)
        return it.accuracy <= max
    }

    fun start(){
        // Cancels any earlier loop first so repeated start calls never leave two polling loops
        // running.
        stop()
        scope = CoroutineScope(Job()+Dispatchers.IO)
        scope?.launch {
            // Ends once stop cancels the scope; a cancelled delay also throws, leaving the loop.
            while(isActive){
                if (app.isInSession) {
                    val record = AppUser.current()
                    val location = app.lastDeviceLocation
                    // Only proceeds for the current user with a valid location that passes the
                    // accuracy limit; otherwise this pass is skipped until the next delay.
                    if (record != null && record.isCurrentUser() && location != null && location.isValid() && isWithinAccuracy(location)){
                        val lastDeviceLatLng = location.latLng
                        val uploadPairs = record
                            .allPets
                            .filter { it.hasEnableTracker() }
                            .map { pawfitrecord ->
                                //蓝牙链接并且在蓝牙范围内
                                val set = app.blueToothLocationHolder.collectDeviceNames()
                                // Yields null for pets whose device lacks Bluetooth support or
                                // whose name is not among the collected Bluetooth device names;
                                // filterNotNull drops these.
                                pawfitrecord.takeIf {
                                        it.isSupportBluetooth() && set.contains(
                                            it.deviceName()
                                        )
                                    }?.let { petRecord ->
                                        petRecord.notNullTrackerExtras.let {
                                            val tid = petRecord.tid
                                            //最后发送的坐标不等于当前坐标，并且距上次真实定位已超过间隔时间才上报
                                            if (lastSentLocations[tid]?.nearlyEquals(lastDeviceLatLng) != true &&
                                                tid != 0L && System.currentTimeMillis() - it.lastRealLocationTime >= intervalMillis
                                            ) {
                                                tid to lastDeviceLatLng
                                            } else {
                                                null
                                            }
                                        }
                                    }
                            }.filterNotNull()

                        // The request is made whenever the checks above pass, even if uploadPairs
                        // is empty.
                        val response = suspendRequest {
                            this@UploadMobileLocHolder.app.p3TrackerRepository.uploadMobLocation(
                                record,
                                uploadPairs
                            )
                        }
                        when (response){
                            is HttpResponse.Content -> {
                                // Records each sent pair so an unchanged coordinate is skipped for
                                // that tracker next time.
                                uploadPairs.forEach { lastSentLocations[it.first] = it.second }
                                AppLog.infoWithTag(
                                    TAG,
                                    "uploadMobLocation success, count = ${uploadPairs.map { it.first }}"
                                )
                            }
                            is HttpResponse.Error -> {
                                AppLog.errorWithTag(
                                    TAG,
                                    AppLog.getStackTraceString2(response.error)
                                )
                            }
                            else -> {

                            }
                        }
                    }

                }
                // Waits 5 s between passes, including passes where the app is not in session.
                delay(5*1000)
            }
        }
    }

    fun stop(){
        // Cancelling the scope stops the running loop at its next suspension point.
        scope?.cancel()
        scope = null
    }
}
