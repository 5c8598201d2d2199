/*
 * Draws a pet's track on an IMap as a chain of two-point polylines in the pet's colour, with a
 * flat round or footprint cap marker at the start and at each segment end. Every change redraws
 * the whole track: current lines and markers become caches, are reused in order for the new
 * segments, and leftovers are removed. addLocation stores fixes even while no map is attached, but
 * attachMap must come before anything is drawn, and detachMap removes the overlays and forgets the
 * stored track. Z-index rises per segment so later segments and their caps draw above earlier
 * ones.
 */
package com.rallavex.pawfit.mvp.holder

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IPolyline
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.ISphericalUtil
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.LocationFilterHelper
import com.rallavex.pawfit.common.util.toBitmap
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import java.util.LinkedList

class PolyLineHolder(
    private val pet : BasePetRecord,
    private val hasFootPrint : Boolean = false
) {

    companion object{
        private const val smoothTolerance  = 0.1
        private const val filterTolerance = 0.1

    }

    /**
     * One polyline per drawn segment, in track order; the list is rebuilt on every redraw.
     */
    val lines = LinkedList<IPolyline>()
    /**
     * Every accepted fix since the last detach, unfiltered; only a filtered copy is used for
     * drawing.
     */
    var locations: MutableList<LocationData> = arrayListOf()
    private val markers: MutableList<IMarker> = arrayListOf()
    private val lineColor : Int by lazy {
        ColorsConstants.colorFor(pet.colorIndex)
    }

    private val lineWidth by lazy {
        appDpToPx(if (hasFootPrint) 8f else 6.5f).toFloat()
    }

    /**
     * Cap icon scaled so both sides equal lineWidth; for example, a 54-pixel bitmap under a
     * 19.5-pixel line is scaled by about 0.36.
     */
    private val roundEndSizeCap : Bitmap by lazy {
        val matrix = Matrix()
        matrix.postScale(lineWidth/roundEndCap.width, lineWidth/roundEndCap.height)
        Bitmap.createBitmap(roundEndCap, 0, 0, roundEndCap.width, roundEndCap.height, matrix, true)
    }

    /**
     * With footprints, the layer drawable is rendered at its own size; otherwise the tinted round
     * shape is rendered as a roundSize square.
     */
    private val roundEndCap : Bitmap by lazy {
        if(hasFootPrint){
            lineDrawableWithFootPrint.toBitmap()
        }else  {
            lineDrawable.toBitmap(w = roundSize, h = roundSize)
        }
    }

    private val roundSize : Int by lazy {
        appDpToPx(18f)
    }

    private val lineDrawable : GradientDrawable by lazy {
        val roundDrawable = R.drawable.shape_point_round.getDrawableRes() as GradientDrawable
        roundDrawable.setColor(lineColor)
        roundDrawable
    }

    /**
     * Only the background layer is tinted with the pet colour; the other layers keep their
     * resource colours.
     */
    private val lineDrawableWithFootPrint : LayerDrawable by lazy {
        val layerDrawable = R.drawable.shape_point_of_foot_print.getDrawableRes() as LayerDrawable
        val bgFootPrint = layerDrawable.findDrawableByLayerId(R.id.gd_bg_foot_print) as GradientDrawable
        bgFootPrint.setColor(lineColor)
        layerDrawable
    }

    private var lastDistance = 0.0
    private var map : IMap? = null
    private var zIndex = 0f
    private var attached = false
    private var lastLocation : LocationData? = null

    /**
     * Takes the oldest cached marker if there is one, else creates a new one; a cached marker
     * keeps its icon and only gets a new z-index, rotation and position. The start cap sits at
     * start and any other cap at end, both rotated to the segment heading plus 180 degrees.
     */
    private fun placeMarker(start : ILatLng, end : ILatLng, isStart : Boolean = false, cacheMarkers: LinkedList<IMarker>){
        val cacheMarker = cacheMarkers.pollFirst()
        if(cacheMarker == null){
            val markerOptions = IMarkerOptions()
            markerOptions.setAnchor(0.5f, 0.5f)
            // With zIndex 10, a start cap gets 10.00001 and an end cap 10.00011, just above the
            // next segment's line at 10.0001, so at each joint the cap covers both lines.
            if(isStart){
                markerOptions.setZIndex(zIndex+0.00001f)
            }else {
                markerOptions.setZIndex(zIndex+0.00001f+0.0001f)
            }
            markerOptions.setIconWithScale(roundEndSizeCap)
            markerOptions.setClickable(false)
            markerOptions.setFlat(true)
            markerOptions.setRotateAngle(ISphericalUtil.computeHeading(start, end)+180)
            if(isStart){
                markerOptions.setPosition(start)
            } else {
                markerOptions.setPosition(end)
            }
            // A new marker is tracked only if the map returned one.
            map?.addMarker(markerOptions)?.apply {
                markers.add(this)
            }
        }else {
            if(isStart){
                cacheMarker.setZIndexValue(zIndex+0.00001f)
            }else {
                cacheMarker.setZIndexValue(zIndex+0.00001f+0.0001f)
            }
            cacheMarker.setRotateAngle(ISphericalUtil.computeHeading(start, end)+180)
            if(isStart){
                cacheMarker.setPosition(start)
            } else {
                cacheMarker.setPosition(end)
            }
            markers.add(cacheMarker)
        }
    }

    /**
     * Draws nothing without a map. The current zIndex is used for this segment's caps and line,
     * then raised by 0.0001 for the next segment.
     */
    private fun drawSegment(start : ILatLng, end : ILatLng,cacheLines: LinkedList<IPolyline>,cacheMarkers: LinkedList<IMarker>){
        map?.apply {
            val cacheLine = cacheLines.pollFirst()
            if(cacheLine == null){
                val options = IPolylineOptions()
                options.setColor(lineColor)
                options.setWidth(lineWidth)
                if(options.getPoints().size==0){
                    placeMarker(start, end,true, cacheMarkers)
                }
                placeMarker(start, end, false, cacheMarkers)
                options.setZIndex(zIndex)
                zIndex += 0.0001f
                options.addPointsArray(start, end)
                val polyline = addPolyline(options)
                lines.add(polyline)
            }else {
                // lines was cleared before the redraw, so only the first segment gets a start cap;
                // n points give n-1 lines and n markers.
                if( lines.size==0){
                    placeMarker(start, end,true, cacheMarkers)
                }
                placeMarker(start, end, false, cacheMarkers)
                cacheLine.setZIndex(zIndex)
                zIndex += 0.0001f
                lines.add(cacheLine)
                // A reused line keeps its colour and width and has its old points replaced by this
                // pair.
                cacheLine.clear()
                cacheLine.addPoints(start, end)
            }
        }
    }

    /**
     * Skips a fix nearly equal to the last one. Other fixes are stored even with no map, so a
     * later attach shows them on the next fix.
     */
    fun addLocation(location: LocationData){
        val startTime = System.currentTimeMillis()
        if(lastLocation?.latLng?.nearlyEquals(location.latLng) == true){
            return
        }
        lastLocation = location
        locations.add(location)
        if(map ==null){
            return
        }
        // Existing overlays become a pool for reuse, and the lists are emptied so drawSegment
        // refills them in order.
        val cacheLines = LinkedList<IPolyline>().apply {
            addAll(lines)
        }
        val cacheMarkers = LinkedList<IMarker>().apply {
            addAll(markers)
        }
        lines.clear()
        markers.clear()
        zIndex = 10f
        val filterStartTime = System.currentTimeMillis()
        // Drawing uses the filtered copy, while locations itself stays complete.
        val filterLocations = LocationFilterHelper.filterLocations(locations, filterTolerance)
        val filterTime = System.currentTimeMillis()-filterStartTime
        // timing summaries are built but not logged
        "filterLocations ${filterTime}ms location.size = ${locations.size}"
        // Fewer than two filtered points draw nothing, and the loops below then remove every old
        // overlay.
        for(index in 1 until filterLocations.size){
            val start = filterLocations[index-1].latLng
            val end = filterLocations[index].latLng
            drawSegment(start, end,cacheLines, cacheMarkers)
        }
        // Whatever the new track did not reuse is taken off the map.
        for (marker in cacheMarkers) {
            marker.remove()
        }
        for (line in cacheLines) {
            line.remove()
        }
        val drawTime = System.currentTimeMillis()-startTime
        "drawPolyLine ${drawTime}ms"
    }



    /**
     * Draws [points] as the whole track, in order, reusing the overlays of the previous draw and
     * removing those left over. Nothing is drawn without a map.
     */
    fun drawPath(points: List<ILatLng>) {
        if (map == null) {
            return
        }
        val cacheLines = LinkedList<IPolyline>().apply {
            addAll(lines)
        }
        val cacheMarkers = LinkedList<IMarker>().apply {
            addAll(markers)
        }
        lines.clear()
        markers.clear()
        zIndex = 10f
        for (index in 1 until points.size) {
            drawSegment(points[index - 1], points[index], cacheLines, cacheMarkers)
        }
        for (marker in cacheMarkers) {
            marker.remove()
        }
        for (line in cacheLines) {
            line.remove()
        }
    }

    /**
     * Starts with empty overlay lists and z-index 10 but keeps stored locations, so the next
     * addLocation redraws the whole stored track on this map.
     */
    fun attachMap(map: IMap){
        attached = true
        this.map = map
        lines.clear()
        markers.clear()
        zIndex = 10f
        lastDistance = 0.0
    }

    /**
     * Does nothing unless attached, so repeated calls have no effect. Removes every overlay and
     * clears the stored track.
     */
    fun detachMap(){
        if (!attached) {
            return
        }
        lines.forEach {
            it.remove()
        }
        markers.forEach {
            it.remove()
        }
        locations.clear()
        lastLocation = null
        lines.clear()
        markers.clear()
        map = null
        attached = false
    }
}
