/*
 * Exposes the rotate and tilt gesture switches of an AMap UiSettings through IUiSettings. Each
 * property reads and writes the wrapped settings directly and keeps no value of its own.
 */
package com.rallavex.amap

import com.amap.api.maps.UiSettings
import com.rallavex.imap.IUiSettings

class DUiSettings(private val uiSettings: UiSettings) : IUiSettings {

    override var isRotateGesturesEnabled: Boolean
        get() = uiSettings.isRotateGesturesEnabled
        set(value) {
            uiSettings.isRotateGesturesEnabled = value
        }

    override var isTiltGesturesEnabled: Boolean
        get() = uiSettings.isTiltGesturesEnabled
        set(value) {
            uiSettings.isTiltGesturesEnabled = value
        }
}
