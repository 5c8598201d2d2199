/*
 * Fetches a tracker's home Wi‑Fi list either through the server or directly over Bluetooth. The
 * server path relies on a local broadcast receiver: a query command is sent through the tracker
 * repository, paged replies for this tracker are collected from broadcasts, and the collected page
 * numbers are then used to download and filter the list. The Bluetooth path connects through the
 * BLE manager and reads the Wi‑Fi status from the device. registerBroadcast must be called before
 * queryWifiList so that replies can reach the listener, and unregisterBroadcast releases the
 * receiver afterwards.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.text.format.DateUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.notImplement
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.QueryWifiBroadcast
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.holder.IP3BleHolder
import com.rallavex.pawfit.mvp.holder.IP3BleManager
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiResponseContent
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * trackerId matches broadcast replies and addresses server requests, identity and model select the
 * Bluetooth device, and onlyBLE stops registerBroadcast from registering the receiver.
 */
class QueryWifiListHolder(
    private val app: App,
    private val user: UserRecord,
    private val identity: String,
    private val model: String?,
    private val trackerId: Long,
    private val onlyBLE: Boolean = false
) {

    companion object {
        const val TAG: String = "QueryWifiListHolder"
    }

    /**
     * Set only when the receiver was actually registered, so unregisterBroadcast does nothing
     * after an onlyBLE registration or a repeated call.
     */
    private var registered: Boolean = false

    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(app.applicationContext)
    }

    private val queryWifiBroadcast: QueryWifiBroadcast by lazy {
        QueryWifiBroadcast()
    }

    /**
     * Both the manager and the repository are taken from app on first use, not at construction.
     */
    private val p3BleManager: IP3BleManager by lazy {
        app.p3BleManager
    }

    private val trackerRepository: P3TrackerRepository by lazy {
        app.p3TrackerRepository
    }

    fun registerBroadcast() {
        if (!onlyBLE) {
            localBroadcastManager
                .registerReceiver(queryWifiBroadcast, QueryWifiBroadcast.createIntentFilter())
            registered = true
        }
    }

    /**
     * Runs in two stages: a WaitJob obtains the set of reply pages over broadcasts, then a second
     * request fetches the list for those pages; an error from either stage becomes the returned
     * error.
     */
    suspend fun queryWifiList(): HttpResponse<List<WifiData>> {
        // notImplement() always throws, so the query runs from the catch block
        val wifiMqttResponse: HttpResponse<WifiResponseContent>? = try {
            notImplement()
        } catch (e: Throwable) {
            // The thrown exception is only logged at debug level before the broadcast query runs.
            AppLog.debugWithTag(TAG, AppLog.getStackTraceString(e))
            (object :
                WaitJob<HttpResponse<WifiResponseContent>>() {
                private val jobName: String = TAG

                override val name: String
                    get() = jobName

                override suspend fun onListen(): HttpResponse<WifiResponseContent> {
                    // The coroutine stays suspended until the listener resumes it with either the
                    // completed page set or an error.
                    return suspendCancellableCoroutine { continuation ->
                        val continuationWrapper = ContinuationWrapper(continuation)
                        val wifiResponseContent = WifiResponseContent()
                        queryWifiBroadcast
                            .setListener { response ->
                                if (response.trackId != trackerId) {
                                    return@setListener
                                }
                                if (response.isSuccess) {
                                    // Each successful reply refreshes the total and records its
                                    // page; with totalPage 3, the continuation resumes only once
                                    // the third page has been added and the size reaches 3.
                                    wifiResponseContent.totalPage = response.totalPage
                                    wifiResponseContent.pages.add(response.currentPage)
                                    if (wifiResponseContent.pages
                                            .size == wifiResponseContent.totalPage
                                    ) {
                                        continuationWrapper.resumeWith(
                                            Result.success(
                                                HttpResponse.Content(wifiResponseContent)
                                            )
                                        )
                                    }
                                } else {
                                    // A single failed reply ends the wait with the send-request
                                    // error, discarding any pages that were already collected.
                                    continuationWrapper.resumeWith(
                                        Result.success(
                                            HttpResponse.Error(Throwable(getString2(R.string.error_send_request)))
                                        )
                                    )
                                }
                            }
                    }
                }

                // Clearing the listener keeps later broadcasts from reaching this finished job's
                // continuation.
                override suspend fun onListenRelease() {
                    queryWifiBroadcast.clearListener()
                }

                // A failed send is returned as its error right away; a successful send waits
                // 45,000 ms, three quarters of a minute, and then reports MqttTimeOutException.
                override suspend fun onSend(): HttpResponse<WifiResponseContent> {
                    val queryWifiListResponse = suspendRequest<Unit> {
                        trackerRepository.sendQueryHomeWifiCommand(trackerId)
                    }
                    return when (queryWifiListResponse) {
                        is HttpResponse.Error -> HttpResponse.Error(queryWifiListResponse.error)
                        is HttpResponse.Content -> {
                            // The broadcast listener is expected to answer before this delay ends
                            delay(DateUtils.MINUTE_IN_MILLIS * 3 / 4)
                            HttpResponse.Error(MqttTimeOutException())
                        }
                    }
                }
            }).join()
        }
        AppLog.infoWithTag(TAG,"wifiMqttResponse = $wifiMqttResponse")
        // A null outcome from the wait is treated as the same send-request error that a failed
        // reply produces.
        return when (val result = wifiMqttResponse
            ?: HttpResponse.Error(Throwable(getString2(R.string.error_send_request)))) {
            is HttpResponse.Content -> {
                val wifiListResponse = suspendRequest<List<WifiData>> {
                    // The page numbers gathered from the broadcasts tell the server which pages of
                    // the scan to return.
                    trackerRepository.getHomeWifiList(trackerId, result.value.pages)
                }
                when (wifiListResponse) {
                    is HttpResponse.Content -> HttpResponse.Content(
                        wifiListResponse.value.filter {
                            // For TR3 models, entries with an empty name are dropped; for every
                            // other model, all entries are kept, since the second condition is
                            // already true.
                            it.name.isNotEmpty() || !DeviceModel.isTr3(model)
                        }
                    )
                    is HttpResponse.Error -> HttpResponse.Error(wifiListResponse.error)
                }
            }
            is HttpResponse.Error -> HttpResponse.Error(result.error)
        }
    }

    // BLE query wifi list
    suspend fun queryWifiListByBLE(): HttpResponse<List<P3WifiData>> {
        // The tag labels this connection request to the BLE manager; an error from this step is
        // returned without any Wi‑Fi query being made.
        val response: BLEResponse<IP3BleHolder> = p3BleManager.applyP3BleHolderWithConnected(
            identity = identity,
            model = model,
            tag = "TAG_WIFI_LIST"
        )

        return when (response) {
            is BLEResponse.Content -> {
                val p3BleHolder = response.value
                AppLog.infoWithTag(TAG, "queryWifiListByBLE connectWithTimeOut success")

                // Only the wifis list from the status reply is returned, wrapped in an
                // HttpResponse to match the server path's result type.
                val responseStatus = p3BleHolder.queryWifiStatus()
                return when (responseStatus) {
                    is BLEResponse.Content -> {
                        AppLog.infoWithTag(TAG, "queryWifiListByBLE queryWifiList success")
                        HttpResponse.Content(responseStatus.value.wifis)
                    }

                    is BLEResponse.Error -> {
                        AppLog.infoWithTag(
                            TAG,
                            "queryWifiListByBLE queryWifiList ${responseStatus.error}"
                        )
                        HttpResponse.Error(responseStatus.error)
                    }
                }
            }

            is BLEResponse.Error -> {
                AppLog.infoWithTag(
                    TAG, "queryWifiListByBLE connectWithTimeOut ${response.error}"
                )
                HttpResponse.Error(response.error)
            }
        }

    }

    /**
     * Calling this without a prior successful registration, or calling it twice, is harmless
     * because of the registered flag.
     */
    fun unregisterBroadcast() {
        if (registered) {
            localBroadcastManager
                .unregisterReceiver(queryWifiBroadcast)
            registered = false
        }
    }
}
