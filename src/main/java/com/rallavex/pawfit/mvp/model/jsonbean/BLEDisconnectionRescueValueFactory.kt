/*
 * Produces BLEDisconnectionRescueValue through the shared generic protocol factory base.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEDisconnectionRescueValueFactory : BLEProtocolResponseValueFactoryT<BLEDisconnectionRescueValue>(BLEDisconnectionRescueValue::class.java)
