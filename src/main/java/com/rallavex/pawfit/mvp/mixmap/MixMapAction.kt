/*
 * Wraps a swappable map provider behind IMapAction and keeps the zoom limits, listeners, touch
 * listener, map type and dark mode in its own fields, so they can be applied again to whichever
 * provider is bound next. bindMapAction first unbinds any current provider, then restoreState
 * replays the cached state, registers this object as the provider's load callback and moves the
 * camera to the last saved position. The provider reports onMapCreated and then onMapLoaded, and
 * these become first-time or repeat events on the lifecycle callback given to init.
 * unbindMapAction saves the camera position, projection, visible region and UI settings before it
 * tears the provider down.
 */
package com.rallavex.pawfit.mvp.mixmap

import android.graphics.Bitmap
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.utils.AppLog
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
import com.rallavex.imap.IUiSettings
import com.rallavex.imap.IVisibleRegion
import com.rallavex.imap.OnMapLoadCallback

@StabilityInferred(parameters = 0)
class MixMapAction : IMapAction, OnMapLoadCallback {
    private var mapAction: IMapAction? = null
    /**
     * Returned by isReady. bindMapAction sets it, and every unbindMapAction clears it, even when
     * nothing was active.
     */
    private var bound: Boolean = false
    /**
     * The last requested map type. getMapType returns it while no provider is bound, and
     * restoreState pushes it to each new provider.
     */
    private var pendingMapType = 1
    private var touchListener: IMapTouchListener? = null
    /**
     * True from bindMapAction until unbindMapAction. It decides whether unbind saves state and
     * tears down, and setActive can change it directly.
     */
    private var active = false

    /**
     * A fixed value that getMaxDistance returns whichever provider is bound.
     */
    private val maxDistance: Float = 4e6f
    private val mapName = "MixMap"

    /**
     * Because these are sets, adding the same listener twice stores it once, but the bound
     * provider still receives every add call.
     */
    private val idleListeners = HashSet<IOnCameraIdleListener>()
    private var moveListeners = HashSet<IOnCameraMoveListener>()
    private var moveStartListeners = HashSet<IOnCameraMoveStartListener>()
    private var maxZoom = 19f
    private var minZoom = 0f
    /**
     * These are filled only in unbindMapAction. Only the camera position is applied to the next
     * provider; the others are only exposed through getters.
     */
    private var savedCameraPosition: CameraPosition? = null
    private var savedProjection: IProjection? = null
    private var savedVisibleRegion: IVisibleRegion? = null
    private var savedUiSettings: IUiSettings? = null

    private var mapCreated = false
    /**
     * Stays false until onMapCreated has notified the lifecycle callback. onMapLoaded ignores
     * events while it is false, and unbind resets it.
     */
    private var mapReadyHandled = false
    /**
     * firstCreated and firstLoaded are never reset by unbindMapAction, so after a provider swap
     * the lifecycle callback gets onResume2 and onMapReloaded instead of the first-time events.
     */
    private var firstCreated = false
    private var firstLoaded = false
    private var lifeCycleCallback: OnMixMapLifeCycleCallback? = null
    private var darkMode = false

    fun getMapReadyHandled(): Boolean {
        return mapReadyHandled
    }

    // Re-applies the cached settings, listeners and camera to a newly bound map
    private fun restoreState() {
        mapAction?.setMaxZoomLevel(maxZoom)
        mapAction?.setMinZoomLevel(minZoom)
        // Loops over a copy, so a set changed by a provider call cannot break the iteration.
        moveListeners.toList().forEach {
            mapAction?.addCameraMoveListener(it)
        }
        idleListeners.toList().forEach {
            mapAction?.addCameraIdleListener(it)
        }
        moveStartListeners.toList().forEach {
            mapAction?.addCameraMoveStartListener(it)
        }
        mapAction?.addTouchListener(touchListener)
        mapAction?.setMapType(pendingMapType)
        mapAction?.setDarkMode(darkMode)
        // Registers this object as the provider's load callback, so the provider's onMapCreated
        // and onMapLoaded arrive here. The saved camera is applied after all settings.
        mapAction?.init(this)
        savedCameraPosition?.let {
            mapAction?.moveCamera(CameraUpdateFactory.newCameraPosition(it))
        }
    }

    fun getSavedProjection(): IProjection? {
        return savedProjection
    }

    override fun addCameraIdleListener(listener: IOnCameraIdleListener) {
        idleListeners.add(listener)
        mapAction?.addCameraIdleListener(listener)
    }

    override fun getBoundsAround(latLng: ILatLng, radiusInMeters: Double): BaseLatLngBounds {
        // Needs a bound provider. With none, the !! throws NullPointerException, and the same is
        // true of cameraPosition, projection, getUiSettings and getVisibleRegion.
        return mapAction!!.getBoundsAround(latLng, radiusInMeters)
    }

    override val cameraPosition: CameraPosition
        get() {
        return mapAction?.cameraPosition!!
    }

