/*
 * Protocol response holding whether setting the Wi-Fi succeeded.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class SetWifiResponseValue(
    val success: Boolean
): ProtocolResponseValue()
