/*
 * Exposes the rotate and tilt gesture switches of a Google Maps UiSettings through IUiSettings.
 * Each property reads and writes the wrapped settings directly and keeps no state of its own.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.UiSettings
import com.rallavex.imap.IUiSettings

class GUiSettings(private val uiSettings: UiSettings) : IUiSettings {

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
