/*
 * Wraps an AMap TileOverlay as an ITileOverlay, passing remove straight to it.
 */
package com.rallavex.amap

import com.amap.api.maps.model.TileOverlay
import com.rallavex.imap.ITileOverlay

class DTileOverlay(val tileProvider: TileOverlay) : ITileOverlay {

    override fun remove() {
        tileProvider.remove()
    }

}
