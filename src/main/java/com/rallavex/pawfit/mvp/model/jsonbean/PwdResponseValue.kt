/*
 * BLE response value carrying a single success flag.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class PwdResponseValue(
    val success:Boolean
):BLEResponseValue
