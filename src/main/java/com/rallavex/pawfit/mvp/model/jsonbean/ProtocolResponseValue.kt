/*
 * Sealed BLE response value; its subclasses must live in this package and module.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

sealed class ProtocolResponseValue : BLEResponseValue
