/*
 * Declares the camera, listener, lifecycle, zoom, map-type and snapshot operations a map must
 * provide. Each camera listener type has a matching add and remove pair, and the camera is changed
 * through either animateCamera or moveCamera with a CameraUpdate.
 */
package com.rallavex.imap

import android.graphics.Bitmap

interface IMapAction {

    fun addCameraIdleListener(listener: IOnCameraIdleListener)

    fun addCameraMoveListener(listener: IOnCameraMoveListener)

    fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener)

    /**
     * Takes a nullable listener, unlike the three camera listener adds.
     */
    fun addTouchListener(listener: IMapTouchListener?)

    /**
     * Kotlin overrides cannot redeclare default arguments, so a call that omits the last two
     * always passes null and true, whatever the implementation.
     */
    fun animateCamera(update: CameraUpdate, time: Long, cancelCallback: ICancelableCallback? = null, updateMoveFinish: Boolean = true)

    fun getBoundsAround(latLng: ILatLng, radiusInMeters: Double) : BaseLatLngBounds

    val cameraPosition: CameraPosition

    fun getMapId(): String

    fun getMapType(): Int

    val projection: IProjection

    fun getUiSettings(): IUiSettings

    fun getVisibleRegion(): IVisibleRegion

    fun getMaxDistance(): Float

    /**
     * A call without an argument passes null, and no load callback is supplied.
     */
    fun init(onMapLoadCallback: OnMapLoadCallback? = null)

    /**
     * Called once the map has finished loading (after init's onMapLoaded); null removes it.
     */
    fun setOnMapLoadedCallback(callback: (() -> Unit)?)

    fun isDarkModeEnabled(): Boolean

    fun isMapLoaded(): Boolean

    fun isReady(): Boolean

    fun moveCamera(update: CameraUpdate, updateMoveFinish: Boolean = true)

    fun onPause()

    fun tearDown()

    fun release()

    fun removeCameraIdleListener(listener: IOnCameraIdleListener)

    fun removeCameraMoveListener(listener: IOnCameraMoveListener)

    fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener)

    fun setMapType(type: Int)

    fun setMaxZoomLevel(zoomLevel: Float)

    fun setMinZoomLevel(zoomLevel: Float)

    /**
     * The callback receives a nullable Bitmap, so callers must handle a null result.
     */
    fun snapshot(callback: (bitmap: Bitmap?) -> Unit)

    fun stopAnimation()

    fun setDarkMode(darkMode: Boolean)

    fun isMoveFinished(): Boolean

    fun isCameraMoving(): Boolean

}
