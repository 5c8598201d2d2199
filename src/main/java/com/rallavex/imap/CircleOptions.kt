/*
 * Fluent circle description whose setters each store one value and return the same instance for
 * chaining, while the getters expose each value as nullable. Every field starts null, so a value
 * that is never set reads back as null. The setters take non-null arguments, so a value cannot be
 * reset to null once set.
 */
package com.rallavex.imap

class CircleOptions {

    private var center: ILatLng? = null
    /**
     * The radius is stored as given, with no range check.
     */
    private var radius: Double? = null
    private var strokeWidth: Float? = null
    private var strokeColor: Int? = null
    private var fillColor: Int? = null
    private var zIndex: Float? = null

    //<editor-fold desc="getter">
    fun getCenter(): ILatLng? = center

    fun getFillColor(): Int? = fillColor

    fun getRadius(): Double? = radius

    fun getStrokeColor(): Int? = strokeColor

    fun getStrokeWidth(): Float? = strokeWidth

    fun getZIndex(): Float? = zIndex
    //</editor-fold>

    //<editor-fold desc="setter">
    fun setCenter(center: ILatLng): CircleOptions{
        this.center = center
        return this
    }

    fun setFillColor(fillColor: Int): CircleOptions{
        this.fillColor = fillColor
        return this
    }

    fun setRadius(radius: Double): CircleOptions{
        this.radius = radius
        return this
    }

    fun setStrokeColor(strokeColor: Int): CircleOptions{
        this.strokeColor = strokeColor
        return this
    }

    fun setStrokeWidth(strokeWidth: Float): CircleOptions{
        this.strokeWidth = strokeWidth
        return this
    }

    fun setZIndex(zIndex: Float): CircleOptions{
        this.zIndex = zIndex
        return this
    }
    //</editor-fold>
}
