/*
 * Returns the app's last device location, or 0,0 when there is none.
 */
package com.rallavex.pawfit.ext

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App

fun getDeviceLatLng(): ILatLng {
    return App.instance.lastDeviceLocation?.latLng ?: ILatLng(0.0, 0.0)
}
