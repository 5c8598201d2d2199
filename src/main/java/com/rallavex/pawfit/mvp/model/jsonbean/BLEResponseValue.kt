package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A value parsed from a tracker's Bluetooth reply by a [BLEResponseValueFactory].
 */
interface BLEResponseValue
