/*
 * Draws each pet's trip on an IMap as a polyline with start, end, end-flag and info-card markers,
 * all keyed by pet id, and spreads the cards so they do not overlap. attach must be called first:
 * draw and compat return early while no map is set. attach also makes this holder a camera-idle
 * listener, so compat reruns whenever the camera settles. fitBounds frames every drawn point while
 * it caps zoom for the length of the animation. detach unregisters the listener, drops the map and
 * clears every line, marker and card.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.base.ext.toPointF
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.CardOverLappingResolver
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getStatusBarHeight
import com.rallavex.pawfit.ext.toBitmap
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.ui.holder.PetCardView
import com.rallavex.pawfit.mvp.ui.holder.PetInfoCard
import kotlin.math.absoluteValue

//用于tripPolyline及end marker的创建以及删除。另外resolve card zorder也由该角色进行
class TripDrawHolder(
    private val context: Context
) : IOnCameraIdleListener {

    /**
     * Each of these six maps is keyed by pet id (pid). draw fills them for one pet, and clearAll
     * empties them together.
     */
    private val petInfoCards = HashMap<Long, PetInfoCard>()
    private val polyLineHolders = HashMap<Long, PolyLineHolder>()
    private val petCardMarkers = HashMap<Long, IMarker>()
    private val endMarkers = HashMap<Long, IMarker>()
    private val endFlagMarkers = HashMap<Long, IMarker>()
    private val startMarkers = HashMap<Long, IMarker>()
    /**
     * Lets detach do nothing when attach was never called.
     */
    private var attached = false
    private var map: IMap? = null

    /**
     * Zoom is capped at 17 only while fitBounds animates, so a trip squeezed into a tiny area is
     * not framed at the deepest zoom. unlimitMaxZoom then restores the cap of 19.
     */
    private fun limitMaxZoom() {
        map?.setMaxZoomLevel(17f)
    }

    private fun unlimitMaxZoom() {
        map?.setMaxZoomLevel(19f)
    }


    /**
     * Every line and marker is taken off the map before the maps are cleared. Clearing the maps
     * first would lose the references and leave those items drawn.
     */
    fun clearAll() {
        polyLineHolders.forEach {
            it.value.detachMap()
        }
        petCardMarkers.forEach {
            it.value.remove()
        }
        endMarkers.forEach {
            it.value.remove()
        }
        endFlagMarkers.forEach {
            it.value.remove()
        }
        startMarkers.forEach {
            it.value.remove()
        }
        petInfoCards.forEach {
            it.value.release()
        }
        polyLineHolders.clear()
        petCardMarkers.clear()
        petInfoCards.clear()
        endMarkers.clear()
        endFlagMarkers.clear()
        startMarkers.clear()
    }

    /**
     * Takes only the card markers inside the visible region, projects them to screen points and
     * sorts them from top to bottom by y. It builds corner rects for each card, then applies the
     * anchor index that the resolver returns for each pid.
     */
    fun compat() {
        val iMap = map ?: return
        val latLngBounds = iMap.projection.getVisibleRegion().getLatLngBounds()
        val visiablePetPositions = petCardMarkers.asSequence()
            .filter {
                latLngBounds.contains(it.value.position)
            }
            .map {
                it.key to iMap.projection.toScreenLocation2(it.value.position)
            }
            .sortedBy {
                it.second.y
            }.toList()
        // When no card is on screen, there is nothing to resolve and the current anchors are kept.
        if (visiablePetPositions.isEmpty()) {
            return
        }
        val layoutWindows = visiablePetPositions.map {
            val point = it.second.toPointF()
            it.first to PetCardView.getCornerRects(point, false)
        }
        val resolveResult = CardOverLappingResolver(layoutWindows).resolve()
        resolveResult.forEach {
            petInfoCards[it.key]?.anchorIndex = it.value.first
        }
    }

    /**
     * trips must not be empty, because trips.first() throws on an empty list.
     */
    fun draw(pet: BasePetRecord, trips: List<TripRecord>) {
        val it = map ?: return
        val holder = PolyLineHolder(pet)
        holder.attachMap(it)
        holder.drawPath(trips.map {
            it.toPosition()
        })

        val startPosition = trips.first().toPosition()
        val startMarkerOptions = IMarkerOptions()
        startMarkerOptions.setPosition(startPosition)
        startMarkerOptions.setAnchor(0.5f, 0.5f)
        startMarkerOptions.setDraggable(false)
        // The z-order from bottom to top is the end flag (0.1), then the start (0.11), then the
        // end marker (0.2). The card uses the pet's own zIndex.
        startMarkerOptions.setZIndex(0.11f)
        val colorStartMarkerDrawable =
            getDrawableRes(ColorsConstants.startMarkerRes(pet.colorIndex))
        colorStartMarkerDrawable?.toBitmap()?.let {
            startMarkerOptions.setIcon(it)
        }
        startMarkers[pet.pid] = it.addMarker(startMarkerOptions)

        val cardMarkerOptions = IMarkerOptions()
        // This is the initial anchor for the collapsed card. PetInfoCard later replaces both the
        // icon and the anchor through its callback.
        cardMarkerOptions
            .setPosition(startPosition)
            .setDraggable(false).setZIndex(pet.zIndex)
            .setAnchor(
                (PetCardView.collapsedPadRatio + PetCardView.anchorOffsets[0].x).absoluteValue,
                (PetCardView.collapsedOffsetY + PetCardView.anchorOffsets[0].y).absoluteValue
            )
        petCardMarkers[pet.pid] = it.addMarker(cardMarkerOptions)
        // The callback looks up the marker by pid each time it runs. After clearAll removes the
        // entry, the ?. calls do nothing.
        petInfoCards[pet.pid] = PetInfoCard(pet) { bitmap, anchor ->
            petCardMarkers[pet.pid]?.setIconBitmap(bitmap)
            petCardMarkers[pet.pid]?.setAnchor(anchor.x, anchor.y)
        }
        // End markers are added only for two or more points. A single-record trip gets only a
        // start marker, a card and its line.
        if (trips.size > 1) {
            val endPosition = trips.last().toPosition()
            val endFlagMarkerOption = IMarkerOptions()
            endFlagMarkerOption
                .setAnchor(0.5f, 0.5f)
                .setZIndex(0.1f)
                .setPosition(endPosition)
                .setDraggable(false)
            getDrawableRes(R.drawable.ic_flag_end)?.toBitmap()?.run {
                endFlagMarkerOption.setIcon(this)
            }
            endFlagMarkers[pet.pid] = it.addMarker(endFlagMarkerOption)

            val endMarkerOption = IMarkerOptions()
            endMarkerOption.setAnchor(0.5f, 1.0f)
            endMarkerOption.setPosition(endPosition)
            endMarkerOption.setZIndex(0.2f)
            endMarkerOption.setDraggable(false)
            val colorEndMarkerDrawable =
                getDrawableRes(ColorsConstants.endMarkerRes(pet.colorIndex))
            colorEndMarkerDrawable?.toBitmap()?.let {
                endMarkerOption.setIcon(it)
            }
            endMarkers[pet.pid] = it.addMarker(endMarkerOption)
        }
        polyLineHolders[pet.pid] = holder
    }

    fun fitBounds(
        withAni: Boolean = true
    ) {
        val builder = BaseLatLngBounds.Builder()
        var anyPoint = false
        petCardMarkers.forEach {
            builder.include(it.value.position)
            anyPoint = true
        }
        endMarkers.forEach {
            builder.include(it.value.position)
            anyPoint = true
        }
        polyLineHolders.forEach {
            it.value.lines.forEach {
                it.getPoints().forEach {
                    builder.include(it)
                    anyPoint = true
                }
            }
        }
        // With nothing drawn, the camera does not move, but compat still runs.
        if (anyPoint) {
            limitMaxZoom()
            // Example: on a 1080x2340 screen with an 80 px status bar at density 3 (98 dp = 294
            // px), the box is 1080*8/10 = 864 px wide and (2340-80-294)*5/10 = 983 px high, with
            // 40 dp (120 px) of padding.
            val fit = CameraUpdateFactory.newLatLngBoundsSized(
                builder.build(),
                context.resources.displayMetrics.widthPixels * 8 / 10,
                (context.resources.displayMetrics.heightPixels -
                        getStatusBarHeight() -
                        98f.appDpToPx()) * 5 / 10,
                40f.appDpToPx()
            )
            // The camera animates over 800 ms only when asked to and when the current target is
            // valid. Otherwise it takes a 60 ms move. Both callbacks lift the zoom cap on finish
            // or on cancel, so the cap of 17 never stays in place.
            if (withAni && map?.cameraPosition?.target?.isValid() == true) {
                map?.animateCamera(fit, 800, object : ICancelableCallback {
                    override fun onFinish() {
                        unlimitMaxZoom()
                    }

                    override fun onCancel() {
                        unlimitMaxZoom()
                    }
                })
            } else {
                map?.animateCamera(fit, 60, object : ICancelableCallback {
                    override fun onFinish() {
                        unlimitMaxZoom()
                    }

                    override fun onCancel() {
                        unlimitMaxZoom()
                    }
                })
            }
        }
        // This runs right away, before the camera has finished moving. onCameraIdle runs it again
        // at the final position.
        compat()
    }

    /**
     * The listener is removed from any previous map first, so that the old map no longer triggers
     * compat.
     */
    fun attach(map: IMap) {
        attached = true
        this.map?.removeCameraIdleListener(this)
        this.map = map
        map.addCameraIdleListener(this)
    }

    fun detach() {
        if (!attached) {
            return
        }
        map?.removeCameraIdleListener(this)
        map = null
        clearAll()
        attached = false
    }

    /**
     * Re-resolves card overlap after each camera move, because screen positions change with zoom
     * and pan.
     */
    override fun onCameraIdle() {
        compat()
    }
}
