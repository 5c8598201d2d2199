/*
 * A BLE response value that holds only a success flag.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class LightResponseValue(val success: Boolean) :
    BLEResponseValue
