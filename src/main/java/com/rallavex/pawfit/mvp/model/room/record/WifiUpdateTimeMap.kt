package com.rallavex.pawfit.mvp.model.room.record

/**
 * When the home Wi-Fi of each pet was last updated: pet id to time (ms). Stored as JSON through
 * WifiUpdateTimeConverter.
 */
class WifiUpdateTimeMap : HashMap<Long, Long>()
