/*
 * Provides ILocationRequest over two AMap location clients: one gives continuous updates every
 * 5000 ms and the other gives single fixes. startRequest replaces any earlier continuous listener
 * and delivers each fix through handleLocation. stopRequest unregisters that listener and stops
 * the client, and requesting records whether start or stop was called last. requestOnce answers
 * from lastResult when it holds a valid position; otherwise it starts a one-shot fix that
 * handleOnceLocation handles. Both handlers store their converted result in lastResult, the shared
 * state that later requestOnce calls read.
 */
package com.rallavex.amap

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.ILocationResultListener
import com.rallavex.imap.LocationResult
import com.rallavex.imap.MapLog
import java.lang.ref.WeakReference

class DLocationRequest(private val context: Context) : ILocationRequest {

    /**
     * Each client is built lazily, on first use. Keeping two clients holds the one-shot and
     * continuous listeners and options apart.
     */
    private val onceLocationClient by lazy { AMapLocationClient(context) }
    private val locationClient by lazy { AMapLocationClient(context) }
    private var locationListener: AMapLocationListener? = null
    private var onceLocationListener: AMapLocationListener? = null
    private var requesting: Boolean = false

    /**
     * Continuous mode asks for fresh GPS-first fixes at a 5000 ms interval, with caching off and
     * mock locations refused.
     */
    private val locationOption = AMapLocationClientOption().apply {
        setInterval(5000L)
        setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport)
        setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        setNeedAddress(true)
        setMockEnable(false)
        setSensorEnable(true)
        setGpsFirst(true)
        setLocationCacheEnable(false)
    }

    /**
     * One-shot mode allows cached locations. It waits up to 5000 ms for GPS and up to 6000 ms for
     * the network.
     */
    private val onceLocationOption = AMapLocationClientOption().apply {
        setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport)
        setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        setNeedAddress(true)
        setMockEnable(false)
        setLocationCacheEnable(true)
        setOnceLocation(true)
        setHttpTimeOut(6000L)
        setGpsFirstTimeout(5000L)
        setOnceLocationLatest(true)
    }

    private fun removeLocationListener() {
        locationListener?.let {
            locationClient.unRegisterLocationListener(it)
            locationListener = null
        }
    }

    /**
     * Holds the last converted fix from either client. It is kept across stopRequest, so
     * requestOnce may answer from it later.
     */
    private var lastResult: LocationResult? = null

    override fun stopRequest() {
        removeLocationListener()
        locationClient.stopLocation()
        requesting = false
        MapLog.log("ILocationRequest", "stopRequest")
    }

    override fun startRequest(locationResultListener: ILocationResultListener?) {
        MapLog.log("ILocationRequest", "startRequest")
        // Dropping the previous listener first keeps at most one continuous listener registered.
        removeLocationListener()
        val aListener =  locationResultListener?.let {
            // The weak reference lets the caller be collected while updates go on; after that,
            // handleLocation delivers nothing.
            val listener = WeakReference(it)
            AMapLocationListener { location ->
                handleLocation(this@DLocationRequest, listener, location)
            }
        }
        locationClient.setLocationListener(aListener)
        locationListener = aListener
        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
        requesting = true
    }

    override fun requestOnce(locationResultListener: ILocationResultListener?) {
        if (locationResultListener != null) {
            // A valid stored position short-circuits the request: the caller gets lastResult at
            // once and no client starts.
            if ( lastResult?.location?.latLng?.isValid() == true) {
                locationResultListener.onLocationUnavailable(lastResult)
                return
            }
            // Unregistering the previous one-shot listener keeps repeated calls from piling up
            // callbacks.
            onceLocationListener?.let { onceLocationClient.unRegisterLocationListener(it) }
            val onceListener = AMapLocationListener {
                handleOnceLocation(locationResultListener, this@DLocationRequest, it)
            }
            onceLocationListener = onceListener
            onceLocationClient.setLocationListener(onceListener)
            onceLocationClient.setLocationOption(onceLocationOption)
            onceLocationClient.startLocation()
        }
    }

    override fun isActive()= requesting

    companion object {
        private fun handleOnceLocation(
            listener: ILocationResultListener,
            request: DLocationRequest,
            location: AMapLocation
        ) {
            // If conversion returns null, lastResult stays unchanged, and the listener still
            // receives the older value, which may be null.
            location.toLocationResult()?.apply {
                this.location.let {
                    if (location.locationType != 2) {
                        if (location.locationType != 4) {
                            MapLog.log(
                                "ILocationRequest",
                                "lat = ${it.latitude}, lng = ${it.longitude}, accuracy = ${it.accuracy}, ${location.trustedLevel} , ${location.locationType} once"
                            )
                        }
                    }
                }
                request.lastResult = this
            }
            listener.onLocationUnavailable(request.lastResult)
        }

        private fun handleLocation(
            request: DLocationRequest,
            listenr: WeakReference<ILocationResultListener>,
            location: AMapLocation
        ){
            location.toLocationResult()?.apply {
                this.location.let {
                    request.isCache(location)
                    MapLog.log(
                        "ILocationRequest",
                        "lat = ${it.latitude}, lng = ${it.longitude}, accuracy = ${it.accuracy}, ${location.trustedLevel} , ${location.locationType}"
                    )
                }
                request.lastResult = this
            }
            // Because isCache returns false, every fix reaches onLocationChanged, followed by
            // onLocationUnavailable with the same result.
            if (!request.isCache(location)) {
                listenr.get()?.onLocationChanged(request.lastResult)
            }
            listenr.get()?.onLocationUnavailable(request.lastResult)
        }
    }

    // No location is treated as a cached one, so every update is delivered.
    private fun isCache(location: AMapLocation): Boolean {
        return false
    }


}
