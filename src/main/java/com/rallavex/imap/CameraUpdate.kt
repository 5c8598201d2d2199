/*
 * Mutable holder of camera change parameters (point, zoom, bearing, bounds, size, padding or a
 * whole position), filled by CameraUpdateFactory and read back through getters. Null marks a value
 * as not requested; only padding has a default, which is 0. A position set with setPosition is not
 * mirrored into the separate fields until applyPosition runs.
 */
package com.rallavex.imap

class CameraUpdate {

    private var latLng: ILatLng? = null
    private var zoom: Float? = null
    private var bearing: Float? = null
    private var bounds: BaseLatLngBounds? = null
    private var width: Int? = null
    private var height: Int? = null
    private var padding: Int = 0
    private var position: CameraPosition? = null

    /**
     * Copies target, zoom and bearing from the position over the separate fields. Tilt has no
     * field here and is dropped, and nothing happens when no position is set.
     */
    fun applyPosition() {
        position?.also {
            latLng = it.target
            zoom = it.zoom
            bearing = it.bearing
        }
    }

    //<editor-fold desc="getter">
    fun getBearing(): Float? = bearing

    fun getBounds(): BaseLatLngBounds? = bounds

    fun getHeight(): Int? = height

    fun getLatLng(): ILatLng? = latLng

    fun getPadding(): Int = padding

    fun getPosition(): CameraPosition? = position

    fun getWidth(): Int? = width

    fun getZoom(): Float? = zoom
    //</editor-fold>

    fun hasLocation(): Boolean {

        // Checks the sources in a fixed order and answers from the first non-null one: position,
        // then bounds (true if any point passes isFarFromZero, so empty bounds give false), then
        // latLng.
        if (position != null) {
            return position!!.target.isFarFromZero()
        }

        if (bounds != null) {
            return bounds!!.getPoints()
                .any { it.isFarFromZero() }
        }

        if (latLng != null) {
            return latLng!!.isFarFromZero()
        }

        return false
    }

    //<editor-fold desc="setter">
    fun setBearing(degree: Float?) {
        this.bearing = degree
    }

    fun setBounds(bounds: BaseLatLngBounds?) {
        this.bounds = bounds
    }

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setLatLng(latLng: ILatLng?) {
        this.latLng = latLng
    }

    fun setPadding(padding: Int) {
        this.padding = padding
    }

    fun setPosition(position: CameraPosition?) {
        this.position = position
    }

    fun setWidth(width: Int?) {
        this.width = width
    }

    fun setZoom(zoom: Float?) {
        this.zoom = zoom
    }
    //</editor-fold>

    override fun toString(): String {
        return "CameraUpdate(" +
                "latLng=$latLng, " +
                "zoom=$zoom, " +
                "bearing=$bearing, " +
                "bounds=$bounds, " +
                "width=$width, " +
                "height=$height, " +
                "padding=$padding, " +
                "position=$position" +
                ")"
    }
}
