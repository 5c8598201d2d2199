/*
 * Wraps an AMap VisibleRegion as IVisibleRegion, answering containment from the region's
 * LatLngBounds.
 */
package com.rallavex.amap

import com.amap.api.maps.model.VisibleRegion
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IVisibleRegion

class DVisibleRegion(private val visibleRegion: VisibleRegion): IVisibleRegion {

    override fun contains(latlng: ILatLng): Boolean {
        // Checks against the bounding rectangle, which may take in points outside a rotated or
        // tilted view.
        return getLatLngBounds().contains(latlng)
    }

    override fun getLatLngBounds(): BaseLatLngBounds {
        // A new DLatLngBounds is built on every call and is never cached.
        return DLatLngBounds(visibleRegion.latLngBounds)
    }
}