    override fun getMaxDistance(): Float {
        return maxDistance
    }

    fun getMinZoom(): Float {
        return minZoom
    }

    override val projection: IProjection
        get() {
        return mapAction?.projection!!
    }

    override fun getUiSettings(): IUiSettings {
        return mapAction?.getUiSettings()!!
    }

    override fun getVisibleRegion(): IVisibleRegion {
        return mapAction?.getVisibleRegion()!!
    }

    fun getSavedUiSettings(): IUiSettings? {
        return savedUiSettings
    }

    fun getSavedVisibleRegion(): IVisibleRegion? {
        return savedVisibleRegion
    }

    override fun isReady(): Boolean {
        return bound
    }

    override fun isMapLoaded(): Boolean {
        // With no provider bound, reports not loaded.
        return mapAction?.isMapLoaded() ?: false
    }

    override fun isDarkModeEnabled(): Boolean {
        // With no provider bound, answers from the cached flag.
        return mapAction?.isDarkModeEnabled() ?: darkMode
    }

    override fun removeCameraMoveListener(listener: IOnCameraMoveListener) {
        moveListeners.remove(listener)
        mapAction?.removeCameraMoveListener(listener)
    }

    override fun setMaxZoomLevel(zoomLevel: Float) {
        maxZoom = zoomLevel
        mapAction?.setMaxZoomLevel(zoomLevel)
    }

    fun getMaxZoom(): Float {
        return maxZoom
    }

    override fun setMinZoomLevel(zoomLevel: Float) {
        minZoom = zoomLevel
        mapAction?.setMinZoomLevel(zoomLevel)
    }

    override fun addCameraMoveListener(listener: IOnCameraMoveListener) {
        moveListeners.add(listener)
        mapAction?.addCameraMoveListener(listener)
    }

