/*
 * Implements IMap by passing every call to a MockMap built from an AMap and a MockMapView.
 * Instances come only from create, since the constructor is private. The init block runs once and
 * builds a DMapAction from the AMap and the view's context. That action and the view are handed to
 * MockMap, and from then on each method, property getter and listener call returns MockMap's
 * result unchanged. Apart from the three references, this class holds no state, so whatever the
 * map keeps belongs to MockMap.
 */
package com.rallavex.amap

import android.graphics.Bitmap

import com.amap.api.maps.AMap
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
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.imap.OnInfoWindowClickListener
import com.rallavex.imap.OnMapLoadCallback
import com.rallavex.imap.mockmap.MockMap
import com.rallavex.imap.mockmap.MockMapView

import kotlin.jvm.JvmStatic

/**
 * Callers outside the class must use create, which returns the IMap type rather than MockDMap.
 */
class MockDMap private constructor(
    val aMap: AMap,
    val mockMapView: MockMapView
) : IMap {

    /**
     * Assigned once in init and used by every IMap member below.
     */
    private val mockMap: MockMap

    init {
        // Reads the context of mockMapView at construction time.
        val action = DMapAction(aMap, mockMapView.context)
        // MockMap gets the same view the action was built from, so both work on one view.
        mockMap = MockMap(action, mockMapView)
    }

    override fun addCircle(options: CircleOptions): ICircle {
        return mockMap.addCircle(options)
    }

    /**
     * A nullable listener is passed on as is, and MockMap decides what null means.
     */
    override fun addTouchListener(listener: IMapTouchListener?) {
        return mockMap.addTouchListener(listener)
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        return mockMap.addCameraIdleListener(listener)
    }

    override fun addMarker(options: IMarkerOptions): IMarker {
        return mockMap.addMarker(options)
    }

    override fun getMaxDistance(): Float {
        return mockMap.getMaxDistance()
    }

    override fun getMapId(): String {
        return mockMap.getMapId()
    }

    override fun isReady(): Boolean {
        return mockMap.isReady()
    }

    override fun getBoundsAround(latLng: ILatLng, radiusInMeters: Double): BaseLatLngBounds {
        return mockMap.getBoundsAround(latLng, radiusInMeters)
    }

    override fun addPolyline(options: IPolylineOptions): IPolyline {
        return mockMap.addPolyline(options)
    }

    override fun tearDown() {
        return mockMap.tearDown()
    }

    /**
     * Not related to the Kotlin init block above: it only passes the load callback to MockMap.
     */
    override fun init(onMapLoadCallback: OnMapLoadCallback?) {
        return mockMap.init(onMapLoadCallback)
    }

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        mockMap.setOnMapLoadedCallback(callback)
    }

    override fun setInfoWindowAdapter(infoWindowAdapter: BaseInfoWindowAdapter?) {
        return mockMap.setInfoWindowAdapter(infoWindowAdapter)
    }

    override fun isMapLoaded(): Boolean {
        return mockMap.isMapLoaded()
    }

    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        return mockMap.addCameraMoveListener(listener)
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        return mockMap.removeCameraMoveListener(listener)
    }

    /**
     * updateMoveFinish is passed through untouched, and MockMap applies it.
     */
    override fun moveCamera(update: CameraUpdate, updateMoveFinish: Boolean) {
        return mockMap.moveCamera(update, updateMoveFinish)
    }

    override fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        return mockMap.setOnInfoWindowClickListener(listener)
    }

    override fun setOnMarkerClickListener(listener: IOnMarkerClickListener?) {
        return mockMap.setOnMarkerClickListener(listener)
    }

    /**
     * The callback is handed on as is, so when it fires and whether the Bitmap is null depend on
     * MockMap.
     */
    override fun snapshot(callback: (Bitmap?) -> Unit) {
        return mockMap.snapshot(callback)
    }

    override fun isDarkModeEnabled(): Boolean {
        return mockMap.isDarkModeEnabled()
    }

    override fun release() {
        return mockMap.release()
    }

    override fun onPause() {
        return mockMap.onPause()
    }

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        return mockMap.addCameraMoveStartListener(listener)
    }

    override fun animateCamera(
        update: CameraUpdate,
        time: Long,
        cancelCallback: ICancelableCallback?,
        updateMoveFinish: Boolean,
    ) {
        // All four arguments, including the optional cancel callback, are forwarded in their
        // original order.
        return mockMap.animateCamera(update, time, cancelCallback, updateMoveFinish)
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        return mockMap.removeCameraIdleListener(listener)
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        return mockMap.removeCameraMoveStartListener(listener)
    }

    override fun addPolygon(options: IPolygonOptions): IPolygon {
        return mockMap.addPolygon(options)
    }

    override fun addTileOverlay(provider: IHeatmapTileProvider): ITileOverlay {
        return mockMap.addTileOverlay(provider)
    }

    override fun setDarkMode(darkMode: Boolean) {
        return mockMap.setDarkMode(darkMode)
    }

    override fun isMoveFinished(): Boolean {
        return mockMap.isMoveFinished()
    }

    override fun isCameraMoving(): Boolean {
        return mockMap.isCameraMoving()
    }

    override fun clear() {
        return mockMap.clear()
    }

    /**
     * This getter has no backing field, so each read asks MockMap again and nothing is cached
     * here.
     */
    override val cameraPosition: CameraPosition
        get() {
        return mockMap.cameraPosition
    }

    /**
     * The map type is an Int and is returned without any mapping.
     */
    override fun getMapType(): Int {
        return mockMap.getMapType()
    }

    override fun setMapType(mapType: Int) {
        return mockMap.setMapType(mapType)
    }

    override val projection: IProjection
        get() {
        // The projection is fetched from MockMap on every read.
        return mockMap.projection
    }

    override fun getUiSettings(): IUiSettings {
        return mockMap.getUiSettings()
    }

    override fun getVisibleRegion(): IVisibleRegion {
        return mockMap.getVisibleRegion()
    }

    override fun refresh() {
        return mockMap.refresh()
    }

    /**
     * Zoom levels are passed as given, and no ZoomConverter offset is applied here.
     */
    override fun setMaxZoomLevel(zoomLevel: Float) {
        return mockMap.setMaxZoomLevel(zoomLevel)
    }

    /**
     * Same as setMaxZoomLevel: the value reaches MockMap unchanged.
     */
    override fun setMinZoomLevel(zoomLevel: Float) {
        return mockMap.setMinZoomLevel(zoomLevel)
    }

    override fun stopAnimation() {
        return mockMap.stopAnimation()
    }

    companion object {
        /**
         * This lets Java callers write MockDMap.create(...) without going through Companion.
         */
        @JvmStatic
        fun create(aMap: AMap, mockMapView: MockMapView): IMap {
            // Each call builds a fresh DMapAction and MockMap, so two instances never share one.
            return MockDMap(aMap, mockMapView)
        }
    }
}
