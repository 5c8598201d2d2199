/*
 * Accepts only replies whose tag decodes to a signal value.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLESignalResponseFactory :
    BLEProtocolResponseValueFactoryT<BLESignalResponseValue>(BLESignalResponseValue::class.java)
