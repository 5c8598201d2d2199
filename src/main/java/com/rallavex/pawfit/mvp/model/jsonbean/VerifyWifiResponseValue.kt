/*
 * Protocol response value that reports only whether Wi-Fi verification succeeded.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class VerifyWifiResponseValue(
    val success: Boolean
) : ProtocolResponseValue()
