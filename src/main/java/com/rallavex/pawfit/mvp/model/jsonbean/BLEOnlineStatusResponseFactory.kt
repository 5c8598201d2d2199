/*
 * Produces BLEOnlineStatusValue through the shared generic protocol factory base class.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLEOnlineStatusResponseFactory : BLEProtocolResponseValueFactoryT<BLEOnlineStatusValue>(BLEOnlineStatusValue::class.java)
