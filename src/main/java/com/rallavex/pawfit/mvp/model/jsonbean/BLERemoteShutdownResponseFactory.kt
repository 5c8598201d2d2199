/*
 * Accepts only replies whose tag decodes to a remote shutdown value.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLERemoteShutdownResponseFactory :
    BLEProtocolResponseValueFactoryT<BLERemoteShutdownValue>(BLERemoteShutdownValue::class.java)
