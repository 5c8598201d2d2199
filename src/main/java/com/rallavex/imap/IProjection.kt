package com.rallavex.imap

import android.graphics.Point
import android.graphics.PointF

/**
 * Maps between ILatLng and screen pixels. setSize and refresh have empty default bodies, so a
 * projection that keeps no cache can leave them alone. toScreenLocationInto may hand back the
 * point it was given instead of allocating a new one.
 */
interface IProjection {

    /**
     * Converts a screen position to a LatLng.
     */
    fun fromScreenLocation(position: Point): ILatLng

    /**
     * Converts a LatLng to a screen position.
     */
    fun toScreenLocation2(latLng: ILatLng): Point

    /**
     * Converts [latlng] to a screen point for the given visible region and projection size.
     */
    fun toScreenLocationF(
        latlng: ILatLng,
        visibleRegion: IVisibleRegion,
        width: Float,//camera projection size x
        height: Float//camera projection size y
    ): PointF

    /**
     * The point parameter will be reused when you only need to do the calculation.
     * If point is null, a new one is created.
     */
    fun toScreenLocationInto(latLng: ILatLng, point: Point?): Point

    /**
     * If projection does not perform any a cache operation,
     * this method can ignore the invoke
     * @param width the camera projection width on screen, we recommend Map view width
     * @param height the camera projection height on screen, we recommend Map view height
     */
    fun setSize(width: Float, height: Float) { }

    /**
     * If the projection performs a cache operation,
     * this method needs to be called after the projection parameter is changed
     */
    fun refresh() {}

    /**
     * Query the current visible region through the camera projection
     */
    fun getVisibleRegion(): IVisibleRegion
}
