/*
 * Adapts an AMap instance to the IMapAction interface, turning the library-neutral option, camera
 * and coordinate types into AMap ones through private extension converters before each AMap call.
 * init connects AMap's load, camera-change and touch listeners to the listener sets held here, and
 * it must run before isReady reports true. tearDown empties those sets again. Map loading is
 * reported at most once, by whichever of the load event or a camera-change event comes first.
 * Camera calls record a finish time that isMoveFinished checks against the clock, and a dark-mode
 * flag chooses between the normal and night map types.
 */
package com.rallavex.amap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.MotionEvent
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMapAction
import com.rallavex.imap.IMapTouchListener
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IPolygonOptions
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.IProjection
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.MapLog
import com.rallavex.imap.OnMapLoadCallback
import kotlin.math.sqrt

class DMapAction(
    private val aMap: AMap,
    private val context: Context
) : IMapAction {

    /**
     * Returned as the map id, so it is also the log tag when moveCamera reports a failure.
     */
    private val name = "MockDMap"

    /**
     * Wraps AMap's settings once, so every getUiSettings call returns the same wrapper.
     */
    private val uiSettings: DUiSettings = DUiSettings(aMap.uiSettings)

    override fun getUiSettings(): DUiSettings = uiSettings


    /**
     * Exposed unchanged through getMaxDistance; nothing in this class checks distances against it.
     */
    private val radiusLimit = 2_000_000f

    /**
     * Hash sets ignore a listener added twice, so that listener is notified once and a single
     * remove drops it.
     */
    private val cameraIdleListeners = hashSetOf<IOnCameraIdleListener>()

    private var cameraMoveListeners = hashSetOf<IOnCameraMoveListener>()
    private var cameraMoveStartListeners = hashSetOf<IOnCameraMoveStartListener>()

    /**
     * True only from the end of init until tearDown.
     */
    private var ready = false

    /**
     * Set once by notifyMapLoaded and not reset by tearDown.
     */
    private var mapLoaded = false

    /**
     * Set through setOnMapLoadedCallback, run when the map has finished loading.
     */
    private var mapLoadedCallback: (() -> Unit)? = null

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        mapLoadedCallback = callback
    }

    /**
     * Absolute time in milliseconds that isMoveFinished compares against; moveCamera sets it to
     * now and animateCamera to now plus the animation length.
     */
    private var moveFinishTime = 0L

    /**
     * Set by moveCamera and animateCamera when an update carries a location, and cleared only
     * through setCameraMoving.
     */
    private var cameraMoving = false

    override fun getMapId(): String = name


    /**
     * The mapLoaded guard makes the init callback and the stored mapLoadedCallback each run at
     * most once, even though the load listener and every camera change call this.
     */
    private fun notifyMapLoaded(callback: OnMapLoadCallback?) {
        if (!mapLoaded) {
            mapLoaded = true
            callback?.onMapLoaded()
            mapLoadedCallback?.invoke()
        }
    }

    /**
     * Copies only non-null properties, so unset ones keep AMap's CircleOptions defaults.
     */
    private fun com.rallavex.imap.CircleOptions.toCircleOptions(): CircleOptions {
        val dCircleOptions = CircleOptions()
        getCenter()?.apply {
            dCircleOptions.center(toLatLng())
        }
        getZIndex()?.run {
            dCircleOptions.zIndex(toFloat())
        }
        getRadius()?.run {
            dCircleOptions.radius(toDouble())
        }
        getStrokeWidth()?.run {
            dCircleOptions.strokeWidth(toFloat())
        }
        getFillColor()?.run {
            dCircleOptions.fillColor(toInt())
        }

        getStrokeColor()?.run {
            dCircleOptions.strokeColor(toInt())
        }
        return dCircleOptions
    }

    /**
     * Visibility is always copied; every other property is copied only when present.
     */
    private fun IMarkerOptions.toMarkerOptions(): MarkerOptions {
        val dMarkerOptions = MarkerOptions()
        dMarkerOptions.visible(isVisible())
        getAnchor()?.run {
            dMarkerOptions.anchor(x, y)
        }
        getZIndex()?.run {
            dMarkerOptions.zIndex(toFloat())
        }
        getPosition()?.run {
            dMarkerOptions.position(toLatLng())
        }
        // If building the icon throws, the error is swallowed and the marker keeps its previous
        // icon.
        try {
            getIcon()?.run {
                dMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(this))
            }
        } catch (ignore: Throwable) {
        }
        // Applied after getIcon, so when both are set the resource icon replaces the bitmap; if
        // decoding fails, the bitmap icon stays.
        try {
            getIconRes()?.run {
                val bp = BitmapFactory.decodeResource(context.resources, toInt())
                dMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bp))
            }
        } catch (ignore: Throwable) {
        }
        getRotateAngle()?.run {
            dMarkerOptions.rotateAngle(this.toFloat())
        }
        getFlat()?.run {
            dMarkerOptions.setFlat(this)
        }

        return dMarkerOptions
    }

    private fun IPolygonOptions.toPolygonOptions(): PolygonOptions {
        val polygonOptions = PolygonOptions()
        polygonOptions.addAll(getPoints().map { it.toLatLng() })
        // Z-index, stroke width and stroke color are always copied, while the fill color is set
        // only when it is non-null.
        polygonOptions.zIndex(getZIndex())
        polygonOptions.strokeWidth(getStrokeWidth())
        getFillColor()?.run {
            polygonOptions.fillColor(toInt())
        }
        polygonOptions.strokeColor(getStrokeColor())
        return polygonOptions
    }

    private fun IPolylineOptions.toPolylineOptions(): PolylineOptions {
        val dPolylineOptions = PolylineOptions()
        getColor()?.run {
            dPolylineOptions.color(this.toInt())
        }
        getZIndex()?.run {
            dPolylineOptions.zIndex(this.toFloat())
        }
        isGeodesic()?.run {
            dPolylineOptions.geodesic(this)
        }
        getWidth()?.run {
            dPolylineOptions.width(this.toFloat())
        }
        // Round caps take priority over span icons. The span branch still sets round join and cap
        // whenever getSpanIcons is non-null, even if the list is empty.
        if (isRoundCap()) {
            dPolylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
            dPolylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound)
        } else {
            getSpanIcons()?.let { startCapIcon ->
                if (startCapIcon.isNotEmpty()) {
                    val textureList = startCapIcon.map { BitmapDescriptorFactory.fromBitmap(it) }
                    // Without span colors each texture is used once, in order; for example, three
                    // icons give the indices [0, 1, 2].
                    val textureIndexList = getSpanColors() ?: textureList.indices.toList()
                    dPolylineOptions.setCustomTextureList(textureList)
                    dPolylineOptions.setCustomTextureIndex(textureIndexList)
                }
                dPolylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                dPolylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound)
            }
        }

        dPolylineOptions.add(*(getPoints().map { it.toLatLng() }.toTypedArray()))
        // A non-empty color list turns the line into a gradient over those colors.
        getColors()?.let { colors ->
            if (colors.isNotEmpty()) {
                dPolylineOptions.colorValues(getColors())
                dPolylineOptions.useGradient(true)
            }
        }

        return dPolylineOptions
    }

    /**
     * Fields are tried in a fixed order: full camera position, then bounds, then a point with
     * optional zoom, then zoom alone. An update with none of them throws IllegalArgumentException,
     * which moveCamera catches and animateCamera does not.
     */
    private fun com.rallavex.imap.CameraUpdate.toCameraUpdate() = getPosition()?.run {
        CameraUpdateFactory.newCameraPosition(toAmapCameraPosition())
    } ?: getBounds()?.run {
        val bounds = toLatLngBounds()
        val width = getWidth()
        val height = getHeight()
        // The sized overload needs both width and height; if either is missing, the overload
        // without a size is used.
        if (width != null && height != null) {
            CameraUpdateFactory.newLatLngBounds(bounds, width, height, getPadding())
        } else {
            CameraUpdateFactory.newLatLngBounds(bounds, getPadding())
        }
    } ?: getLatLng()?.run {
        val latLng = toLatLng()
        getZoom()?.run {
            CameraUpdateFactory.newLatLngZoom(latLng, ZoomConverter.toAmapZoom(this))
        } ?: CameraUpdateFactory.newLatLng(latLng)
    } ?: getZoom()?.run {
        CameraUpdateFactory.zoomTo(ZoomConverter.toAmapZoom(this))
    } ?: throw IllegalArgumentException()

    /**
     * Public so callers can clear the flag, which moveCamera and animateCamera only ever set.
     */
    fun setCameraMoving(moving: Boolean) {
        cameraMoving = moving
    }

    override fun isReady(): Boolean = ready

    override fun getMaxDistance(): Float = radiusLimit

    private var touchListener: IMapTouchListener? = null


    private var darkMode = false

    /**
     * Holds a single listener: each call replaces the previous one, and null removes it.
     */
    override fun addTouchListener(listener: IMapTouchListener?) {
        touchListener = listener
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        cameraIdleListeners.add(listener)
    }

    /**
     * Resets only the listener sets, the touch listener and ready; the AMap listeners registered
     * in init and the loaded state stay as they are.
     */
    override fun tearDown() {
        ready = false
        touchListener = null
        cameraMoveListeners.clear()
        cameraIdleListeners.clear()
        cameraMoveStartListeners.clear()
    }

    override fun init(callback: OnMapLoadCallback?) {
        // Registered before reloadMap, so the load that the reload starts is reported.
        aMap.setOnMapLoadedListener {
            notifyMapLoaded(callback)
        }
        aMap.reloadMap()
        aMap.setMapLanguage("zh_cn")
        with(aMap.uiSettings) {
            isMyLocationButtonEnabled = false
            isZoomControlsEnabled = false
            isTiltGesturesEnabled = false
            isScaleControlsEnabled = true
        }
        aMap.isTrafficEnabled = false
        // Set in AMap's own scale, without the ZoomConverter that setMinZoomLevel applies.
        aMap.minZoomLevel = 1f
        aMap.isMyLocationEnabled = false
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(p0: com.amap.api.maps.model.CameraPosition?) {
                notifyMapLoaded(callback)
                // Each dispatch iterates a copy of the set, so a listener can add or remove
                // listeners while it is being notified.
                cameraMoveListeners.toList().forEach { it.onCameraMove() }
            }

            override fun onCameraChangeFinish(p0: com.amap.api.maps.model.CameraPosition?) {
                notifyMapLoaded(callback)
                cameraMoveListeners.toList().forEach { it.onCameraMove() }
                // The finish event counts as both a final move and an idle, in that order.
                cameraIdleListeners.toList().forEach { it.onCameraIdle() }
            }
        })
        aMap.setOnMapTouchListener {
            if (it == null) {
                return@setOnMapTouchListener
            }
            // A finger going down is reported as a camera move start before the event reaches
            // touchListener, whether or not the camera then moves.
            if (it.action == MotionEvent.ACTION_DOWN) {
                cameraMoveStartListeners.toList().forEach { listener -> listener?.onCameraMoveStart() }
            }
            touchListener?.onTouch(it)
        }
        // Set only after all listeners and settings are in place, and then onMapCreated runs; map
        // loading is reported separately.
        ready = true
        callback?.onMapCreated()
    }

    override val cameraPosition: CameraPosition
        get() {
        // Built fresh from AMap on every read, with the zoom converted back to the interface's
        // scale.
        val p = aMap.cameraPosition
        return CameraPosition(
            target = p.target.fromLatLng(),
            zoom = ZoomConverter.fromAmapZoom(p.zoom),
            tilt = p.tilt,
            bearing = p.bearing
        )
    }


    /**
     * The night type also reports 1, so callers see the same value with dark mode on or off; any
     * type other than satellite, normal or night reports 3.
     */
    override fun getMapType(): Int = when (aMap.mapType) {
            AMap.MAP_TYPE_SATELLITE -> 2
            AMap.MAP_TYPE_NORMAL, AMap.MAP_TYPE_NIGHT -> 1
            else -> 3

        }

    override fun setMapType(value: Int) {
            // Values other than 1 and 2, including the 3 that getMapType can return, leave the map
            // type unchanged.
            when (value) {
                2 -> {
                    aMap.mapType = AMap.MAP_TYPE_SATELLITE
                }
                1 -> {
                    // For value 1 the night type is used whenever isDarkModeEnabled() returns true,
                    // which reflects darkMode.
                    if (isDarkModeEnabled()) {
                        aMap.mapType = AMap.MAP_TYPE_NIGHT
                    } else {
                        aMap.mapType = AMap.MAP_TYPE_NORMAL
                    }
                }
            }
    }

    /**
     * Each access creates a new DProjection.
     */
    override val projection: IProjection
        get() = DProjection(aMap.projection)

    override fun getVisibleRegion(): IVisibleRegion {
        return projection.getVisibleRegion()
    }

    override fun getBoundsAround(latLng: ILatLng, radiusInMeters: Double): BaseLatLngBounds {
        // Using radius × √2 as the distance to each corner makes the box's half-width equal to the
        // radius; for 1000 m, the southwest and northeast corners lie about 1414.2 m away, at
        // headings 225 and 45.
        val diagonal = radiusInMeters * sqrt(2.0)
        val southwest = ISphericalUtil.computeOffset(
            latLng,
            diagonal,
            225.0
        )
        val northeast = ISphericalUtil.computeOffset(
            latLng,
            diagonal,
            45.0
        )
        val bounds = LatLngBounds(
            southwest.toLatLng(),
            northeast.toLatLng()
        )
        return DLatLngBounds(bounds)
    }


    override fun isMapLoaded(): Boolean = mapLoaded

    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        cameraMoveListeners.add(listener)
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        cameraMoveListeners.remove(listener)
    }

    override fun moveCamera(
        update: com.rallavex.imap.CameraUpdate,
        updateMoveFinish: Boolean
    ) {
        // Once isCameraMoving is true, this keeps it true. Only a direct
        // setCameraMoving(false) clears it.
        setCameraMoving(isCameraMoving() || update.hasLocation())
        try {
            if (updateMoveFinish) {
                // Without animation, the move counts as finished once settleDelay has passed from
                // now.
                moveFinishTime = System.currentTimeMillis()
            }
            aMap.moveCamera(update.toCameraUpdate())
        } catch (e: Throwable) {
            MapLog.e(getMapId(), Log.getStackTraceString(e))
        }
    }

    override fun snapshot(callback: (Bitmap?) -> Unit) {
        aMap.getMapScreenShot(object : AMap.OnMapScreenShotListener {

            override fun onMapScreenShot(p0: Bitmap?) {
                // nothing to do, the bitmap is handled in onMapScreenShot(Bitmap, Int)
            }

            // Only this two-argument overload forwards the image. A null bitmap is dropped, so
            // callback is not invoked in that case.
            override fun onMapScreenShot(p0: Bitmap?, p1: Int) {
                if (p0 != null) {
                    callback(p0)
                }
            }
        })
    }

    override fun isDarkModeEnabled(): Boolean = darkMode


    /**
     * Resets the map to the normal type; setDarkMode calls this when dark mode is turned off.
     */
    override fun release() {
        aMap.mapType = AMap.MAP_TYPE_NORMAL
    }

    override fun onPause() {
        // Switches the map to the night type; setDarkMode calls this when dark mode is turned on.
        aMap.mapType = AMap.MAP_TYPE_NIGHT
    }

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        cameraMoveStartListeners.add(listener)
    }

    override fun animateCamera(
        update: com.rallavex.imap.CameraUpdate,
        time: Long,
        cancelCallback: ICancelableCallback?,
        updateMoveFinish: Boolean
    ) {
        setCameraMoving(isCameraMoving() || update.hasLocation())
        // Null when no callback is given, so AMap runs the animation without notifications;
        // otherwise both events are forwarded.
        val dCancelCallback = cancelCallback?.let {
            object : AMap.CancelableCallback {
                override fun onCancel() {
                    cancelCallback.onCancel()
                }

                override fun onFinish() {
                    cancelCallback.onFinish()
                }
            }
        }
        if (updateMoveFinish) {
            // For example, a 300 ms animation started at 1000 gives 1300, so isMoveFinished
            // becomes true from 1310.
            moveFinishTime = System.currentTimeMillis() + time
        }
        aMap.animateCamera(update.toCameraUpdate(), time, dCancelCallback)
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        cameraIdleListeners.remove(listener)
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        cameraMoveStartListeners.remove(listener)
    }

    override fun setMaxZoomLevel(zoomLevel: Float) {
        // Converts from the interface's zoom scale, as setMinZoomLevel does.
        aMap.maxZoomLevel = ZoomConverter.toAmapZoom(zoomLevel)
    }


    override fun setMinZoomLevel(zoomLevel: Float) {
        aMap.minZoomLevel = ZoomConverter.toAmapZoom(zoomLevel)

    }

    override fun stopAnimation() {
        aMap.stopAnimation()
    }

    override fun setDarkMode(darkMode: Boolean) {
        // Only a change of value affects the map. It switches straight to the night or normal
        // type, which also replaces a satellite type.
        if (this.darkMode != darkMode) {
            this.darkMode = darkMode
            if (darkMode) {
                onPause()
            } else {
                release()
            }
        }
    }

    /**
     * Before any camera call moveFinishTime is 0, so this returns true from the start.
     */
    override fun isMoveFinished(): Boolean = System.currentTimeMillis() >= moveFinishTime + settleDelay

    override fun isCameraMoving(): Boolean = cameraMoving

    companion object {
        /**
         * Milliseconds of grace added after moveFinishTime before a move counts as finished.
         */
        @JvmStatic
        val settleDelay = 10
    }

}
