package com.rallavex.gmap

import com.google.android.gms.maps.UiSettings
import com.rallavex.imap.IUiSettings

/**
 * Every member reads or writes the wrapped UiSettings directly; no state is kept here.
 */
class GUiSettings(private val uiSettings: UiSettings) : IUiSettings {

    override val isRotateGesturesEnabled: Boolean
        get() = uiSettings.isRotateGesturesEnabled
    override val isTiltGesturesEnabled: Boolean
        get() = uiSettings.isTiltGesturesEnabled

    override fun setRotateGesturesEnabled(value: Boolean) {
        uiSettings.isRotateGesturesEnabled = value
    }

    override fun setTiltGesturesEnabled(value: Boolean) {
        uiSettings.isTiltGesturesEnabled = value
    }

}
