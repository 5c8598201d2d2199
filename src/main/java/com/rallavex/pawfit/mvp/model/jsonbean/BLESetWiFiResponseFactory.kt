/*
 * Accepts only replies whose tag decodes to a set-Wi-Fi result.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLESetWiFiResponseFactory :
    BLEProtocolResponseValueFactoryT<SetWifiResponseValue>(SetWifiResponseValue::class.java)
