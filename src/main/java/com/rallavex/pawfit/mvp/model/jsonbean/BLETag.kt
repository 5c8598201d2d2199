/*
 * Groups string constants, each equal to its name's words prefixed with TAG_ instead of suffixed
 * with _TAG, so all eleven values are distinct.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object BLETag {

    const val SPEAK_LIVE_CHECK_TAG = "TAG_SPEAK_LIVE_CHECK"

    const val LIGHT_LIVE_CHECK_TAG = "TAG_LIGHT_LIVE_CHECK"

    const val WIFI_LIST_TAG = "TAG_WIFI_LIST"

    /**
     * 音频
     */
    const val AUDIO_TAG = "TAG_AUDIO"

    const val BIND_TAG = "TAG_BIND"

    const val APP_TAG = "TAG_APP"

    const val LOCATION_TAG = "TAG_LOCATION"

    const val REMOTE_SHUTDOWN_TAG = "TAG_REMOTE_SHUTDOWN"

    const val DISCONNECTION_RESCUE_TAG = "TAG_DISCONNECTION_RESCUE"

    const val ONLINE_TAG = "TAG_ONLINE"

    const val LONG_BATTERY_TAG = "TAG_LONG_BATTERY"
}
