/*
 * Accepts only replies whose tag decodes to a verify-Wi-Fi result.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEVerifyWiFiResponseFactory :
    BLEProtocolResponseValueFactoryT<VerifyWifiResponseValue>(VerifyWifiResponseValue::class.java)
