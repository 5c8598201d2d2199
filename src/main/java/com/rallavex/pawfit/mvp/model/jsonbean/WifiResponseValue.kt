/*
 * Protocol response value that carries a list of P3WifiData entries.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class WifiResponseValue(val wifis: List<P3WifiData>) : ProtocolResponseValue()
