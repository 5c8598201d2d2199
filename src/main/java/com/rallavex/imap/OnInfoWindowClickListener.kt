/*
 * Notified when an info window shown above a marker is tapped.
 */
package com.rallavex.imap

interface OnInfoWindowClickListener {
    fun onInfoWindowClick(marker: IMarker)
}
