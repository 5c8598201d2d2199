/*
 * Mutable builder for polygon settings. Most setters return the instance for chaining, but
 * setEnabled and setZIndex return nothing; their chainable twins, enable and withZIndex, write the
 * same fields. Only fillColor is nullable; stroke color, stroke width and z-index start at 0, and
 * enabled starts false.
 */
package com.rallavex.imap

class IPolygonOptions {
    private var fillColor: Int? = null
    private var strokeColor: Int = 0
    private var strokeWidth: Float = 0f
    private var zIndexValue: Float = 0f
    private var enabled: Boolean = false
    /**
     * Only grows: both add methods append in order and keep duplicates, and nothing in this class
     * removes or replaces points.
     */
    private val points = ArrayList<ILatLng>()

    fun isEnabled(): Boolean = enabled
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun getFillColor(): Int? = fillColor
    fun setFillColor(fillColor: Int) : IPolygonOptions {
        this.fillColor = fillColor
        return this
    }

    /**
     * Returns the internal list itself, so a list fetched earlier reflects later addPoints or
     * addPointList calls.
     */
    fun getPoints(): List<ILatLng> = points
    fun addPoints(vararg latlng: ILatLng) : IPolygonOptions {
        this.points.addAll(latlng)
        return this
    }
    fun addPointList(latlngList: List<ILatLng>) : IPolygonOptions {
        this.points.addAll(latlngList)
        return this
    }

    fun getStrokeColor(): Int = strokeColor
    fun setStrokeColor(strokeColor: Int) : IPolygonOptions {
        this.strokeColor = strokeColor
        return this
    }

    fun getStrokeWidth(): Float = strokeWidth
    fun setStrokeWidth(strokeWidth: Float) : IPolygonOptions {
        this.strokeWidth = strokeWidth
        return this
    }

    fun getZIndex(): Float = zIndexValue
    fun withZIndex(zIndex: Float) : IPolygonOptions {
        this.zIndexValue = zIndex
        return this
    }
    fun setZIndex(zindex: Float) {
        this.zIndexValue = zindex
    }

    fun enable(enable: Boolean) : IPolygonOptions {
        this.enabled = enable
        return this
    }
}
