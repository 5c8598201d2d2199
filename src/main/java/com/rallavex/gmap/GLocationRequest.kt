/*
 * Provides Google fused-location positioning behind ILocationRequest, both continuous and
 * one-shot. startRequest first stops any running session. It then registers one callback that
 * turns each fused batch into a LocationResult, corrects it with fixLocation and hands it to the
 * listener. stopRequest unregisters that callback and disconnects the API holder. requestOnce
 * reads the client's last known location and reports it, or null when it is absent or the read
 * fails. isRequesting and the single locationCallback are the shared state that start, stop and
 * isActive keep in step.
 */
package com.rallavex.gmap

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnSuccessListener
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.ILocationResultListener
import com.rallavex.imap.LocationResult
import com.rallavex.imap.MapLog
import com.rallavex.imap.PhoneLocation

class GLocationRequest(private val context: Context) : ILocationRequest {
    /**
     * Connected on start and disconnected on stop, only while a callback is registered.
     */
    private val googleApiHolder = GoogleApiModuleHolder(context)

    protected val googleApiModuleHolder: GoogleApiModuleHolder
        get() = googleApiHolder

    companion object {
        const val TAG = "GLocationRequest"
    }

    private var locationCallback: LocationCallback? = null

    /**
     * The client is created on first use, from the stored context.
     */
    private val clientLazy = lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    private val client by clientLazy

    private var isRequesting = false

    /**
     * 持续定位使用的 request
     */
    private val locationRequest = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        5000
    )
        .setMinUpdateIntervalMillis(1000)
        .build()

    /**
     * With no callback registered it skips unregistering and disconnecting, but it still resets
     * both fields.
     */
    override fun stopRequest() {
        MapLog.info(TAG,"stop location" )
        locationCallback?.let {
            client.removeLocationUpdates(it)
            googleApiHolder.disconnect()
        }
        locationCallback = null
        isRequesting = false
    }

    @SuppressLint("MissingPermission")
    override fun startRequest(locationResultListener: ILocationResultListener?) {
        // Stopping first keeps at most one callback registered, so repeated starts don't stack
        // update streams.
        stopRequest()
        MapLog.info(TAG,"start location ${locationResultListener != null}" )
        // A null listener leaves the request stopped and isActive false.
        locationResultListener?.let {
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: com.google.android.gms.location.LocationResult) {
                    // A batch with no valid coordinate converts to null, and the listener then
                    // receives null.
                    it.onLocationChanged(result.toLocationResult()?.fixLocation())
                }
            }
            locationCallback = callback
            googleApiHolder.connect()
            locationCallback?.let {
                isRequesting = true
                // Uses the high-accuracy request built above, with a 5000 ms interval and updates
                // no closer together than 1000 ms.
                client.requestLocationUpdates(locationRequest, callback, null)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun requestOnce(locationResultListener: ILocationResultListener?) {
        // Reads the cached last known location rather than starting a new fix, and leaves
        // isRequesting untouched.
        val task = client.lastLocation
        val success =
            OnSuccessListener<Location?> { location: Location? ->
                "requestOnce addOnSuccessListener $location"
                if (location != null) {
                    val provider = location.provider
                    "provider = $provider"
                    val phoneLocation = PhoneLocation.createFrom(location)
                    var locationResult = LocationResult(phoneLocation)
                    locationResult = locationResult.fixLocation()
                    val l = locationResult.location
                    MapLog.info(TAG,"requestOnce lat = ${l.latitude}, lng = ${l.longitude}, accuracy = ${l.accuracy}, time = ${l.time}" )
                    // The listener receives both callbacks in this order, with the corrected
                    // result here, or with null in the branch below and on failure.
                    locationResultListener?.onLocationUnavailable(locationResult)
                    locationResultListener?.onLocationChanged(locationResult)
                } else {
                    locationResultListener?.onLocationUnavailable(null)
                    locationResultListener?.onLocationChanged(null)
                }
            }
        task.addOnSuccessListener(success)
            .addOnFailureListener { e: java.lang.Exception ->
                notifyFailure(
                    locationResultListener,
                    e
                )
            }
    }

    override fun isActive(): Boolean {
        return isRequesting
    }

    private fun notifyFailure(
        locationResultListener: ILocationResultListener?,
        e: java.lang.Exception
    ) {
        MapLog.error(TAG,"requestOnce addOnFailureListener $e" )
        locationResultListener?.let {
            locationResultListener.onLocationUnavailable(null)
            locationResultListener.onLocationChanged(null)
        }
    }


}
