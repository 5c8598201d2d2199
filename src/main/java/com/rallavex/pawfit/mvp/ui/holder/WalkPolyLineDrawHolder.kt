/*
 * Keeps one polyline on an IMap for a single pet's walk and rebuilds it from the stored location
 * list whenever new points arrive. attach registers the holder as a location listener on
 * pet.walkExtras and replays any stored walkCoords; invoke then passes live points to addLocation,
 * while attachWithLocations adds a whole batch at once. A redraw removes the previous line and
 * adds a new one with the same color, width and zIndex, optionally thinned by
 * LocationFilterHelper. detach removes the line, empties the list, unregisters the listener and
 * drops the map.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.graphics.drawable.GradientDrawable
import com.rallavex.base.utils.AppLog
import com.rallavex.gmap.GMap
import com.rallavex.imap.IMap
import com.rallavex.imap.IPolyline
import com.rallavex.imap.IPolylineOptions
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.LocationFilterHelper
import com.rallavex.pawfit.common.util.toBitmap
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * Draws a pet's walk track as a polyline, layered by zIndex.
 */
class WalkPolyLineDrawHolder(
    val pet: IWalkPet,
    val useFilter: Boolean = false
) : (LocationData?) -> Unit {
    companion object {
        const val FILTER_DISTANCE = 0.2
    }
    private var polyline: IPolyline? = null
    /**
     * Negating colorIndex gives index 0 a zIndex of 0 and index 3 a zIndex of -3, so pets with
     * lower color indices draw above those with higher ones.
     */
    private var zIndex = -pet.walkExtras.colorIndex.toFloat()
    private val lineColor by lazy {
        ColorsConstants.colorFor(pet.walkExtras.colorIndex)
    }
    private val lineWidth by lazy { appDpToPx(4f).toFloat() }

    private val roundSize by lazy { appDpToPx(18f) }

    /**
     * Tinted with the pet's line color so the round end cap matches the track.
     */
    private val roundDrawable: GradientDrawable by lazy {
        (R.drawable.shape_point_round.getDrawableRes() as GradientDrawable).apply {
            this.setColor(lineColor)
        }
    }

    private val roundEndCap by lazy {
        roundDrawable.toBitmap(roundSize, roundSize)
    }

    /**
     * show when polyline updated
     */
    var onUpdate: (() -> Unit)? = null

    /**
     * last consumed or to consume location
     */
    var lastLocation: LocationData? = null

    var locations: MutableList<LocationData> = mutableListOf()

    var map: IMap? = null

    private fun addLocation(currentLocation: LocationData) {

        AppLog.info(
            "Polyline position walk: ${currentLocation.latLng} ${lastLocation}",
        )
        val last = lastLocation
        // A point nearly equal to the last stored one is skipped and does not move the reference.
        if (last != null && currentLocation.latLng.nearlyEquals(last.latLng)) {
            return
        }
        // This runs before the map check, so a point received without a map is still stored and
        // appears in the next redraw.
        lastLocation = currentLocation
        locations.add(currentLocation)
        val currentMap = map ?: return
        onUpdate?.invoke()
        polyline?.remove()
        polyline = null
        val options = IPolylineOptions()
        options.setColor(lineColor)
        options.setWidth(lineWidth)
        options.setGeodesic(true)
        options.setZIndex(zIndex)
        AppLog.debug("LineZIndex: ${pet.name} zIndex = $zIndex")
        // The filter runs over the whole stored list, not just the new point, so the full track is
        // filtered again on every redraw.
        if (useFilter) {
            val filterLocations =
                LocationFilterHelper.filterLocations(locations, FILTER_DISTANCE)
            options.setPoints(filterLocations.map { it.latLng })
        } else {
            options.setPoints(locations.map { it.latLng })
        }

        // Only the Google map (GMap) gets the round end cap bitmap; other map types get an empty
        // span icon list instead.
        if (currentMap is GMap) {
            options.setEndCapIcon(roundEndCap)
            options.setEndCapSize(roundSize.toFloat())
        } else {
            options.setSpanIcons(emptyList())
        }
        polyline = currentMap.addPolyline(options)
    }

    private fun addLocations(currentLocations: List<LocationData>) {
        locations.addAll(currentLocations)
        val currentMap = map ?: return
        // last() throws on an empty list; attachWithLocations only calls this with a non-empty
        // batch.
        lastLocation = currentLocations.last()
        onUpdate?.invoke()
        // A batch of one point is stored and becomes lastLocation, but no line is drawn for it
        // here.
        if (currentLocations.size < 2) return
        polyline?.remove()
        val options = IPolylineOptions()
        options.setColor(lineColor)
        options.setWidth(lineWidth)
        options.setGeodesic(true)
        options.setZIndex(zIndex)
        AppLog.debug("LineZIndex: ${pet.name} zIndex = $zIndex")
        if (useFilter) {
            val points = LocationFilterHelper.filterLocations(locations, FILTER_DISTANCE)
            options.setPoints(points.map { it.latLng })
        } else {
            options.setPoints(locations.map { it.latLng })
        }

        if (currentMap is GMap) {
            options.setEndCapIcon(roundEndCap)
            options.setEndCapSize(roundSize.toFloat())
        } else {
            options.setSpanIcons(emptyList())
        }
        polyline = currentMap.addPolyline(options)
    }

    fun attach(map: IMap) {
        this.map = map
        val walkExtras = pet.walkExtras
        // The holder is itself a (LocationData?) -> Unit, so the pet's location updates arrive
        // through invoke.
        pet.walkExtras.locationListeners.addListener(this)
        AppLog.debug("Polyline position attach ${pet.walkExtras.hasLocated}")
        // Replaying through addLocation drops near-duplicate stored points in the same way as live
        // ones.
        if (pet.walkExtras.hasLocated) {
            walkExtras.walkCoords.forEach {
                addLocation(it)
            }
        }
    }

    /**
     * predraw
     */
    fun attachWithLocations(map: IMap, coors: List<LocationData>) {
        this.map = map
        if (coors.isNotEmpty()) {
            addLocations(coors)
        }
    }

    fun clearPolyline() {
        polyline?.remove()
        polyline = null
        // locations is kept, so the next addLocation draws the earlier points plus the new one,
        // with no near-duplicate check against the old last point.
        lastLocation = null
    }

    fun detach() {
        clearPolyline()
        pet.walkExtras.locationListeners.removeListener(this)
        locations.clear()
        map = null
    }

    override fun invoke(location: LocationData?) {
        AppLog.debug("Polyline position invoke ${pet.walkExtras.hasLocated}")
        // Updates that arrive before the pet has located, or that carry no location, are ignored.
        if (pet.walkExtras.hasLocated && location != null) {
            addLocation(location)
        }
    }
}
