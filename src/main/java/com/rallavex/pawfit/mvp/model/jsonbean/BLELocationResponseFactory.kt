/*
 * Produces BLELocationResponseValue through the shared generic protocol factory base.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLELocationResponseFactory : BLEProtocolResponseValueFactoryT<BLELocationResponseValue>(BLELocationResponseValue::class.java)
