/*
 * Wraps an AMap Polygon so callers can only remove it.
 */
package com.rallavex.amap

import com.amap.api.maps.model.Polygon
import com.rallavex.imap.IPolygon

internal class DPolygon(private val polygon: Polygon) : IPolygon {
    override fun remove() {
        polygon.remove()
    }
}