    override fun moveCamera(update: CameraUpdate, updateMoveFinish: Boolean) {
        try {
            // Exceptions from the provider are logged and not rethrown. With no provider bound,
            // the call does nothing.
            mapAction?.moveCamera(update, updateMoveFinish)
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString(e))
        }
    }

    /**
     * Kept across providers; run each time the bound provider reports its map loaded.
     */
    private var mapLoadedCallback: (() -> Unit)? = null

    override fun setOnMapLoadedCallback(callback: (() -> Unit)?) {
        mapLoadedCallback = callback
    }

    /**
     * Events are ignored until onMapCreated sets mapReadyHandled. The first accepted event raises
     * onMapLoaded and later ones raise onMapReloaded. For example, provider A loads and gives
     * onMapLoaded; after a swap, provider B loads and gives onMapReloaded. mapLoadedCallback runs
     * on every accepted event.
     */
    override fun onMapLoaded() {
        AppLog.debugWithTag(
            TAG,
            "onMapLoaded before isMapReadyHandled = $mapReadyHandled onFirstLoaded = $firstLoaded, currentMapAction = $mapAction"
        )
        if (!mapReadyHandled) {
            return
        }
        if (firstLoaded.not()) {
            lifeCycleCallback?.onMapLoaded()
            firstLoaded = true
        } else {
            lifeCycleCallback?.onMapReloaded()
        }
        mapLoadedCallback?.invoke()
        AppLog.debugWithTag(TAG, "onMapLoaded after")
    }

    override fun addTouchListener(listener: IMapTouchListener?) {
        touchListener = listener
        mapAction?.addTouchListener(listener)
    }

    /**
     * The first creation ever raises onMapCreated and every later one raises onResume2.
     * mapReadyHandled is set only after that notification, so any load event arriving earlier was
     * dropped.
     */
    override fun onMapCreated() {
        AppLog.debugWithTag(
            TAG,
            "onMapCreated  before isMapLoad = ${isMapLoaded()} onFirstCreated = $firstCreated currentMapAction = $mapAction"
        )
        mapCreated = true
        if (firstCreated.not()) {
            lifeCycleCallback?.onMapCreated()
            firstCreated = true
        } else {
            lifeCycleCallback?.onResume2()
        }
        AppLog.debugWithTag(TAG, "onMapCreated callback after isMapLoad = ${isMapLoaded()}")
        mapReadyHandled = true
        // Makes up for a dropped first load when the map was already loaded at creation. After the
        // first load has been delivered, reloads are left to the provider's own later onMapLoaded.
        if (firstLoaded.not() && isMapLoaded()) {
            onMapLoaded()
        }
        AppLog.debugWithTag(TAG, "onMapCreated after")
    }

    fun isActive(): Boolean {
        return active
    }

    fun isMapCreated(): Boolean {
        return mapCreated
    }

    fun isDarkMode(): Boolean {
        return darkMode
    }

    override fun tearDown() {
        unbindMapAction()
    }

    override fun snapshot(callback: ((Bitmap?) -> Unit)) {
        mapAction?.snapshot(callback)
    }

    fun bindMapAction(iMapAction: IMapAction) {
        // The old provider is saved and torn down before the new one is stored, so restoreState
        // replays onto the new provider only.
        unbindMapAction()
        mapAction = iMapAction
        active = true
        bound = true
        restoreState()
    }

    fun unbindMapAction() {
        // Snapshots are taken before the provider is torn down.
        if (active) {
            savedCameraPosition = mapAction?.cameraPosition
            savedProjection = mapAction?.projection
            savedVisibleRegion = mapAction?.getVisibleRegion()
            savedUiSettings = mapAction?.getUiSettings()
            mapAction?.tearDown()
            mapAction = null
            active = false
            // onDestroy2 pairs with an earlier onMapCreated or onResume2 and is skipped if
            // creation was never reported.
            if (mapCreated) {
                lifeCycleCallback?.onDestroy2()
            }
            mapCreated = false
            mapReadyHandled = false
        }
        bound = false
    }

    // Only lifecycle-aware callbacks are kept
    override fun init(onMapLoadCallback: OnMapLoadCallback?) {
        // A callback that is not an OnMixMapLifeCycleCallback casts to null, which also clears any
        // earlier lifecycle callback.
        lifeCycleCallback = onMapLoadCallback as? OnMixMapLifeCycleCallback
    }

    override fun getMapType(): Int {
        return mapAction?.getMapType() ?: pendingMapType
    }

    override fun isMoveFinished(): Boolean {
        // With no provider bound, the camera counts as finished and not moving.
        return mapAction?.isMoveFinished() ?: true
    }

    override fun isCameraMoving(): Boolean {
        return mapAction?.isCameraMoving() ?: false
    }

    override fun setMapType(value: Int) {
        mapAction?.setMapType(value)
        // Cached even with no provider, so restoreState can apply it later.
        pendingMapType = value
    }

    override fun setDarkMode(darkMode: Boolean) {
        this.darkMode = darkMode
        mapAction?.setDarkMode(darkMode)
    }

    override fun animateCamera(
        update: CameraUpdate,
        time: Long,
        cancelCallback: ICancelableCallback?,
        updateMoveFinish: Boolean
    ) {
        try {
            mapAction?.animateCamera(update, time, cancelCallback, updateMoveFinish)
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString(e))
        }
    }

    companion object {
        const val TAG = "MixMapAction"
    }

    override fun getMapId(): String {
        return mapName
    }

    override fun stopAnimation() {
        mapAction?.stopAnimation()
    }

    override fun onPause() {
        mapAction?.onPause()
    }

    override fun release() {
        mapAction?.release()
    }

    override fun removeCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        moveStartListeners.remove(listener)
        mapAction?.removeCameraMoveStartListener(listener)
    }

    override fun removeCameraIdleListener(listener: IOnCameraIdleListener) {
        idleListeners.remove(listener)
        mapAction?.removeCameraIdleListener(listener)
    }

    override fun addCameraMoveStartListener(listener: IOnCameraMoveStartListener) {
        moveStartListeners.add(listener)
        mapAction?.addCameraMoveStartListener(listener)
    }

    fun getMapAction() = mapAction
    fun getSavedCameraPosition() = savedCameraPosition
    fun getPendingMapType() = pendingMapType

    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * Changes only the cached flag. Unlike setDarkMode, it leaves the bound provider untouched
     * until the next restoreState.
     */
    fun setDarkMode2(darkMode: Boolean) {
        this.darkMode = darkMode
    }

    /**
     * Replaces the provider reference without unbinding or restoring, and leaves active and bound
     * unchanged.
     */
    fun setMapAction(mapAction: IMapAction?) {
        this.mapAction = mapAction
    }

    fun setPendingMapType(pendingMapType: Int) {
        this.pendingMapType = pendingMapType
    }

    fun setSavedCameraPosition(savedCameraPosition: CameraPosition?) {
        this.savedCameraPosition = savedCameraPosition
    }

    fun setSavedProjection(savedProjection: IProjection?) {
        this.savedProjection = savedProjection
    }

    fun setSavedUiSettings(savedUiSettings: IUiSettings?) {
        this.savedUiSettings = savedUiSettings
    }

    fun setSavedVisibleRegion(savedVisibleRegion: IVisibleRegion?) {
        this.savedVisibleRegion = savedVisibleRegion
    }

    /**
     * setMaxZoom and setMinZoom change only the cache. setMaxZoomLevel and setMinZoomLevel also
     * forward to the provider.
     */
    fun setMaxZoom(maxZoom: Float) {
        this.maxZoom = maxZoom
    }

    fun setMinZoom(minZoom: Float) {
        this.minZoom = minZoom
    }

    fun setMapCreated(mapCreated: Boolean) {
        this.mapCreated = mapCreated
    }

    fun setMapReadyHandled(mapReadyHandled: Boolean) {
        this.mapReadyHandled = mapReadyHandled
    }
}
