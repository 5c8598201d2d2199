package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Whether the tracker's ultra low power mode is on.
 */
class TrackerPowerMode(var enable: Boolean = false)
