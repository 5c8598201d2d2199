/*
 * DMap adapts an AMap map to the IMap interface. It turns IMap option objects into AMap option
 * builders, wraps each AMap object it creates in a D-prefixed wrapper, and relays AMap camera,
 * touch, click and load callbacks to listeners held in sets or single slots. init must run first:
 * it installs the AMap callbacks and sets ready, and tearDown clears the listeners and resets
 * ready. Camera moves update a sticky moving flag and a timestamp that isMoveFinished compares
 * against. Dark mode swaps the map type between night and normal through onPause and release.
 */
package com.rallavex.amap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.Gradient
import com.amap.api.maps.model.HeatmapTileProvider
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.TileOverlayOptions
import com.rallavex.imap.BaseInfoWindowAdapter
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ICircle
import com.rallavex.imap.IHeatmapTileProvider
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMapTouchListener
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IPolygon
import com.rallavex.imap.IPolygonOptions
import com.rallavex.imap.IPolyline
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.IProjection
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.ITileOverlay
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.MapLog
import com.rallavex.imap.OnInfoWindowClickListener
import com.rallavex.imap.OnMapLoadCallback
import kotlin.math.sqrt

/**
 * The constructor is private, so instances come only from create, which returns them typed as
 * IMap.
 */
class DMap private constructor(private val map : AMap, private val context:Context) : IMap {
    companion object {
        @JvmStatic
        fun create(aMap: AMap, context: Context) : IMap {
            return DMap(aMap, context)
        }

        /**
         * Exposes moveDelay, the 10 ms grace period that isMoveFinished adds to the last move
         * stamp.
         */
        @JvmStatic
        val defaultMoveDelay: Int
            get() = moveDelay
        private val moveDelay = 10


        /**
         * These companion helpers reach the instance's private listener sets and flags from the
         * anonymous AMap callbacks installed in init.
         */
        private fun getCameraIdleListeners(map: DMap): HashSet<IOnCameraIdleListener> {
            return map.cameraIdleListeners
        }

        private fun getCameraMoveListeners(map: DMap): HashSet<IOnCameraMoveListener> {
            return map.cameraMoveListeners
        }

        /**
         * mapLoaded is set before either callback runs, so a callback that checks isMapLoaded
         * already sees true. The interface callback runs first, then the lambda from
         * setOnMapLoadedCallback.
         */
        private fun setMapLoaded(dMap: DMap, callback: OnMapLoadCallback?) {
            dMap.mapLoaded = true
            callback?.onMapLoaded()
            dMap.mapLoadedCallback?.invoke()
        }

        /**
         * A null event is dropped. On ACTION_DOWN the move-start listeners fire before the touch
         * listener sees the event. Iterating over a toList copy lets a listener add or remove
         * listeners without disturbing the loop.
         */
        private fun dispatchTouch(dMap: DMap, event: MotionEvent?) {
            event ?: return
            if (event.action == MotionEvent.ACTION_DOWN) {
                dMap.cameraMoveStartListeners.toList().forEach {
                    it.onCameraMoveStart()
                }
            }
            dMap.touchListener?.onTouch(event)
        }

        /**
         * Each click wraps the AMap marker in a new DMarker, so wrappers are not reused across
         * calls.
         */
        private fun notifyInfoWindowClick(listener: OnInfoWindowClickListener, marker: Marker) {
            listener.onInfoWindowClick(DMarker(marker))
        }
    }

    private val tag: String = "DMap"
    override fun getMapId() = tag
    /**
     * The wrapper is built once at construction and returned by every getUiSettings call.
     */
    private val uiSettings = DUiSettings(map.uiSettings)

    override fun getUiSettings() = uiSettings
    private val maxDistance = 2000000f
    /**
     * Being a HashSet, adding the same listener twice registers it once, and notification order is
     * not defined.
     */
    private val cameraIdleListeners: HashSet<IOnCameraIdleListener> = HashSet()
    private var ready: Boolean = false
    /**
     * Set only by setMapLoaded and never reset, not even by tearDown.
     */
    private var mapLoaded = false

    /**
     * Set through setOnMapLoadedCallback, run when the map has finished loading.
     */
    private var mapLoadedCallback: (() -> Unit)? = null

