/*
 * Builds a fresh CameraUpdate for each kind of camera move. Only the fields that move needs are
 * set; the rest stay null, and padding stays 0 unless given.
 */
package com.rallavex.imap

object CameraUpdateFactory {

    fun newBearing(bearing: Float): CameraUpdate {

        return CameraUpdate()
            .also { it.setBearing(bearing) }
    }
    fun newCameraPosition(position: CameraPosition): CameraUpdate{


        return CameraUpdate()
            .also { it.setPosition(position) }
    }

    fun newLatLngBounds(bounds: BaseLatLngBounds, padding: Int): CameraUpdate {

        return CameraUpdate()
            .also { it.setBounds(bounds) }
            .also { it.setPadding(padding) }
    }

    fun newLatLngBoundsSized(
        bounds: BaseLatLngBounds,
        width: Int,
        height: Int,
        padding: Int
    ): CameraUpdate {

        return CameraUpdate()
            .also { it.setBounds(bounds) }
            .also { it.setWidth(width) }
            .also { it.setHeight(height) }
            .also { it.setPadding(padding) }
    }

    fun newLatLng(latLng: ILatLng): CameraUpdate {

        // Delegates with zoom left null, so the update moves to the point and carries no zoom
        // change.
        return newLatLngZoom(latLng)
    }

    /**
     * JvmOverloads gives Java callers a one-argument form that passes a null zoom.
     */
    @JvmOverloads
    fun newLatLngZoom(latLng: ILatLng, zoom: Float? = null): CameraUpdate {

        return CameraUpdate()
            .also { it.setLatLng(latLng) }
            .also { it.setZoom(zoom) }
    }

    fun zoomTo(zoom: Float): CameraUpdate {

        return CameraUpdate()
            .also { it.setZoom(zoom) }
    }
}
