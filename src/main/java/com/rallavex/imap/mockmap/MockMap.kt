/*
 * Implements the map API by passing camera, settings and lifecycle calls to a delegate IMapAction,
 * while circles, markers, polygons and polylines live in a MockMapView that draws them. init
 * registers this object for the delegate's camera move-start, move and idle events, and each of
 * those events invalidates the view so overlays are redrawn whenever the camera changes. The
 * needInit flag decides whether init and release also run the delegate's own init and release.
 * snapshot layers the view's overlays over the delegate's map bitmap.
 */
package com.rallavex.imap.mockmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import com.rallavex.imap.BaseInfoWindowAdapter
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.CameraUpdate
import com.rallavex.imap.CircleOptions
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ICircle
import com.rallavex.imap.IHeatmapTileProvider
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMapAction
import com.rallavex.imap.IMapDrawer
import com.rallavex.imap.IMapTouchListener
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.IOnCameraMoveStartListener
import com.rallavex.imap.IPolygon
import com.rallavex.imap.IPolygonOptions
import com.rallavex.imap.IPolyline
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.IProjection
import com.rallavex.imap.ITileOverlay
import com.rallavex.imap.IUiSettings
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.OnInfoWindowClickListener
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.imap.OnMapLoadCallback

class MockMap(
    private val delegate: IMapAction,
    private val mapView: MockMapView,
    private val needInit: Boolean = true
) : IMap, IMapDrawer, IMapAction,
    IOnCameraMoveListener, IOnCameraIdleListener, IOnCameraMoveStartListener {

    /**
     * Stored here only, never given to the delegate; MockMarker.showInfoWindow reads it through
     * getInfoWindowAdapter, and null means markers show no info window.
     */
    private var infoWindowAdapter: BaseInfoWindowAdapter? = null

    private fun invalidateMapView() {
        mapView.invalidate()
    }

    /**
     * Mirrors init: detaches the view and unregisters the three camera listeners, then releases
     * the delegate only when needInit is true, just as init only starts it then.
     */
    override fun release() {
        mapView.detach()
        delegate.removeCameraMoveStartListener(this)
        delegate.removeCameraIdleListener(this)
        delegate.removeCameraMoveListener(this)
        if (needInit) delegate.release()
    }

    override fun setMapType(mapType: Int) {
        delegate.setMapType(mapType)
    }

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        delegate.setOnMapLoadedCallback(callback)
    }

    /**
     * The camera listeners and the view are hooked up before delegate.init runs; with needInit
     * false, only these hooks are set up and delegate.init is skipped.
     */
    override fun init(onMapLoadCallback: OnMapLoadCallback?) {
        delegate.addCameraMoveListener(this)
        delegate.addCameraIdleListener(this)
        delegate.addCameraMoveStartListener(this)
        mapView.attach(this)
        if (needInit) delegate.init(onMapLoadCallback)
    }

    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        delegate.addCameraMoveListener(listener)
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        delegate.removeCameraIdleListener(listener)
    }

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        delegate.addCameraMoveStartListener(listener)
    }

    override fun setDarkMode(darkMode: Boolean) {
        delegate.setDarkMode(darkMode)
    }

    /**
     * Both invalidate and refresh just redraw the view; neither reaches the delegate.
     */
    fun invalidate() {
        invalidateMapView()
    }

    override fun refresh() {
        invalidateMapView()
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        delegate.addCameraIdleListener(listener)
    }

    override fun isMapLoaded(): Boolean {
        return delegate.isMapLoaded()
    }

    /**
     * onCameraIdle, onCameraMove and onCameraMoveStart all redraw the view, so overlays are
     * redrawn at each stage of a camera change.
     */
    override fun onCameraIdle() {
        invalidateMapView()
    }

    override fun moveCamera(cameraUpdate: CameraUpdate, updateMoveFinish: Boolean) {
        delegate.moveCamera(cameraUpdate, updateMoveFinish)
    }

    override fun isReady(): Boolean {
        return delegate.isReady()
    }

    override fun isMoveFinished(): Boolean {
        return delegate.isMoveFinished()
    }

    override fun addTouchListener(listener: IMapTouchListener?) {
        delegate.addTouchListener(listener)
    }

    /**
     * The delegate's bitmap is copied into a new ARGB_8888 bitmap of the same size, and the view
     * then draws its overlays onto that canvas. For example, a 1080x1920 map snapshot yields a
     * 1080x1920 result with overlays on top.
     */
    override fun snapshot(callback: (bitmap: Bitmap?) -> Unit) {
        delegate.snapshot {
            // A null map bitmap ends the work at once: the caller's callback gets null and no new
            // bitmap is created.
            val mapBm = it ?: return@snapshot callback.invoke(null)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val bm = Bitmap.createBitmap(mapBm.width, mapBm.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            canvas.drawBitmap(mapBm, 0f, 0f, paint)
            // Overlays are drawn on top of the map snapshot
            mapView.draw(canvas)
            callback.invoke(bm)
        }
    }

    /**
     * A null listener clears the view's handler; otherwise the listener is wrapped in a lambda
     * that forwards whatever argument the view passes.
     */
    override fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        if (listener == null) {
            mapView.setOnMarkerInfoWindowsClickListener(null)
            return
        }
        mapView.setOnMarkerInfoWindowsClickListener {
            listener.onInfoWindowClick(it)
        }
    }

    /**
     * Same pattern as setOnInfoWindowClickListener: null clears the view's handler, and anything
     * else is wrapped and forwarded.
     */
    override fun setOnMarkerClickListener(listener: IOnMarkerClickListener?) {
        if (listener == null) {
            mapView.setOnMarkerClickListener(null)
            return
        }
        mapView.setOnMarkerClickListener {
            listener.onMarkerClick(it)
        }
    }

    override fun animateCamera(
        cameraUpdate: CameraUpdate,
        duration: Long,
        callback: ICancelableCallback?,
        updateMoveFinish: Boolean
    ) {
        delegate.animateCamera(cameraUpdate, duration, callback, updateMoveFinish)
    }

    /**
     * The adapter is kept locally and not forwarded to the delegate.
     */
    override fun setInfoWindowAdapter(infoWindowAdapter: BaseInfoWindowAdapter?) {
        this.infoWindowAdapter = infoWindowAdapter
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        delegate.removeCameraMoveListener(listener)
    }

    override fun stopAnimation() {
        delegate.stopAnimation()
    }

    override fun isCameraMoving(): Boolean {
        return delegate.isCameraMoving()
    }

    override val cameraPosition: CameraPosition
        get() {
        return delegate.cameraPosition
    }

    override fun onPause() {
        delegate.onPause()
    }

    override fun tearDown() {
        delegate.tearDown()
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        delegate.removeCameraMoveStartListener(listener)
    }

    /**
     * Only the view's overlays are cleared; the delegate is not told.
     */
    override fun clear() {
        mapView.clearOverlays()
    }

    override fun getUiSettings(): IUiSettings {
        return delegate.getUiSettings()
    }

    /**
     * Each option is copied only when it is non-null, so options left unset keep MockCircle's
     * defaults (radius 0, no fill color), and such a circle will not draw. Every setter already
     * invalidates the view before the circle is added.
     */
    override fun addCircle(circleOptions: CircleOptions): ICircle {
        val circle = MockCircle(mapView).apply {
            circleOptions.getCenter()?.let {
                this.setCenter(it)
            }
            circleOptions.getFillColor()?.let {
                setFillColor(it.toInt())
            }
            circleOptions.getRadius()?.let {
                setRadius(it.toFloat())
            }
            circleOptions.getStrokeColor()?.let {
                setStrokeColor(it.toInt())
            }
            circleOptions.getStrokeWidth()?.let {
                setStrokeWidth(it.toFloat())
            }
            circleOptions.getZIndex()?.let {
                setZIndex(it.toFloat())
            }
        }
        // The cast relies on addOverlay returning a MockCircle; any other type would throw
        // ClassCastException.
        return mapView.addOverlay(circle) as MockCircle
    }

    override fun addMarker(markerOptions: IMarkerOptions): IMarker {
        val marker = MockMarker(this, mapView).apply {
            // The icon scale is held in nullableZIndex and stored through setNullableZIndex; both
            // branches set the same icon from getIcon.
            val nullableZIndex = markerOptions.getIconScale()
            if (nullableZIndex != null) {
                setIcon(markerOptions.getIcon())
                setNullableZIndex(nullableZIndex)
            } else {
                setIcon(markerOptions.getIcon())
            }
            markerOptions.getPosition()?.let { setPosition2(it) }
            markerOptions.getAnchor()?.let { setAnchor(it) }
            markerOptions.getZIndex()?.let { setZIndex(it.toFloat()) }
            // getFlat feeds setClickable, which MockMarker stores as its info-window-enabled flag
            // and reports through isClickable.
            markerOptions.getFlat()?.let { setClickable(it) }
            markerOptions.getAlpha()?.let { setAlpha(it.toFloat()) }
            // Visibility is always taken from the options, unlike the nullable fields above.
            setVisibleFlag(markerOptions.isVisible())
            markerOptions.getRotateAngle()?.let { setRotation(it.toFloat()) }
            // Applied last, so a resource id replaces any bitmap set from getIcon. It is decoded
            // with the view's resources.
            markerOptions.getIconRes()?.let {
                setIcon(BitmapFactory.decodeResource(mapView.resources, it.toInt()))
            }
        }
        // Unlike the other add methods, this returns the marker itself and ignores addOverlay's
        // return value.
        mapView.addOverlay(marker)
        return marker
    }

    /**
     * Points are appended to the new polygon's empty list. Stroke color, stroke width and z-index
     * are copied as given, and fill only when non-null. A polygon with fewer than three points or
     * no stroke color will not draw.
     */
    override fun addPolygon(options: IPolygonOptions): IPolygon {
        val polygon = MockPolygon(mapView).apply {
            this.addPoints(options.getPoints())
            options.getFillColor()?.let {
                this.setFillColor(it.toInt())
            }
            this.setStrokeColor(options.getStrokeColor())
            this.setStrokeWidth(options.getStrokeWidth())
            this.setZIndex(options.getZIndex())
        }
        return mapView.addOverlay(polygon) as MockPolygon
    }

    /**
     * Color, z-index and width are copied only when non-null; the points are always appended.
     */
    override fun addPolyline(polylineOptions: IPolylineOptions): IPolyline {
        val polyline = MockPolyline(mapView).apply {
            this.addAllPoints(polylineOptions.getPoints())
            polylineOptions.getColor()?.let {
                this.setColor(it.toInt())
            }
            polylineOptions.getZIndex()?.let {
                this.setZIndex(it.toFloat())
            }
            polylineOptions.getWidth()?.let {
                this.setWidth(it.toFloat())
            }
        }
        return mapView.addOverlay(polyline) as MockPolyline
    }

    override fun addTileOverlay(provider: IHeatmapTileProvider): ITileOverlay {
        TODO("Not yet implemented")
    }

    override fun getBoundsAround(
        latLng: ILatLng,
        radiusInMeters: Double
    ): BaseLatLngBounds {
        return delegate.getBoundsAround(latLng, radiusInMeters)
    }

    override fun getMaxDistance(): Float {
        return delegate.getMaxDistance()
    }

    override fun getMapType(): Int {
        return delegate.getMapType()
    }

    override fun getVisibleRegion(): IVisibleRegion {
        return delegate.getVisibleRegion()
    }

    override fun setMaxZoomLevel(zoomLevel: Float) {
        delegate.setMaxZoomLevel(zoomLevel)
    }

    override fun setMinZoomLevel(zoomLevel: Float) {
        delegate.setMinZoomLevel(zoomLevel)
    }

    override fun onCameraMove() {
        invalidateMapView()
    }

    override fun onCameraMoveStart() {
        invalidateMapView()
    }

    override val projection: IProjection
        get() {
        return delegate.projection
    }

    override fun isDarkModeEnabled(): Boolean {
        return delegate.isDarkModeEnabled()
    }

    /**
     * Read by MockMarker.showInfoWindow to build the info-window view for a marker.
     */
    fun getInfoWindowAdapter(): BaseInfoWindowAdapter? {
        return infoWindowAdapter
    }

    override fun getMapId(): String {
        return delegate.getMapId()
    }
}
