/*
 * Adapts an AMap LatLngBounds to BaseLatLngBounds, converting each ILatLng with toLatLng.
 */
package com.rallavex.amap

import com.amap.api.maps.model.LatLngBounds
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng

class DLatLngBounds(
    private var bounds: LatLngBounds
) : BaseLatLngBounds() {
    override fun contains(latLng: ILatLng): Boolean {
        return bounds.contains(latLng.toLatLng())
    }

    override fun add2(latLng: ILatLng) {
        // The widened result is stored, so later contains and getBounds calls see the grown area.
        bounds = bounds.including(latLng.toLatLng())
    }

    fun getBounds(): LatLngBounds {
        return bounds
    }
}
