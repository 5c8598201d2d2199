/*
 * Produces BLEPowerResponseValue through the shared generic protocol factory base.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEPowerResponseValueFactory : BLEProtocolResponseValueFactoryT<BLEPowerResponseValue>(BLEPowerResponseValue::class.java)
