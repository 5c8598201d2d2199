/*
 * Implements IMap by forwarding every member to one private MockMap, built from the same action
 * and view that are passed to the constructor. No call adds logic of its own, so each result,
 * listener registration and side effect is whatever MockMap produces for the same arguments.
 * Behaviour changes therefore belong in MockMap or in the action and view handed in. Callers hold
 * a MixMap wherever an IMap is expected, while mapAction and mockMapView stay public for code that
 * needs them directly.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.graphics.Bitmap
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

/**
 * mapAction and mockMapView are stored as public properties and are also passed, in that order, to
 * the MockMap below.
 */
class MixMap(
    val mapAction: MixMapAction,
    val mockMapView: MockMapView
) : IMap {
    /**
     * Created once per MixMap and never replaced, so all calls on this instance reach the same
     * MockMap for its whole lifetime.
     */
    private val mockMap = MockMap(
        mapAction,
        mockMapView
    )

    override fun getMaxDistance(): Float = mockMap.getMaxDistance()

    override fun getMapId(): String = mockMap.getMapId()

    override fun isReady(): Boolean = mockMap.isReady()

    override fun getBoundsAround(
        latLng: ILatLng,
        radiusInMeters: Double
    ): BaseLatLngBounds = mockMap.getBoundsAround(latLng, radiusInMeters)

    override fun addPolyline(options: IPolylineOptions): IPolyline =
        mockMap.addPolyline(options)

    /**
     * MixMap holds nothing beyond its three references, so tearDown, release and onPause have
     * nothing extra to clean up here.
     */
    override fun tearDown() = mockMap.tearDown()

    /**
     * The load callback is handed on unchanged, and null is passed through as well.
     */
    override fun init(initListener: OnMapLoadCallback?) = mockMap.init(initListener)

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) =
        mockMap.setOnMapLoadedCallback(callback)

    override fun setInfoWindowAdapter(infoWindowAdapter: BaseInfoWindowAdapter?) =
        mockMap.setInfoWindowAdapter(infoWindowAdapter)

    override fun isMapLoaded(): Boolean = mockMap.isMapLoaded()


    override fun addCircle(args: CircleOptions): ICircle = mockMap.addCircle(args)

    override fun addTouchListener(listener: IMapTouchListener?) =
        mockMap.addTouchListener(listener)

    override fun addCameraIdleListener(l: IOnCameraIdleListener) =
        mockMap.addCameraIdleListener(l)

    override fun addMarker(options: IMarkerOptions): IMarker = mockMap.addMarker(options)

    override fun addCameraMoveListener(l: IOnCameraMoveListener) =
        mockMap.addCameraMoveListener(l)

    override fun removeCameraMoveListener(l: IOnCameraMoveListener) =
        mockMap.removeCameraMoveListener(l)

    /**
     * syncCameraRouter is passed through unchanged, and its effect is decided by MockMap.
     */
    override fun moveCamera(cameraUpdate: CameraUpdate, syncCameraRouter: Boolean) =
        mockMap.moveCamera(cameraUpdate, syncCameraRouter)

    override fun setOnInfoWindowClickListener(onInfoWindowClickListener: OnInfoWindowClickListener?) =
        mockMap.setOnInfoWindowClickListener(onInfoWindowClickListener)

    override fun setOnMarkerClickListener(listener: IOnMarkerClickListener?) =
        mockMap.setOnMarkerClickListener(listener)

    /**
     * The bitmap, which may be null, comes straight from MockMap's callback.
     */
    override fun snapshot(callback: (Bitmap?) -> Unit) = mockMap.snapshot(callback)

    override fun isDarkModeEnabled(): Boolean = mockMap.isDarkModeEnabled()

    override fun release() = mockMap.release()

    override fun onPause() = mockMap.onPause()

    override fun addCameraMoveStartListener(l: IOnCameraMoveStartListener) =
        mockMap.addCameraMoveStartListener(l)

    /**
     * duration, callback and syncCameraRouter reach MockMap unchanged, so cancellation and
     * completion reporting come from it.
     */
    override fun animateCamera(
        cameraUpdate: CameraUpdate,
        duration: Long,
        callback: ICancelableCallback?,
        syncCameraRouter: Boolean
    ) = mockMap.animateCamera(cameraUpdate, duration, callback, syncCameraRouter)

    override fun removeCameraIdleListener(l: IOnCameraIdleListener) =
        mockMap.removeCameraIdleListener(l)

    override fun removeCameraMoveStartListener(l: IOnCameraMoveStartListener) =
        mockMap.removeCameraMoveStartListener(l)

    override fun addPolygon(options: IPolygonOptions): IPolygon =
        mockMap.addPolygon(options)

    override fun addTileOverlay(provider: IHeatmapTileProvider): ITileOverlay =
        mockMap.addTileOverlay(provider)

    override fun setDarkMode(dark: Boolean) = mockMap.setDarkMode(dark)

    override fun isMoveFinished(): Boolean = mockMap.isMoveFinished()

    override fun isCameraMoving(): Boolean = mockMap.isCameraMoving()

    override fun clear() = mockMap.clear()

    /**
     * Read from MockMap on each access rather than cached, so it reflects the current camera.
     */
    override val cameraPosition: CameraPosition
        get() = mockMap.cameraPosition

    override fun getMapType(): Int = mockMap.getMapType()

    /**
     * Also fetched from MockMap on every read.
     */
    override val projection: IProjection
        get() = mockMap.projection

    override fun getUiSettings(): IUiSettings = mockMap.getUiSettings()

    override fun getVisibleRegion(): IVisibleRegion = mockMap.getVisibleRegion()

    override fun refresh() = mockMap.refresh()

    /**
     * setMapType and getMapType both reach the same MockMap, so MixMap adds no mapping of the type
     * values.
     */
    override fun setMapType(mapType: Int) = mockMap.setMapType(mapType)

    /**
     * Zoom limits are forwarded as given, and MixMap itself does not check them.
     */
    override fun setMaxZoomLevel(maxZoomPreference: Float) =
        mockMap.setMaxZoomLevel(maxZoomPreference)

    override fun setMinZoomLevel(minZoomPreference: Float) =
        mockMap.setMinZoomLevel(minZoomPreference)

    /**
     * Forwarded like every other member, so stopping an animation started by animateCamera is left
     * to MockMap.
     */
    override fun stopAnimation() = mockMap.stopAnimation()
}
