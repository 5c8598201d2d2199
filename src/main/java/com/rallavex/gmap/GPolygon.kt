/*
 * Exposes a Google Maps polygon through IPolygon, forwarding removal to it.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.model.Polygon
import com.rallavex.imap.IPolygon

class GPolygon(
    private val polygon: Polygon
) : IPolygon {

    override fun remove() {
        polygon.remove()
    }
}
