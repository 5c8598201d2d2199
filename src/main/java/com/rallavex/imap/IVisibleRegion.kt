package com.rallavex.imap

/**
 * Because contains is an operator, callers can write latlng in region.
 */
interface IVisibleRegion {

    /**
     * @return true if the latlng is in the latLngBounds otherwise false
     */
    operator fun contains(latlng: ILatLng): Boolean

    /**
     * the lat lng bounds of the visible region
     */
    fun getLatLngBounds(): BaseLatLngBounds
}
