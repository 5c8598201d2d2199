/*
 * Mutable builder for polyline settings. Most fields stay null until set, while roundCap starts
 * false and the point list starts empty. The setters for color, width, colors, points, geodesic,
 * z-index and caps return the same instance for chaining. setSpanIcons, setSpanColors and
 * setRoundCap return nothing, and withRoundCap is the chainable form of setRoundCap.
 */
package com.rallavex.imap

import android.graphics.Bitmap

class IPolylineOptions {
    private var width: Float? = null
    /**
     * Kept apart from color, and neither setter clears the other, so both may be non-null at once.
     */
    private var colors: List<Int>? = null
    private var color: Int? = null
    /**
     * Never null; setPoints replaces its contents, while addPoint, addAllPoints and addPointsArray
     * append and keep order and duplicates.
     */
    private var points: MutableList<ILatLng> = mutableListOf()
    private var geodesic: Boolean? = null
    private var zIndex: Float? = null

    private var spanIcons: List<Bitmap>? = null
    private var spanColors: List<Int>? = null

    private var roundCap: Boolean = false

    private var startCapIcon: Bitmap? = null
    /**
     * Icon and size are separate fields, so setting one leaves the other null until it is set too.
     */
    private var startCapSize: Float? = null

    private var endCapIcon: Bitmap? = null
    private var endCapSize: Float? = null

    fun getColor(): Int? = color
    fun setColor(color: Int) : IPolylineOptions {
        this.color = color
        return this
    }

    fun getWidth(): Float? = width
    fun setWidth(width: Float): IPolylineOptions {
        this.width = width
        return this
    }

    fun getColors(): List<Int>? = colors
    fun setColors(colors: List<Int>) : IPolylineOptions {
        // Stores the caller's list itself, not a copy, so later changes to a mutable list passed
        // here show through getColors.
        this.colors = colors
        return this
    }

    /**
     * Returns the internal list typed as read-only, so a list fetched earlier reflects later point
     * changes.
     */
    fun getPoints(): List<ILatLng> = points
    fun setPoints(latLngs: List<ILatLng>) : IPolylineOptions {
        // Clearing first makes this a replacement, and the elements are copied in rather than
        // keeping the caller's list. Example: with points [A, B], setPoints([C]) leaves [C].
        this.points.clear()
        this.points.addAll(latLngs)
        return this
    }
    fun addPoint(latLng: ILatLng) : IPolylineOptions {
        this.points.add(latLng)
        return this
    }
    fun addAllPoints(latLngs: List<ILatLng>) : IPolylineOptions {
        this.points.addAll(latLngs)
        return this
    }
    fun addPointsArray(vararg latLngs: ILatLng) : IPolylineOptions {
        this.points.addAll(latLngs)
        return this
    }

    fun isGeodesic(): Boolean? = geodesic
    fun setGeodesic(geodesic: Boolean) : IPolylineOptions {
        this.geodesic = geodesic
        return this
    }

    fun getZIndex(): Float? = zIndex
    fun setZIndex(zIndex: Float) : IPolylineOptions {
        this.zIndex = zIndex
        return this
    }

    fun getSpanIcons(): List<Bitmap>? = spanIcons
    /**
     * Accepts null, which clears the icons; a non-null list is stored by reference.
     */
    fun setSpanIcons(icons: List<Bitmap>?) {
        spanIcons = icons
    }

    fun getSpanColors(): List<Int>? = spanColors
    fun setSpanColors(colors: List<Int>?) {
        spanColors = colors
    }

    fun isRoundCap(): Boolean = roundCap
    fun setRoundCap(roundCap: Boolean) {
        this.roundCap = roundCap
    }
    /**
     * Writes the same field as setRoundCap but returns this for chaining.
     */
    fun withRoundCap(roundCap: Boolean) : IPolylineOptions {
        this.roundCap = roundCap
        return this
    }

    fun getStartCapIcon(): Bitmap? = startCapIcon
    fun setStartCapIcon(capIcon: Bitmap) : IPolylineOptions {
        startCapIcon = capIcon
        return this
    }

    fun getStartCapSize(): Float? = startCapSize
    fun setStartCapSize(startCapSize: Float) : IPolylineOptions {
        this.startCapSize = startCapSize
        return this
    }

    fun getEndCapIcon(): Bitmap? = endCapIcon
    fun setEndCapIcon(capIcon: Bitmap) : IPolylineOptions {
        endCapIcon = capIcon
        return this
    }

    fun getEndCapSize(): Float? = endCapSize
    fun setEndCapSize(endCapSize: Float) : IPolylineOptions {
        this.endCapSize = endCapSize
        return this
    }

}
