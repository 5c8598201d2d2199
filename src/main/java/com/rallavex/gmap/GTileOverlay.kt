/*
 * Exposes a Google Maps tile overlay through ITileOverlay, forwarding removal to it.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.model.TileOverlay
import com.rallavex.imap.ITileOverlay

internal class GTileOverlay(
    private val overlay: TileOverlay
) : ITileOverlay {

    override fun remove() {
        overlay.remove()
    }
}
