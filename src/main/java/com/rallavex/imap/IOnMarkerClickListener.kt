/*
 * Marker click callback; the marker argument may be null, and the Boolean result goes back to the
 * caller.
 */
package com.rallavex.imap

interface IOnMarkerClickListener {
    fun onMarkerClick(marker: IMarker?): Boolean
}
