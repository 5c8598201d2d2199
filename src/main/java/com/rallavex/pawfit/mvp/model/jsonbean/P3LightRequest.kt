package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A light command sent to a P3 tracker over Bluetooth: the light mode (0 off), its brightness
 * byte and how long it stays on (seconds).
 */
class P3LightRequest(val mode: Int, val brightness: Int, val duration: Int)
