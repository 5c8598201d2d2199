/*
 * Adapts ILocationResultListener by unwrapping each LocationResult to its location, which is null
 * when the result is null; changed results go to onLocationReceived and unavailable ones to
 * onLocationUpdated.
 */
package com.rallavex.pawfit.mvp.mixmap

import com.rallavex.imap.ILocationResultListener
import com.rallavex.imap.LocationResult
import com.rallavex.imap.DeviceLocation

abstract class LocationRequestListenerWrapper : ILocationResultListener {
    override fun onLocationChanged(result: LocationResult?) {
        onLocationReceived(result?.location)
    }

    abstract fun onLocationReceived(result: DeviceLocation?)

    override fun onLocationUnavailable(result: LocationResult?) {
        onLocationUpdated(result?.location)
    }

    abstract fun onLocationUpdated(result: DeviceLocation?)
}
