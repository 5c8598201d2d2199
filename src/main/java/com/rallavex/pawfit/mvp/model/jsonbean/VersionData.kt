package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The server's latest app version: "versionCode,versionName", the download extras and the app
 * preference, both as JSON text.
 */
class VersionData(
    var version: String = "",
    var download: String? = null,
    var preference: String? = null
) {
    val preferenceJson: String?
        get() = preference
}
