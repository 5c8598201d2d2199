package com.rallavex.osmmap

import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.ILatLng
import org.osmdroid.util.BoundingBox

/**
 * Bounds backed by an osmdroid BoundingBox; its corners are also kept as the base class's points,
 * so callers that read points see the south-west and north-east corners.
 */
class OSMLatLngBounds(
    private var boundingBox: BoundingBox
) : BaseLatLngBounds() {

    init {
        getPoints().add(ILatLng(boundingBox.latSouth, boundingBox.lonWest))
        getPoints().add(ILatLng(boundingBox.latNorth, boundingBox.lonEast))
    }

    override fun contains(latLng: ILatLng): Boolean {
        return boundingBox.contains(latLng.toGeoPoint())
    }

    override fun add2(latLng: ILatLng) {
        super.add2(latLng)
        boundingBox = BoundingBox.fromGeoPoints(getPoints().map { it.toGeoPoint() })
    }

    fun getBoundingBox(): BoundingBox {
        return boundingBox
    }
}
