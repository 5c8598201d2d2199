package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Settings the server publishes with the app version; a missing value keeps the stored one.
 */
class AppPreference(
    var mapZoom: Double? = null,
    var mapScale: Double? = null
)
