/*
 * Adapts an osmdroid MapView to the IMapAction interface. init attaches a MapListener and sets the
 * tile source, gestures and a starting camera, and the camera calls become osmdroid controller,
 * orientation and bounding-box calls. Zoom values cross the boundary through the ZoomConverter in
 * both directions. Each zoom or scroll event goes to the move listeners and restarts one delayed
 * coroutine that reports idle once events stop for 200 ms. The ready, mapLoaded and moving flags
 * and the lastMoveTime timestamp are shared between the camera methods and the status getters, and
 * release detaches what init attached.
 */
package com.rallavex.osmmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff

import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.CameraUpdate
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMapAction
import com.rallavex.imap.IMapTouchListener
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IProjection
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.OnMapLoadCallback
import com.rallavex.imap.SphericalUtil

import kotlin.jvm.JvmStatic
import kotlin.math.sqrt

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

/**
 * Holds one MapView for its whole lifetime, and every camera, projection and snapshot call reads
 * or changes that view directly.
 */
class OSMMapAction(
    val mapView: MapView
) : IMapAction {

    companion object {

        const val TAG = "OSMMapAction"

        /**
         * Milliseconds that must pass after lastMoveTime before isMoveFinished reports true. Java
         * callers can read it through the static moveDelay getter.
         */
        private val debounceMillis = 10

        @JvmStatic
        val moveDelay: Int
            get() = debounceMillis
    }

    private val name = "OSMMap"
    /**
     * Epoch milliseconds at which the last move counts as done. The initial 0 makes isMoveFinished
     * true until a move passes updateMoveFinish.
     */
    private var lastMoveTime = 0L

    private var ready = false
    /**
     * Read back by isCameraMoving, and only setMoving writes it.
     */
    private var moving = false
    private var mapLoaded = false

    /**
     * Set through setOnMapLoadedCallback, run when the map has finished loading.
     */
    private var mapLoadedCallback: (() -> Unit)? = null

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        mapLoadedCallback = callback
    }
    private var darkMode = false
    private var mapType = 1
    private val maxDistance = 4_000_000F
    /**
     * These are sets, so adding the same listener twice registers it once. Notification follows
     * hash order, not registration order.
     */
    private val idleListeners: HashSet<IOnCameraIdleListener> = HashSet()
    private var moveListeners: HashSet<IOnCameraMoveListener> = HashSet()
    /**
     * Holds at most one pending idle coroutine. startIdleListening cancels the previous one before
     * launching, so a burst of camera events ends in a single idle report.
     */
    private var idleJob: Job? = null
    private var mapListener: MapListener? = null
    /**
     * Lazy because it needs mapView.context. init is the first to use it, through toDpiZoom.
     */
    private val zoomConverter by lazy {
        ZoomConverter(mapView.context)
    }
    private val uiSettings = OSMUISettings(mapView = mapView)
    private val rotationOverlay by lazy {
        RotationGestureOverlay(mapView)
    }
    private val scaleBarOverlay by lazy {
        ScaleBarOverlay(mapView)
    }
    /**
     * MainScope runs on the main dispatcher, so idle callbacks reach listeners on the UI thread.
     * release cancels this scope.
     */
    private val scope by lazy {
        MainScope()
    }

    override fun getMapId(): String {
        return name
    }

    override fun isReady(): Boolean {
        return ready
    }

    private fun notifyCameraMove() {
        moveListeners.forEach { listener ->
            listener.onCameraMove()
        }
    }

    private fun cancelIdleJob() {
        idleJob?.cancel()
        idleJob = null
    }

    /**
     * For example, scroll events at 0, 50 and 120 ms each cancel the earlier job, so listeners get
     * onCameraIdle once, at about 320 ms.
     */
    private fun startIdleListening() {
        cancelIdleJob()
        idleJob = scope.launch {
            delay(200L)
            notifyCameraIdle()
        }
    }

    private fun notifyCameraIdle() {
        idleListeners.forEach {
            it.onCameraIdle()
        }
    }

    /**
     * BoundingBox.fromGeoPoints takes the extreme latitudes and longitudes of the points, so the
     * box encloses all of them.
     */
    private fun toBoundingBox(latLngs: List<ILatLng>): BoundingBox {
        val geoPoints = latLngs.map { it.toGeoPoint() }
        return BoundingBox.fromGeoPoints(geoPoints)
    }

    /**
     * Pads the BoundingBox by the specified pixel amounts in each direction.
     *
     * @param mapView The MapView to calculate the padding relative to.
     * @param left Padding on the left side in pixels.
     * @param top Padding on the top side in pixels.
     * @param right Padding on the right side in pixels.
     * @param bottom Padding on the bottom side in pixels.
     * @return A new padded BoundingBox.
     */
    fun BoundingBox.padBounds(
        mapView: MapView,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ): BoundingBox {
        // Needs a laid-out view, because these sizes set the viewport and divide the geo span
        // below.
        val mapWidth = mapView.width
        val mapHeight = mapView.height

        // Define the target viewport size
        val paddedWidth = mapWidth - (left + right)
        // With a 1080 x 1920 view and padding 60 on every side, the box is fitted into 960 x 1800
        // pixels.
        val paddedHeight = mapHeight - (top + bottom)

        // Zoom level at which this BoundingBox fits into the padded viewport
        val zoomLevel = MapView.getTileSystem().getBoundingBoxZoom(this, paddedWidth, paddedHeight)

        // Create a projection to calculate new geo coordinates based on pixel offsets
        val projection = Projection(
            zoomLevel,
            mapWidth,
            mapHeight,
            this.getCenterWithDateLine(),
            mapView.mapOrientation,
            mapView.isHorizontalMapRepetitionEnabled(),
            mapView.isVerticalMapRepetitionEnabled(),
            mapView.mapCenterOffsetX,
            mapView.mapCenterOffsetY
        )

        // Geo points at the top-left and bottom-right corners of the map
        val topLeft = projection.fromPixels(0, 0)
        val bottomRight = projection.fromPixels(mapWidth, mapHeight)

        // Calculate the change in latitude and longitude per pixel
        val deltaLat = (bottomRight.latitude - topLeft.latitude) / mapHeight
        // deltaLat is negative because pixel row 0 lies north of the bottom row. A span from 50°
        // at the top to 40° at the bottom over 1000 px gives -0.01° per pixel, averaged over the
        // whole height.
        val deltaLon = (bottomRight.longitude - topLeft.longitude) / mapWidth

        // Calculate and return the padded BoundingBox
        return BoundingBox(
            this.latNorth - (top * deltaLat), // Top padding (subtracting because latitude decreases as you move south)
            this.lonEast + (right * deltaLon), // Right padding
            this.latSouth + (bottom * deltaLat), // Bottom padding (deltaLat is negative, so adding moves the edge south)
            this.lonWest - (left * deltaLon) // Left padding (subtracting because longitude decreases as you move west)
        )
    }

    /**
     * Pads the BoundingBox by the specified pixel amounts relative to a MapView.
     *
     * @param mapView The MapView to calculate the padding relative to.
     * @param paddingWidth Padding on the left and right sides in pixels.
     * @param paddingHeight Padding on the top and bottom sides in pixels.
     * @return A new padded BoundingBox.
     */
    fun BoundingBox.padBoundsSymmetric(
        mapView: MapView,
        paddingWidth: Int,
        paddingHeight: Int
    ): BoundingBox {
        // Applies the same padding to opposite sides. moveCamera and animateCamera reach padBounds
        // only through this method.
        return padBounds(mapView, paddingWidth, paddingHeight, paddingWidth, paddingHeight)
    }

    override fun getBoundsAround(
        latLng: ILatLng,
        radiusInMeters: Double
    ): BaseLatLngBounds {
        val geoPoint = latLng.toGeoPoint()
        // The corners lie on the diagonals, so travelling radius × √2 at bearings 45° and 225°
        // puts each corner about radius north and east, or south and west, of the centre. A radius
        // of 1000 m gives about 1414 m.
        var d1 = radiusInMeters * sqrt(2.0)
        val southWest = SphericalUtil.computeOffset(geoPoint.toLatLng(), d1, 225.0)
        val northEast = SphericalUtil.computeOffset(geoPoint.toLatLng(), d1, 45.0)
        val latlngs = listOf(southWest.toGeoPoint(), northEast.toGeoPoint())
        val boundingBox = BoundingBox.fromGeoPoints(latlngs)
        return OSMLatLngBounds(boundingBox)
    }

    override fun tearDown() {
        // All listeners are dropped, so callers must register them again after the next init.
        ready = false
        // The MapListener stays attached and the coroutine scope stays alive here; only release
        // detaches them.
        cancelIdleJob()
        moveListeners.clear()
        idleListeners.clear()
    }

    override fun init(onMapLoadCallback: OnMapLoadCallback?) {
        // each zoom or scroll notifies the move listeners and restarts the idle job
        val listener = object : MapListener {
            override fun onZoom(event: ZoomEvent?): Boolean {
                notifyCameraMove()
                startIdleListening()
                // Returning true tells osmdroid the event was handled.
                return true
            }

            override fun onScroll(event: ScrollEvent?): Boolean {
                notifyCameraMove()
                startIdleListening()
                return true
            }
        }
        mapListener = listener
        mapView.addMapListener(listener)
        mapView.setTileSource(TileSourceFactory.MAPNIK)
        mapView.setMultiTouchControls(true)
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        rotationOverlay.setEnabled(true)
        mapView.overlayManager.add(rotationOverlay)
        // The map starts at ILatLng.ZERO with caller zoom 15.5. This is the same zoom used when
        // bounds collapse to one point in moveCamera or animateCamera.
        moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                ILatLng.ZERO,
                zoomConverter.toDpiZoom(15.5F)
            )
        )
        // Caller zoom 1 is converted before it becomes osmdroid's lower limit.
        setMinZoomLevel(1F)
        // ready becomes true before layout, while mapLoaded waits for the first layout. As a
        // result, isReady can be true while isMapLoaded is still false.
        ready = true
        // Inside the callback, onMapCreated runs while isMapLoaded is still false. onMapLoaded and
        // the callback from setOnMapLoadedCallback run after it has become true.
        ViewGlobal.runOnceLaidOut(mapView) {
            onMapLoadCallback?.onMapCreated()
            mapLoaded = true
            onMapLoadCallback?.onMapLoaded()
            mapLoadedCallback?.invoke()
        }
    }

    override val cameraPosition: CameraPosition
        get() {
        val mapCenter = mapView.mapCenter
        val target = mapCenter.toLatLng()
        // Converted back with fromDpiZoom, the counterpart of the toDpiZoom applied to every
        // incoming zoom. Tilt is always reported as 0.
        val zoom = zoomConverter.fromDpiZoom(mapView.zoomLevelDouble.toFloat())
        val bearing = RotateConverter.fromMapRotation(mapView.mapOrientation)
        return CameraPosition(
            target,
            zoom,
            0F,
            bearing
        )
    }

    override fun getMapType(): Int {
        return mapType
    }

    override val projection: IProjection
        get() {
        // A new OSMProjection wrapper is built on each read.
        return OSMProjection(mapView = mapView)
    }

    override fun getVisibleRegion(): IVisibleRegion {
        // Goes through the projection getter, so each call builds a fresh projection first.
        return projection.getVisibleRegion()
    }

    override fun isMapLoaded(): Boolean {
        return mapLoaded
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        idleListeners.add(listener)
    }

    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        moveListeners.add(listener)
    }

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
    }

    override fun addTouchListener(listener: IMapTouchListener?) {
    }

    override fun moveCamera(update: CameraUpdate, updateMoveFinish: Boolean) {
        // isCameraMoving returns this same flag, so once moving is true it stays true here
        // until setMoving(false) is called from elsewhere.
        setMoving(isCameraMoving() || update.hasLocation())
        // applyPosition runs before any of the update's getters below are read.
        update.applyPosition()
        val bounds = update.getBounds()
        if (bounds != null) {
            // When all points nearly equal the first one, there is no area to fit. The camera
            // centres on that point at caller zoom 15.5 and resets rotation instead of fitting a
            // box.
            val singlePoint = bounds.getPoints().firstOrNull()
            if (singlePoint != null && bounds.getPoints().all { it.nearlyEquals(singlePoint) }) {
                mapView.controller.setCenter(singlePoint.toGeoPoint())
                mapView.controller.setZoom(zoomConverter.toDpiZoom(15.5F).toDouble())
                mapView.setMapOrientation(0F, true)
            } else {
                val boxWidth = update.getWidth()
                val boxHeight = update.getHeight()
                // Without a target box size, the points fit the whole view, inset by
                // update.getPadding pixels on every side.
                if (boxWidth == null || boxHeight == null) {
                    mapView.mapOrientation = 0F
                    mapView.zoomToBoundingBox(
                        toBoundingBox(bounds.getPoints())
                            .padBoundsSymmetric(
                                mapView,
                                update.getPadding(),
                                update.getPadding()
                            ),
                        false
                    )
                } else {
                    // Centres a boxWidth x boxHeight area. With measuredWidth 1080, boxWidth 800
                    // and padding 20, each side gets 160 px, so the points fill the middle 760 px.
                    val paddingWidth =
                        (mapView.measuredWidth - boxWidth) / 2 + update.getPadding()
                    val paddingHeight =
                        (mapView.measuredHeight - boxHeight) / 2 + update.getPadding()
                    // Rotation is cleared before zoomToBoundingBox, and its argument false makes
                    // the fit immediate.
                    mapView.mapOrientation = 0F
                    mapView.zoomToBoundingBox(
                        toBoundingBox(bounds.getPoints())
                            .padBoundsSymmetric(
                                mapView,
                                paddingWidth,
                                paddingHeight
                            ),
                        false
                    )
                }
            }
        } else {
            // Centre, zoom and bearing each change only when the update carries them; a null
            // leaves that part of the camera as it is.
            update.getLatLng()?.toGeoPoint()?.let {
                mapView.controller.setCenter(it)
            }
            update.getZoom()?.let {
                mapView.controller.setZoom(zoomConverter.toDpiZoom(it).toDouble())
            }
            update.getBearing()?.let {
                mapView.setMapOrientation(RotateConverter.toMapRotation(it), true)
            }
        }
        // With updateMoveFinish, isMoveFinished becomes true debounceMillis, 10 ms, after this
        // point.
        if (updateMoveFinish) {
            lastMoveTime = System.currentTimeMillis()
        }
    }

    override fun snapshot(callback: (Bitmap?) -> Unit) {
        // Bitmap.createBitmap rejects a width or height of 0, so this needs a laid-out view. The
        // callback runs synchronously on the calling thread.
        val outputBitmap = Bitmap.createBitmap(mapView.width, mapView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        // Clearing to transparent keeps any area the map leaves undrawn transparent in the output.
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mapView.draw(canvas)
        callback(outputBitmap)
    }

    override fun animateCamera(
        update: CameraUpdate,
        time: Long,
        cancelCallback: ICancelableCallback?,
        updateMoveFinish: Boolean
    ) {
        setMoving(isCameraMoving() || update.hasLocation())
        update.applyPosition()
        val bounds = update.getBounds()
        if (bounds != null) {
            val singlePoint = bounds.getPoints().firstOrNull()
            if (singlePoint != null && bounds.getPoints().all { it.nearlyEquals(singlePoint) }) {
                // Animates the centre, caller zoom 15.5 and bearing 0 together over time ms.
                mapView.controller.animateTo(
                    singlePoint.toGeoPoint(),
                    zoomConverter.toDpiZoom(15.5F).toDouble(),
                    time,
                    0F
                )
            } else {
                val boxWidth = update.getWidth()
                val boxHeight = update.getHeight()
                if (boxWidth == null || boxHeight == null) {
                    // The nested call requests bearing 0 over the same time before the box is
                    // fitted. It is the animated counterpart of setting mapOrientation to 0 in
                    // moveCamera.
                    animateCamera(
                        update = CameraUpdateFactory.newBearing(0F),
                        time
                    )
                    // true animates the fit, but no duration is passed here, unlike the branch
                    // below.
                    mapView.zoomToBoundingBox(
                        toBoundingBox(bounds.getPoints())
                            .padBoundsSymmetric(
                                mapView,
                                update.getPadding(),
                                update.getPadding()
                            ),
                        true
                    )
                } else {
                    val paddingWidth =
                        (mapView.measuredWidth - boxWidth) / 2 + update.getPadding()
                    val paddingHeight =
                        (mapView.measuredHeight - boxHeight) / 2 + update.getPadding()
                    animateCamera(
                        update = CameraUpdateFactory.newBearing(0F),
                        time
                    )
                    // Passes a 0 px border, caps the fitted zoom at mapView.maxZoomLevel and
                    // animates over time ms.
                    mapView.zoomToBoundingBox(
                        toBoundingBox(bounds.getPoints())
                            .padBoundsSymmetric(
                                mapView,
                                paddingWidth,
                                paddingHeight
                            ),
                        true,
                        0,
                        mapView.maxZoomLevel,
                        time
                    )
                }
            }
        } else {
            // Missing parts fall back to the current centre, zoom and orientation, so animateTo
            // always receives all four values.
            mapView.controller.animateTo(
                update.getLatLng()?.toGeoPoint() ?: mapView.mapCenter,
                update.getZoom()?.let {
                    zoomConverter.toDpiZoom(it).toDouble()
                }
                    ?: mapView.zoomLevelDouble,
                time,
                update.getBearing()?.let {
                    RotateConverter.toMapRotation(it)
                }
                    ?: mapView.mapOrientation
            )
        }
        if (updateMoveFinish) {
            // The timestamp is set to the end of the animation. With time 300, isMoveFinished
            // stays false for 310 ms after this call.
            lastMoveTime = System.currentTimeMillis() + time
        }
        cancelCallback?.onFinish()
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        idleListeners.remove(listener)
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        moveListeners.remove(listener)
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
    }

    override fun setDarkMode(darkMode: Boolean) {
        this.darkMode = darkMode
    }

    override fun setMapType(mapType: Int) {
        this.mapType = mapType
    }

    override fun setMaxZoomLevel(zoomLevel: Float) {
        // Both zoom limits go through toDpiZoom, so they are on the same scale as the zooms passed
        // to moveCamera.
        mapView.setMaxZoomLevel(zoomConverter.toDpiZoom(zoomLevel).toDouble())
    }

    override fun setMinZoomLevel(zoomLevel: Float) {
        mapView.setMinZoomLevel(zoomConverter.toDpiZoom(zoomLevel).toDouble())
    }

    override fun isMoveFinished(): Boolean {
        // For example, lastMoveTime 1000 gives true from 1010 ms on. The initial 0 makes it true
        // immediately.
        return System.currentTimeMillis() >= lastMoveTime + debounceMillis
    }

    override fun isCameraMoving(): Boolean {
        return moving
    }

    override fun isDarkModeEnabled(): Boolean {
        return darkMode
    }

    /**
     * Unlike tearDown, this detaches the MapListener, so zoom and scroll events no longer reach
     * this object, and it cancels the whole coroutine scope.
     */
    override fun release() {
        cancelIdleJob()
        scope.cancel()
        mapListener?.let { mapView.removeMapListener(it) }
        mapListener = null
    }

    override fun stopAnimation() {
        // false is osmdroid's jumpToFinish flag, so the animation stops where it is rather than
        // jumping to its end.
        mapView.controller.stopAnimation(false)
    }

    override fun getMaxDistance(): Float {
        // This returns the fixed maxDistance constant and does not depend on the camera.
        return maxDistance
    }

    override fun onPause() {

    }

    /**
     * Returns the same instance on every call, created with this map's view.
     */
    override fun getUiSettings(): OSMUISettings {
        return uiSettings
    }

    /**
     * The only writer of the moving flag. The camera calls raise it through here, and clearing it
     * takes an explicit call with false.
     */
    fun setMoving(moving: Boolean) {
        this.moving = moving
    }

}