    /**
     * Only one lambda is kept; a later call replaces it. It is not invoked retroactively if the
     * map has already loaded.
     */
    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        mapLoadedCallback = callback
    }
    override fun isMapLoaded(): Boolean = mapLoaded

    override fun addCircle(options: com.rallavex.imap.CircleOptions): ICircle {
        val circle = map.addCircle(convertCircleOptions2(options))
        return DCircle(circle)
    }

    /**
     * Starts at 0, so isMoveFinished reports true until some move stamps a time.
     */
    private var lastMoveTime = 0L


    /**
     * The listener occupies a single slot: a new one replaces the old, and null removes it.
     */
    override fun addTouchListener(listener: IMapTouchListener?) {
        this.touchListener = listener
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        this.cameraIdleListeners.add(listener)
    }

    /**
     * Only non-null fields are copied, and the rest keep AMap's defaults.
     */
    private fun convertCircleOptions2(options: com.rallavex.imap.CircleOptions): CircleOptions {
        val CircleOptions = CircleOptions()
        options.getCenter()?.apply {
            CircleOptions.center(this.toLatLng())
        }

        options.getZIndex()?.apply {
            CircleOptions.zIndex(this)
        }
        options.getRadius()?.apply {
            CircleOptions.radius(this)
        }
        options.getStrokeWidth()?.apply {
            CircleOptions.strokeWidth(this)
        }
        options.getFillColor()?.apply {
            CircleOptions.fillColor(this)
        }
        options.getStrokeColor()?.apply {
            CircleOptions.strokeColor(this)
        }
        return CircleOptions
    }

    /**
     * Clickability is applied to the created marker, because convertMarkerOptions does not carry
     * it.
     */
    override fun addMarker(options: IMarkerOptions): IMarker {
        val marker = map.addMarker(convertMarkerOptions(options))
        marker.isClickable = options.isClickable()
        return DMarker(marker)
    }

    override fun getMaxDistance() = maxDistance

    /**
     * Visibility is always copied; every other field is copied only when non-null.
     */
    private fun convertMarkerOptions(options: IMarkerOptions): MarkerOptions {
        val markerOptions = MarkerOptions()
        markerOptions.visible(options.isVisible())
        options.getAnchor()?.apply {
            markerOptions.anchor(this.x, this.y)
        }
        options.getZIndex()?.apply {
            markerOptions.zIndex(this)
        }
        options.getPosition()?.apply {
            markerOptions.position(this.toLatLng())
        }
        try {
            options.getIcon()?.apply {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this))
            }
        } catch (e: Throwable) {

        }

        // Runs after the bitmap icon, so when both are given the resource icon overrides it. Any
        // exception while building either icon is swallowed, and the marker keeps whatever icon
        // was set before.
        try {
            options.getIconRes()?.apply {
                markerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            context.resources,
                            this
                        )
                    )
                )
            }
        } catch (e: Throwable) {
        }
        options.getRotateAngle()?.apply {
            markerOptions.rotateAngle(this)
        }
        options.getFlat()?.apply {
            markerOptions.setFlat(this)
        }
        options.getDraggable()?.apply {
            markerOptions.draggable(this)
        }
        return markerOptions
    }

    override fun addPolyline(options: IPolylineOptions): IPolyline {
        val polyLine = map.addPolyline(convertPolylineOptions2(options))
        return DPolyline(polyLine)
    }

    /**
     * This removes the overlays drawn on the AMap map; the listener sets and flags here are
     * untouched.
     */
    override fun clear() {
        map.clear()
    }

    /**
     * Unlike the circle conversion, the z-index, stroke width and stroke color are always copied;
     * only the fill color is optional.
     */
    private fun convertPolygonOptions2(options: IPolygonOptions): PolygonOptions {
        val PolygonOptions = PolygonOptions()

        PolygonOptions.addAll(
            options.getPoints().map {
                it.toLatLng()
            }
        )
        PolygonOptions.zIndex(options.getZIndex())
        PolygonOptions
            .strokeWidth(options.getStrokeWidth())
            .apply {
                options.getFillColor()?.apply {
                    fillColor(this)
                }
                strokeColor(options.getStrokeColor())
            }
        return PolygonOptions
    }

    private fun convertPolylineOptions2(options: IPolylineOptions): PolylineOptions {
        val polylineOptions = PolylineOptions()
        options.getColor()?.apply {
            polylineOptions.color(this)
        }
        options.getZIndex()?.apply {
            polylineOptions.zIndex(this)
        }
        options.isGeodesic()?.apply {
            polylineOptions.geodesic(this)
        }
        options.getWidth()?.apply {
            polylineOptions.width(this)
        }
        // A round cap takes precedence, so span icons are ignored whenever isRoundCap is true.
        if (options.isRoundCap()) {
            polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
            polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound)
        } else {
            val ids = options.getSpanIcons()
            if (ids != null) {
                // A non-null but empty icon list skips the textures but still gets the round join
                // and cap below.
                if (ids.isNotEmpty()) {
                    // For example, with 3 icons and no span colors, the indices become [0, 1, 2].
                    val bitmapDescriptors = ArrayList(ids.map {
                        BitmapDescriptorFactory.fromBitmap(it)
                    })
                    // without explicit indices every texture is used once, in order
                    val indices =
                        options.getSpanColors() ?: (0..bitmapDescriptors.indices.last).toMutableList()
                    polylineOptions.setCustomTextureList(bitmapDescriptors)
                    polylineOptions.setCustomTextureIndex(indices)
                }
                polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound)
            }

        }
        // The points are added after the style settings, in the order getPoints returns them.
        polylineOptions.add(*options.getPoints().map {
            it.toLatLng()
        }.toTypedArray())
        // A non-empty color list turns on a gradient across the line; an empty list is ignored.
        options.getColors()?.let { colors ->
            if (colors.isNotEmpty()) {
                polylineOptions.colorValues(colors)
                polylineOptions.useGradient(true)
            }
        }
        return polylineOptions
    }

    /**
     * This resets ready and drops every registered listener, but mapLoaded keeps its value, so
     * isMapLoaded does not change.
     */
    override fun tearDown() {
        ready = false
        this.touchListener = null
        this.cameraMoveListeners.clear()
        this.cameraIdleListeners.clear()
        this.cameraMoveStartListeners.clear()
    }

    override fun init(onMapLoadCallback: OnMapLoadCallback?) {

        map.setOnMapLoadedListener {
            setMapLoaded(this, onMapLoadCallback)
        }
        // These fixed defaults are applied on every init and override any earlier UI settings.
        map.setMapLanguage("zh_cn")
        val uiSettings = map.uiSettings
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isScaleControlsEnabled = true
        map.isTrafficEnabled = false
        // This raw AMap zoom of 1 bypasses ZoomConverter, unlike setMinZoomLevel.
        map.setMinZoomLevel(1f)
        map.isMyLocationEnabled = false
        // AMap's camera change callbacks drive the move and idle listeners. Camera changes do not
        // clear the moving flag; only setMoving(false) does.
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: com.amap.api.maps.model.CameraPosition?) {
                getCameraMoveListeners(this@DMap).toList().forEach {
                    it.onCameraMove()
                }
            }

            // The move listeners fire once more with the final position before the idle listeners
            // run.
            override fun onCameraChangeFinish(position: com.amap.api.maps.model.CameraPosition?) {
                getCameraMoveListeners(this@DMap).toList().forEach {
                    it.onCameraMove()
                }
                getCameraIdleListeners(this@DMap).toList().forEach {
                    it.onCameraIdle()
                }
            }
        })
        // Touches go through dispatchTouch, which emits move-start on ACTION_DOWN.
        map.setOnMapTouchListener {
            dispatchTouch(this, it)
        }

        // onMapInit is called synchronously here. onMapLoaded comes later through the loaded
        // listener. isReady and isMapLoaded report these two stages separately.
        ready = true
        onMapLoadCallback?.onMapCreated()
    }

    override fun isReady(): Boolean = ready

    /**
     * Scaling the radius by √2 and offsetting along 225° and 45° puts the corners on the
     * diagonals. The box then extends about radius meters along each axis. For example, 1000 m
     * becomes a diagonal offset of about 1414.2 m, giving a box about 1000 m from the center
     * north, south, east and west.
     */
    override fun getBoundsAround(latLng: ILatLng, radiusInMeters: Double): BaseLatLngBounds {
        var newRadiusInMeters = radiusInMeters
        newRadiusInMeters *= sqrt(2.0)
        val spherical = ISphericalUtil
        val southwestCoord = spherical.computeOffset(latLng, newRadiusInMeters, 225.0)
        val northeastCoord = spherical.computeOffset(latLng, newRadiusInMeters, 45.0)
        return DLatLngBounds(
            LatLngBounds(
                southwestCoord.toLatLng(),
                northeastCoord.toLatLng()
            )
        )
    }

    /**
     * Passing null clears AMap's adapter. Otherwise each AMap callback wraps the marker in a new
     * DMarker, and a null marker yields no view.
     */
    override fun setInfoWindowAdapter(infoWindowAdapter: BaseInfoWindowAdapter?) {
        if (infoWindowAdapter == null) {
            map.setInfoWindowAdapter(null)
            return
        }
        map.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoContents(p0: Marker?): View? {
                p0 ?: return null
                return infoWindowAdapter.getInfoContents(DMarker(p0))
            }

            override fun getInfoWindow(p0: Marker?): View? {
                p0 ?: return null
                return infoWindowAdapter.getInfoWindow(DMarker(p0))
            }
        })
    }

    override fun addPolygon(options: IPolygonOptions): IPolygon {
        val polygon: Polygon = map.addPolygon(convertPolygonOptions2(options))
        return DPolygon(polygon)
    }

    /**
     * The target and zoom are converted back from AMap form, while tilt and bearing pass through
     * unchanged.
     */
    override val cameraPosition: CameraPosition
        get() {
            val cameraPosition = map.cameraPosition
            return CameraPosition(
                cameraPosition.target.fromLatLng(),
                ZoomConverter.fromAmapZoom(cameraPosition.zoom),
                cameraPosition.tilt,
                cameraPosition.bearing
            )
        }

    private val cameraMoveListeners = HashSet<IOnCameraMoveListener>()

    /**
     * This builds a heatmap tile layer from the provider's points, radius and opacity; the opacity
     * is passed as AMap transparency. The gradient is set only when the provider supplies one.
     */
    override fun addTileOverlay(provider: IHeatmapTileProvider): ITileOverlay {
        val tileOverlayOptions = TileOverlayOptions()
        val builder = HeatmapTileProvider.Builder()
        val builder1 =
            builder.data(provider.getPoints().map { it.toLatLng() }).radius(provider.getRadius())
                .transparency(provider.getOpacity())
        provider.getGradient()?.let {
            builder1.gradient(Gradient(it.intArray, it.floatArray))
        }
        tileOverlayOptions.tileProvider(builder1.build())
        val tileOverlay = map.addTileOverlay(tileOverlayOptions)
        return DTileOverlay(tileOverlay)
    }


    /**
     * Normal and night both map to 1, satellite maps to 2, and any other AMap type maps to 3.
     */
    override fun getMapType(): Int {
            return when (map.mapType) {
                AMap.MAP_TYPE_NORMAL -> 1
                AMap.MAP_TYPE_SATELLITE -> 2
                // the night map is reported as the normal type
                AMap.MAP_TYPE_NIGHT -> 1
                else -> 3
            }
        }

    /**
     * This acts only when the value changes. true calls onPause, which sets the night type, and
     * false calls release, which sets the normal type. Either path replaces the current type,
     * including satellite.
     */
    override fun setDarkMode(darkMode: Boolean) {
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
     * Each access wraps AMap's current projection in a new DProjection.
     */
    override val projection: IProjection
        get() {

            return DProjection(map.projection)
        }

    override fun getVisibleRegion(): IVisibleRegion {
            return projection.getVisibleRegion()
        }


    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        cameraMoveListeners.add(listener)
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        cameraMoveListeners.remove(listener)
    }

    /**
     * This is the only setter of the flag and the only way to clear it back to false.
     */
    fun setMoving(moving: Boolean) {
        this.moving = moving
    }

    /**
     * The first present field decides the update, in this priority: position, then bounds, then
     * latLng, then zoom. Bounds use the sized overload only when both width and height are set.
     * Zoom values pass through ZoomConverter.
     */
    private fun convertCameraUpdate(update: com.rallavex.imap.CameraUpdate): com.amap.api.maps.CameraUpdate {
        if (update.getPosition() != null) {
            return CameraUpdateFactory.newCameraPosition(update.getPosition()!!.toAmapCameraPosition())
        } else if (update.getBounds() != null) {
            val bounds = update.getBounds()!!.toLatLngBounds()
            return if (update.getWidth() != null && update.getHeight() != null) {
                CameraUpdateFactory.newLatLngBounds(
                    bounds, update.getWidth()!!, update.getHeight()!!, update.getPadding()
                )
            } else {
                CameraUpdateFactory.newLatLngBounds(bounds, update.getPadding())
            }
        } else if (update.getLatLng() != null) {
            val latLng = update.getLatLng()!!.toLatLng()
            if (update.getZoom() != null) {
                return CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    ZoomConverter.toAmapZoom(update.getZoom()!!)
                )
            }
            return CameraUpdateFactory.newLatLng(latLng)
        } else if (update.getZoom() != null) {
            return CameraUpdateFactory.zoomTo(ZoomConverter.toAmapZoom(update.getZoom()!!))
        }
        // Reached when the update has none of these fields. moveCamera catches and logs this
        // exception, but animateCamera lets it propagate.
        throw IllegalArgumentException()
    }
    private var moving = false

    /**
     * For example, with lastMoveTime 1000 this returns false at 1009 and true from 1010 on.
     */
    override fun isMoveFinished(): Boolean = System.currentTimeMillis() >= this.lastMoveTime + moveDelay

    override fun moveCamera(update: com.rallavex.imap.CameraUpdate,updateMoveFinish:Boolean) {
        // The flag is sticky: because it is ORed with its current value, one update with a
        // location keeps isCameraMoving true until setMoving(false) is called.
        setMoving(isCameraMoving() || update.hasLocation())
        try {
            if(updateMoveFinish){
                // The stamp is taken before the move, so the 10 ms window starts even if the move
                // then fails.
                this.lastMoveTime = System.currentTimeMillis()
            }
            map.moveCamera(convertCameraUpdate(update))
        } catch (e: Throwable) {
            // Any conversion or AMap failure is logged with its stack trace instead of
            // propagating.
            MapLog.e(getMapId(), Log.getStackTraceString(e))
        }

    }


    override fun isCameraMoving(): Boolean = moving

    override fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        if (listener != null) {
            map.setOnInfoWindowClickListener {
                notifyInfoWindowClick(listener, it)
            }
        } else {
            map.setOnInfoWindowClickListener(null)
        }
    }

    override fun setOnMarkerClickListener(listener: IOnMarkerClickListener?) {
        if (listener != null) {
            // The listener's result is returned to AMap as the click handler's result.
            map.setOnMarkerClickListener {
                listener.onMarkerClick(DMarker(it))
            }
        } else {
            map.setOnMarkerClickListener(null)
        }
    }

    /**
     * Only the overload with a status delivers the result. A null bitmap means the callback is
     * never invoked.
     */
    override fun snapshot(callback: (bitmap: Bitmap?) -> Unit) {
        map.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            override fun onMapScreenShot(bitmap: Bitmap?) {

            }

            override fun onMapScreenShot(bitmap: Bitmap?, status: Int) {
                if (bitmap != null) {
                    callback(bitmap)
                }
            }

        })
    }

    override fun isDarkModeEnabled(): Boolean = darkMode

    /**
     * This only resets the map type to normal; setDarkMode(false) relies on it.
     */
    override fun release() {
        map.setMapType(AMap.MAP_TYPE_NORMAL)

    }

    private var darkMode = false
    /**
     * This only switches the map type to night; setDarkMode(true) relies on it.
     */
    override fun onPause() {
        map.setMapType(AMap.MAP_TYPE_NIGHT)
    }

    private var cameraMoveStartListeners = HashSet<IOnCameraMoveStartListener>()

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        cameraMoveStartListeners.add(listener)
    }

    /**
     * No try block here, so a failed conversion throws to the caller. The AMap callback is null
     * when no cancelCallback is given.
     */
    override fun animateCamera(
        update: com.rallavex.imap.CameraUpdate,
        time: Long,
        cancelCallback: ICancelableCallback?,
        updateMoveFinish:Boolean
    ) {
        setMoving(isCameraMoving() || update.hasLocation())
        val callback = if (cancelCallback != null) object : AMap.CancelableCallback {
            override fun onFinish() {
                cancelCallback.onFinish()
            }

            override fun onCancel() {
                cancelCallback.onCancel()
            }
        } else null
        if(updateMoveFinish){
            // The stamp is set to the expected end of the animation rather than its start, so
            // isMoveFinished waits for the whole duration.
            this.lastMoveTime = System.currentTimeMillis()+time
        }
        map.animateCamera(convertCameraUpdate(update), time, callback)
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        this.cameraIdleListeners.remove(listener)
    }


    /**
     * Type 1 picks night or normal according to isDarkModeEnabled, which mirrors darkMode. Values
     * other than 1 and 2 are ignored.
     */
    override fun setMapType(value: Int) {
        when (value) {
            1 ->
                if (isDarkModeEnabled()) {
                    map.setMapType(AMap.MAP_TYPE_NIGHT)
                } else {
                    map.setMapType(AMap.MAP_TYPE_NORMAL)
                }
            2 -> {
                map.setMapType(AMap.MAP_TYPE_SATELLITE)
            }
        }
    }

    /**
     * Unlike the raw value in init, both zoom limits are converted through ZoomConverter.
     */
    override fun setMaxZoomLevel(zoomLevel: Float) {
        map.setMaxZoomLevel(ZoomConverter.toAmapZoom(zoomLevel))
    }

    override fun setMinZoomLevel(zoomLevel: Float) {
        map.setMinZoomLevel(ZoomConverter.toAmapZoom(zoomLevel))
    }

    /**
     * Stopping the animation leaves the moving flag and lastMoveTime as they were.
     */
    override fun stopAnimation() {
        map.stopAnimation()
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        cameraMoveStartListeners.remove(listener)
    }

    /**
     * A single slot, set by addTouchListener and cleared by tearDown.
     */
    private var touchListener: IMapTouchListener? = null
}
