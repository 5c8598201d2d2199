/*
 * IPolyline implementation that holds nothing: every setter and adder does nothing, getPoints
 * always returns the same empty list, and color, width and z-index always read 0.
 */
package com.rallavex.imap

class EmptyPolyline : IPolyline {

    /**
     * A fixed empty list, so added points never show up here.
     */
    private val points: List<ILatLng> = emptyList()

    override fun setColor(value: Int) {

    }

    override fun setPoints(latLngs: List<ILatLng>) {
    }

    override fun addPoints(vararg latLngs: ILatLng) {

    }

    override fun getColor(): Int {
        return 0
    }

    override fun addAllPoints(latLngs: List<ILatLng>) {
    }

    override fun getZIndexValue(): Float {
        return 0f
    }

    override fun getPoints(): List<ILatLng> {
        return points
    }

    override fun setZIndex(value: Float) {
    }

    override fun remove() {
    }

    override fun clear() {
    }

    override fun getWidth(): Float {
        return 0f
    }

    override fun setWidth(value: Float) {
    }

}
