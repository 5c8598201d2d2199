package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.imap.DeviceLocation

/**
 * A Wi-Fi network's name and the place the phone was at when it saw it.
 */
data class SsidLocation(val ssid: String, val location: DeviceLocation)
