/*
 * Wraps a Google LatLngBounds as a BaseLatLngBounds and keeps both views of the box in step as
 * points are added through add2. Each point is converted with the provider's map type at the
 * moment of the call, not at construction.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.model.LatLngBounds
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng

/**
 * Bounds backed by the Google bounds; its two corners are the base class's points.
 */
class GLatLngBounds(
    private val mapTypeProvider: GMapTypeProvider,
    googleBounds: LatLngBounds
) : BaseLatLngBounds() {

    /**
     * Replaced rather than changed on each add2, since including returns a new Google bounds.
     */
    var googleBounds: LatLngBounds = googleBounds
        private set

    init {
        // The base point list starts with the southwest corner first, then the northeast one.
        getPoints().add(googleBounds.southwest.toILatLng(mapTypeProvider.currentGmapType))
        getPoints().add(googleBounds.northeast.toILatLng(mapTypeProvider.currentGmapType))
    }

    override fun contains(latLng: ILatLng): Boolean {
        return googleBounds.contains(latLng.toGLatLng(mapTypeProvider.currentGmapType))
    }

    override fun add2(latLng: ILatLng) {
        super.add2(latLng)
        googleBounds = googleBounds.including(latLng.toGLatLng(mapTypeProvider.currentGmapType))
    }
}
