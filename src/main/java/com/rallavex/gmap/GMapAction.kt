/*
 * Adapts IMapAction onto a GoogleMap and serves as the GMapTypeProvider that GMap and its wrappers
 * read when converting coordinates. init wires the Google camera and load callbacks into this
 * class's own listener sets and flags; tearDown empties those sets, and release unhooks the Google
 * callbacks. Each camera update records when the move should be done, which isMoveFinished checks.
 * The load callbacks fire once, triggered by whichever comes first: the map load callback or the
 * first camera idle.
 */
package com.rallavex.gmap

import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.CameraUpdate
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMapAction
import com.rallavex.imap.IMapTouchListener
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IProjection
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.MapLog
import com.rallavex.imap.OnMapLoadCallback
import kotlin.math.sqrt

/**
 * IMapAction over a GoogleMap, the Google counterpart of DMapAction: camera, listeners, map type
 * and projection. mapType is the IMap type (IMap.MAP_TYPE_*) the map starts with; zoom levels go
 * through ZoomConverter in both directions.
 */
class GMapAction(
    private val googleMap: GoogleMap,
    private var mapType: Int
) : IMapAction, GMapTypeProvider {

    companion object {
        /**
         * In milliseconds, added to the time the last move finishes.
         */
        @JvmStatic
        val settleDelay = 10
    }

    private val name = "GMap"

    /**
     * Exposed only through getMaxDistance; nothing in this class enforces it.
     */
    private val radiusLimit = 2_000_000f

    private val uiSettings = GUiSettings(googleMap.uiSettings)

    /**
     * Hash sets, so a listener added twice is still called once per event.
     */
    private val cameraIdleListeners = hashSetOf<IOnCameraIdleListener>()
    private val cameraMoveListeners = hashSetOf<IOnCameraMoveListener>()
    private val cameraMoveStartListeners = hashSetOf<IOnCameraMoveStartListener>()
    private var touchListener: IMapTouchListener? = null

    /**
     * True between init and tearDown.
     */
    private var ready = false
    private var mapLoaded = false

    /**
     * Set through setOnMapLoadedCallback, run when the map has finished loading.
     */
    private var mapLoadedCallback: (() -> Unit)? = null

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        mapLoadedCallback = callback
    }
    private var darkMode = false
    private var cameraMoving = false
    private var moveFinishTime = 0L

    override val currentGmapType: Int
        get() = mapType

    private fun notifyMapLoaded(callback: OnMapLoadCallback?) {
        // The guard lets the two triggers set in init run the callbacks at most once per
        // GMapAction.
        if (!mapLoaded) {
            mapLoaded = true
            callback?.onMapLoaded()
            mapLoadedCallback?.invoke()
        }
    }

    /**
     * Precedence is position, then bounds, then latLng, then zoom, as in DMapAction.
     */
    private fun CameraUpdate.toGCameraUpdate(): com.google.android.gms.maps.CameraUpdate = getPosition()?.run {
        // Example: an update with both bounds and a latLng moves to the bounds and ignores the
        // latLng; one with only a latLng and a zoom becomes newLatLngZoom. An update with none of
        // the four set throws IllegalArgumentException.
        CameraUpdateFactory.newCameraPosition(toGCameraPosition(mapType))
    } ?: getBounds()?.run {
        val bounds = toGLatLngBounds(mapType)
        val width = getWidth()
        val height = getHeight()
        // Width and height are used only as a pair; if either is missing, the padding-only form is
        // chosen.
        if (width != null && height != null) {
            CameraUpdateFactory.newLatLngBounds(bounds, width, height, getPadding())
        } else {
            CameraUpdateFactory.newLatLngBounds(bounds, getPadding())
        }
    } ?: getLatLng()?.run {
        val latLng = toGLatLng(mapType)
        getZoom()?.run {
            CameraUpdateFactory.newLatLngZoom(latLng, ZoomConverter.zoomIn(this))
        } ?: CameraUpdateFactory.newLatLng(latLng)
    } ?: getZoom()?.run {
        CameraUpdateFactory.zoomTo(ZoomConverter.zoomIn(this))
    } ?: throw IllegalArgumentException()

    fun setCameraMoving(moving: Boolean) {
        cameraMoving = moving
    }

    override fun init(onMapLoadCallback: OnMapLoadCallback?) {
        // Both this callback and the first camera idle report the map as loaded; notifyMapLoaded
        // lets only the first through.
        googleMap.setOnMapLoadedCallback {
            notifyMapLoaded(onMapLoadCallback)
        }
        with(googleMap.uiSettings) {
            isMyLocationButtonEnabled = false
            isZoomControlsEnabled = false
            isTiltGesturesEnabled = false
            isMapToolbarEnabled = false
        }
        googleMap.isTrafficEnabled = false
        googleMap.setOnCameraMoveStartedListener {
            // Dispatch runs over a copy, so a listener can remove itself, or add another, during
            // the loop.
            cameraMoveStartListeners.toList().forEach { it.onCameraMoveStart() }
        }
        googleMap.setOnCameraMoveListener {
            cameraMoveListeners.toList().forEach { it.onCameraMove() }
        }
        googleMap.setOnCameraIdleListener {
            notifyMapLoaded(onMapLoadCallback)
            cameraIdleListeners.toList().forEach { it.onCameraIdle() }
        }
        // The start type is applied to the Google map before ready is set and onMapCreated runs.
        setMapType(mapType)
        ready = true
        onMapLoadCallback?.onMapCreated()
    }

    override fun tearDown() {
        // Clears only this class's own state; the Google callbacks set in init stay attached until
        // release.
        ready = false
        touchListener = null
        cameraMoveListeners.clear()
        cameraIdleListeners.clear()
        cameraMoveStartListeners.clear()
    }

    override fun release() {
        // Unhooks the Google side only; the listener sets are left as they are.
        googleMap.setOnCameraMoveStartedListener(null)
        googleMap.setOnCameraMoveListener(null)
        googleMap.setOnCameraIdleListener(null)
        googleMap.setOnMapLoadedCallback(null)
    }

    override fun onPause() {
        googleMap.stopAnimation()
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        cameraIdleListeners.add(listener)
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        cameraIdleListeners.remove(listener)
    }

    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        cameraMoveListeners.add(listener)
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        cameraMoveListeners.remove(listener)
    }

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        cameraMoveStartListeners.add(listener)
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        cameraMoveStartListeners.remove(listener)
    }

    override fun addTouchListener(listener: IMapTouchListener?) {
        touchListener = listener
    }

    override fun moveCamera(update: CameraUpdate, updateMoveFinish: Boolean) {
        // The flag is sticky: a move with a location sets it, and in this class only an explicit
        // setCameraMoving(false) clears it.
        setCameraMoving(isCameraMoving() || update.hasLocation())
        try {
            if (updateMoveFinish) {
                // A moveCamera jump is done at once, so the finish time is now.
                moveFinishTime = System.currentTimeMillis()
            }
            // Conversion and SDK failures are logged under the map id instead of thrown, unlike in
            // animateCamera.
            googleMap.moveCamera(update.toGCameraUpdate())
        } catch (e: Throwable) {
            MapLog.e(getMapId(), Log.getStackTraceString(e))
        }
    }

    override fun animateCamera(
        update: CameraUpdate,
        time: Long,
        cancelCallback: ICancelableCallback?,
        updateMoveFinish: Boolean
    ) {
        setCameraMoving(isCameraMoving() || update.hasLocation())
        val gCancelCallback = cancelCallback?.let {
            object : GoogleMap.CancelableCallback {
                override fun onCancel() {
                    cancelCallback.onCancel()
                }

                override fun onFinish() {
                    cancelCallback.onFinish()
                }
            }
        }
        if (updateMoveFinish) {
            // Set from the requested length before the animation starts; a cancelled animation
            // does not bring it forward.
            moveFinishTime = System.currentTimeMillis() + time
        }
        googleMap.animateCamera(update.toGCameraUpdate(), time.toInt(), gCancelCallback)
    }

    override fun stopAnimation() {
        googleMap.stopAnimation()
    }

    override fun getBoundsAround(latLng: ILatLng, radiusInMeters: Double): BaseLatLngBounds {
        // Corners lie radius·√2 along the diagonals, so each is about radius metres off north or
        // south and east or west. Example: 1000 m gives 1414 m offsets at headings 225 and 45.
        val diagonal = radiusInMeters * sqrt(2.0)
        val southwest = ISphericalUtil.computeOffset(latLng, diagonal, 225.0)
        val northeast = ISphericalUtil.computeOffset(latLng, diagonal, 45.0)
        return GLatLngBounds(this, LatLngBounds(southwest.toGLatLng(mapType), northeast.toGLatLng(mapType)))
    }

    override val cameraPosition: CameraPosition
        get() {
        // The Google zoom goes back through ZoomConverter; tilt and bearing pass through
        // unchanged.
        val p = googleMap.cameraPosition
        return CameraPosition(
            target = p.target.toILatLng(mapType),
            zoom = ZoomConverter.zoomOut(p.zoom),
            tilt = p.tilt,
            bearing = p.bearing
        )
    }

    override fun getMapId(): String = name

    override fun getMapType(): Int = mapType

    /**
     * Values other than the three IMap types leave the map as it is.
     */
    override fun setMapType(type: Int) {
        when (type) {
            IMap.MAP_TYPE_NORMAL -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            IMap.MAP_TYPE_SATELLITE -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            IMap.MAP_TYPE_TERRAIN -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            else -> return
        }
        // Recorded only after the Google map has taken one of the three known types.
        mapType = type
    }

    override val projection: IProjection
        get() = GProjection(this, googleMap.projection)

    override fun getUiSettings(): GUiSettings = uiSettings

    override fun getVisibleRegion(): IVisibleRegion = projection.getVisibleRegion()

    override fun getMaxDistance(): Float = radiusLimit

    override fun isDarkModeEnabled(): Boolean = darkMode

    override fun isMapLoaded(): Boolean = mapLoaded

    override fun isReady(): Boolean = ready

    override fun setMaxZoomLevel(zoomLevel: Float) {
        // The limit is given as an IMap zoom and converted before the SDK sees it.
        googleMap.setMaxZoomPreference(ZoomConverter.zoomIn(zoomLevel))
    }

    override fun setMinZoomLevel(zoomLevel: Float) {
        googleMap.setMinZoomPreference(ZoomConverter.zoomIn(zoomLevel))
    }

    override fun snapshot(callback: (bitmap: Bitmap?) -> Unit) {
        googleMap.snapshot { callback(it) }
    }

    override fun setDarkMode(darkMode: Boolean) {
        // Only stored; nothing in this class restyles the map for it.
        this.darkMode = darkMode
    }

    /**
     * True once the current time reaches the recorded finish time plus settleDelay.
     */
    override fun isMoveFinished(): Boolean = System.currentTimeMillis() >= moveFinishTime + settleDelay

    override fun isCameraMoving(): Boolean = cameraMoving
}
