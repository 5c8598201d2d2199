/*
 * Wraps a Google Maps VisibleRegion as an IVisibleRegion. Point containment is checked against a
 * GLatLngBounds built from the region's bounds and the map type provider.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.model.VisibleRegion
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IVisibleRegion

class GVisibleRegion(
    private val mapTypeProvider: GMapTypeProvider,
    val visibleRegion: VisibleRegion
) : IVisibleRegion {


    override fun contains(latLng: ILatLng): Boolean {
        return getLatLngBounds().contains(latLng)
    }

    /**
     * A new bounds wrapper is built on every call, so each contains check builds one.
     */
    override fun getLatLngBounds(): BaseLatLngBounds =
        GLatLngBounds(mapTypeProvider, visibleRegion.latLngBounds)

}
