package com.rallavex.osmmap

import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IVisibleRegion
import org.osmdroid.util.BoundingBox

/**
 * The part of the map on screen, as the osmdroid projection's bounding box.
 */
class OSMVisibleRegion(private val boundingBox: BoundingBox) : IVisibleRegion {

    override fun contains(latlng: ILatLng): Boolean {
        return getLatLngBounds().contains(latlng)
    }

    override fun getLatLngBounds(): BaseLatLngBounds {
        return OSMLatLngBounds(boundingBox)
    }
}
