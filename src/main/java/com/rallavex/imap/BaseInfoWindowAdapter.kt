package com.rallavex.imap

import android.view.View

/**
 * Builds the info window of a marker. getInfoWindow gives the whole window; getInfoContents only
 * its contents, inside the map's own frame.
 */
abstract class BaseInfoWindowAdapter {
    abstract fun getInfoWindow(marker: IMarker?): View?

    abstract fun getInfoContents(marker: IMarker?): View?
}
