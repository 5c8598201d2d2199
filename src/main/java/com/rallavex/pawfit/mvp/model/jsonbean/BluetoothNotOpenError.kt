/*
 * Throwable with an empty message, so only its class tells it apart.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class BluetoothNotOpenError : Throwable("")
