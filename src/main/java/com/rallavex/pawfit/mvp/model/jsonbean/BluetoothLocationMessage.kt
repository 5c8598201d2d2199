/*
 * Immutable value pairing a pid with a success flag.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class BluetoothLocationMessage(
    val pid : Long,
    val success : Boolean
)
