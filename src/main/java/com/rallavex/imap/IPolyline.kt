/*
 * Extends ICover with a polyline's color, width, z-index and point list; every setter and point
 * method here returns nothing, so calls cannot be chained.
 */
package com.rallavex.imap

interface IPolyline : ICover {
    fun clear()
    fun getColor(): Int
    fun getZIndexValue(): Float

    fun getPoints(): List<ILatLng>

    fun getWidth(): Float
    fun setColor(color: Int)

    fun setPoints(latLngs: List<ILatLng>)
    fun addAllPoints(latLngs: List<ILatLng>)

    fun addPoints(vararg latLngs: ILatLng)
    fun setWidth(width: Float)
    fun setZIndex(zIndex: Float)
}
