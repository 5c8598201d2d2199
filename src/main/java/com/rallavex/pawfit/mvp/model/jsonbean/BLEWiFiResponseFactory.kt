/*
 * Accepts only replies whose tag decodes to a Wi-Fi list.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEWiFiResponseFactory :
    BLEProtocolResponseValueFactoryT<WifiResponseValue>(WifiResponseValue::class.java)
