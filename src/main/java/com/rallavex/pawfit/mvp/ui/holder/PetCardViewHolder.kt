/*
 * Renders each pet as two map markers, a coloured dot and a clickable card, and keeps them in step
 * with the pets handed in. setPets updates the per-pid maps of card views, markers, change
 * listeners and GPS track state. Card views report their bitmap and anchor through
 * updatePetMarkers, which creates or moves both markers. Location changes of GPS pets flow from
 * the Location listener into updateTrack, which expands the card, may focus the camera and extends
 * a polyline. create must be called before the rest does anything, pause and resume detach and
 * restore the map, and destroy releases everything.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.ext.toPointF
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMapTouchListener
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.imap.ISphericalUtil
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.databinding.VBgPetCardDotBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.area
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getStatusBarHeight
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.isArgb8888StartBlack
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.intersectionArea
import com.rallavex.pawfit.ext.toLocationData
import com.rallavex.pawfit.mvp.holder.PolyLineHolder
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.value.ConstValue
import com.orhanobut.logger.Logger
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.max

class PetCardViewHolder constructor(
    private val context: Context
):IOnCameraIdleListener,IOnMarkerClickListener {

    companion object {

        /**
         * Inflates the dot layout and tints its circle drawable with the colour for colorIndex. If
         * the drawable is not a GradientDrawable, the layout keeps its own background. The view is
         * then rendered to a Bitmap.
         */
        @JvmStatic
        fun createPetDot(colorIndex: Int): Bitmap {
            val binding = VBgPetCardDotBinding.inflate(getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)as LayoutInflater)
            val backgroundDrawable = getDrawableRes(R.drawable.bg_colorful_circle) as? GradientDrawable
            backgroundDrawable?.setColor(ColorsConstants.colorFor(colorIndex))
            backgroundDrawable?.let { binding.vDot.background = it }
            return binding.root.toBitmap()
        }

        /**
         * Upper bound on expandedPetIds; expandCard closes or refuses cards beyond it.
         */
        const val MAX_OPEN_CARDS = 8
    }

    /**
     * Invoked from ACTION_UP in handleTouch when the touch began on a card's header area; create
     * replaces it with an expand/collapse toggle.
     */
    var onHeaderClick: ((BasePetRecord) -> Unit)? = null
    /**
     * Invoked from ACTION_UP in handleTouch when the touch began on an expanded card outside its
     * header.
     */
    var onCardClick: ((BasePetRecord) -> Unit)? = null
    /**
     * Null before create, while paused and after destroy; most public methods return early while
     * it is null.
     */
    private var map: IMap? = null
    private var subscriptioner: ISubscriptioner? = null
    /**
     * Guards destroy so teardown only runs after create.
     */
    private var mapReady = false
    /**
     * Holds the map between pause and resume.
     */
    private var pausedMap: IMap? = null
    /**
     * Result of the last ACTION_DOWN; MOVE and UP return it so the whole gesture is consumed or
     * passed on as one.
     */
    private var touchHandled: Boolean = false
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    private var touchedPet: BasePetRecord? = null
    private var touchedHeader: Boolean = false

    /**
     * The pets whose dots and cards are raised in z-order and whose locations locatedInMap frames;
     * setPets empties it.
     */
    private val selectedPets = ArrayList<BasePetRecord>()
    private var allPets: List<BasePetRecord> = emptyList()
    /**
     * Lookup from pid to the current record, used by handleTouch and by setPets to detect changed
     * records.
     */
    private val petsById = HashMap<Long, BasePetRecord>()
    private val cardMarkers = HashMap<Long,IMarker>()
    private val dotMarkers = HashMap<Long, IMarker>()

    private val petCardViews = HashMap<Long, PetCardView>()
    /**
     * Set once updateTrack has centred the camera on a GPS pet, so later fixes do not move the
     * camera again.
     */
    private val trackFocused = HashMap<Long,Boolean>()
    /**
     * allGpsCount at the first tracked fix of each pet; the track line waits for a number of fixes
     * beyond it.
     */
    private val initialGpsCounts = HashMap<Long, Int>()
    private val polyLineHolders = HashMap<Long, PolyLineHolder>()
    /**
     * Pets whose next single-pet framing in locatedInMap should zoom to 17.
     */
    private val pendingZoomPets = HashMap<Long, Boolean>()

    /**
     * The listener attached to each pet's tracker extras; listenerDisposables holds the UI-thread
     * subscription made for each listener, so removePets can detach both.
     */
    private val petListeners = HashMap<BasePetRecord, FieldChangeRxListener>()
    private val listenerDisposables = HashMap<FieldChangeRxListener, Disposable>()

    var markersVisible = true
        private set

    /**
     * Applies to markers that exist now; updatePetMarkers reads markersVisible for markers it
     * creates or updates later.
     */
    private fun setMarkersVisible(visible: Boolean) {
        markersVisible = visible
        cardMarkers.values.forEach { it.isVisible = visible }
        dotMarkers.values.forEach { it.isVisible = visible }
    }

    /**
     * Handles one new fix of a GPS pet. The card is expanded without forcing, so a full set of
     * open cards stays as it is. The camera is centred on the pet at zoom 15.5 only on the first
     * fix.
     */
    private fun updateTrack(pet: BasePetRecord, position: LocationData) {
        AppLog.debug("Polyline position track: $position")
        val map = map ?: return
        expandCard(pet.pid, false)
        if (trackFocused[pet.pid] != true) {
            pet.trackerExtras?.let { tracker ->
                ILatLng(tracker.latitude, tracker.longitude)
                    .let { latLng ->
                        map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(latLng, 15.5f),
                            500, null)
                    }
            }
        }
        // The first call records the baseline count; later calls leave it alone.
        if (initialGpsCounts.containsKey(pet.pid).not()) {
            initialGpsCounts[pet.pid] = pet.allGpsCount
            Logger.d("GpsTest: allCountOpen :${initialGpsCounts[pet.pid]}")
        }
        trackFocused[pet.pid] = true

        val currentTime = System.currentTimeMillis()
        val gpsTimer = pet.gpsLiveCheckTimer

        val polyLineHolder: PolyLineHolder?
        val allCount = pet.allGpsCount
        // Example: baseline 10 and allGpsCount 13 give num 3, so if getRetryCount returns 3 the
        // line is drawn from this fix on.
        val gpsCount = initialGpsCounts[pet.pid] ?: 0
        val num = allCount - gpsCount
        Logger.d("GpsTest: "+" allCount = ${allCount}"+", gpsCount = $gpsCount")
        // The track line is only drawn once enough new GPS fixes arrived since tracking started.
        if (num >= ConstValue.getRetryCount()) {
            // A new holder is seeded with the pet's stored tracker location before the current fix
            // is added.
            if (polyLineHolders[pet.pid] == null) {
                polyLineHolder = PolyLineHolder(pet,true)
                polyLineHolder.attachMap(map)
                polyLineHolders[pet.pid] = polyLineHolder
                pet.trackerExtras?.toLocationData()?.let(polyLineHolder::addLocation)
            } else {
                polyLineHolder = polyLineHolders[pet.pid]
            }
            polyLineHolder?.addLocation(position)
        }
    }

    /**
     * Drops every piece of track state for the pet and removes its polyline from the map.
     */
    private fun clearPetTrack(pet: BasePetRecord) {
        trackFocused.remove(pet.pid)
        initialGpsCounts.remove(pet.pid)
        pendingZoomPets.remove(pet.pid)
        polyLineHolders[pet.pid]?.detachMap()
        polyLineHolders.remove(pet.pid)
    }

    /**
     * False when no card marker exists yet for the pid.
     */
    fun isMarkerVisible(pid: Long): Boolean {
        return cardMarkers[pid]?.isVisible == true
    }

    fun markZoomPending(pid: Long) {
        pendingZoomPets[pid] = true
    }

    /**
     * A selected pet's dot gets Long.MAX_VALUE added to its zIndex, which raises it above the
     * unselected pets' dots.
     */
    fun getDotZIndex(pet: BasePetRecord): Float {
        return if (selectedPets.contains(pet)) {
            Long.MAX_VALUE + pet.zIndex
        } else {
            pet.zIndex
        }
    }

    /**
     * Adds a fixed offset to the dot's value so a pet's card is drawn above its own dot.
     */
    fun getCardZIndex(pet: BasePetRecord): Float {
        return getDotZIndex(pet) + 27670116110564327424f
    }

    /**
     * True when at least one pet has a current position.
     */
    fun anyPetLocated(): Boolean {
        return allPets.any { it.currentLatLng() != null }
    }

    /**
     * Called by a PetCardView whenever its content changes. The dot and card marker for the pid
     * are reused and moved when present, otherwise added to the map and stored.
     */
    private fun updatePetMarkers(pet: BasePetRecord, bm: Bitmap?, latLng: ILatLng, anchor: PointF) {
        val map = map ?: return
        // The dot is not clickable and is centred on the location; touches on cards are resolved
        // in handleTouch.
        val dotMarker = dotMarkers[pet.pid]?.apply {
            setPosition(latLng)
            setZIndexValue(getDotZIndex(pet))
            isVisible = markersVisible
        } ?: map.addMarker(IMarkerOptions().apply {
            setVisible(markersVisible)
            setIconWithScale(createPetDot(pet.colorIndex))
            setPosition(latLng)
            setClickable(false)
            setAnchor(0.5f, 0.5f)
            setZIndex(getDotZIndex(pet))
        }).also { dotMarkers[pet.pid] = it }
        // The pid tag links a marker back to its pet.
        dotMarker.tagValue = pet.pid

        val cardMarker = cardMarkers[pet.pid]?.apply {
            setPosition(latLng)
            setAnchor(anchor.x,anchor.y)
            setZIndexValue(getCardZIndex(pet))
            isVisible = markersVisible
        } ?: map.addMarker(IMarkerOptions().apply {
            setAnchor(anchor.x,anchor.y)
            setPosition(latLng)
            setVisible(markersVisible)
            setClickable(true)
            setZIndex(getCardZIndex(pet))
            // A bitmap for which isArgb8888StartBlack is true is not used as the icon, here or in
            // the update below.
            bm?.takeIf { it.isArgb8888StartBlack().not() }?.let {
                setIconWithScale(it)
            }
        }).also {
            cardMarkers[pet.pid] = it
            // Adding a card while others exist triggers a fresh corner layout so the new card is
            // placed among them.
            if (cardMarkers.size > 1) {
                compatCards()
            }
        }
        cardMarker.tagValue = pet.pid
        // Pets that are not GPS keep no track, so any leftover polyline and focus state are
        // dropped on each update.
        if (pet.isGps().not()) {
            clearPetTrack(pet)
        }
        bm?.takeIf { it.isArgb8888StartBlack().not() }?.let {
            cardMarker.setIcon2(it)
        }
    }

    private fun addPetCard(pet: BasePetRecord) {
        // A pid that already has a view keeps it; clearPetCards must remove the view first for it
        // to be rebuilt.
        if (petCardViews.containsKey(pet.pid).not()) {
            petCardViews[pet.pid] = PetCardView(pet).also { petCardView: PetCardView ->
                petCardView.visible = cardsVisible
                petCardView.setDataUpdateListener { pet, bm, latLng, anchor ->
                    updatePetMarkers(pet, bm, latLng, anchor)
                }
                val trackerExtras = pet.notNullTrackerExtras
                // The listener reacts to the Location property of the tracker extras captured
                // here. Each change is handled on the UI thread and feeds updateTrack for GPS
                // pets.
                FieldChangeRxListener().let { listener ->
                    listener.addRxListener("Location") {
                        listenerDisposables[listener] = it.runRxUIThread {
                            if (pet.isGps()) {
                                trackerExtras.toLocationData()?.let { updateTrack(pet, it) }
                            }
                        }
                    }
                    trackerExtras.addPropertyChangeListener(listener)

                    // Keyed by the record itself, so removePets detaches it from that same
                    // record's tracker extras.
                    petListeners[pet] = listener
                }
            }
        }
    }

    /**
     * Fully removes the given pets, or every pet in allPets when called with null: views, markers,
     * polylines, listeners, expansion and track state.
     */
    private fun removePets(disablePets: List<BasePetRecord>? = null) {
        // For a null argument the ids come from allPets, so callers that replace allPets must do
        // it after this call.
        val disableIds = disablePets?.map { it.pid }?.toSet() ?: allPets
            .map(BasePetRecord::getPid).toSet()
        petCardViews.forEach { (pid, view) ->
            if (disableIds.contains(pid)) {
                view.release()
            }
        }
        cardMarkers.forEach { (pid, marker) ->
            if (disableIds.contains(pid)) {
                marker.remove()
            }
        }
        dotMarkers.forEach { (pid, marker) ->
            if (disableIds.contains(pid)) {
                marker.remove()
            }
        }
        polyLineHolders.forEach { (pid, holder) ->
            if (disableIds.contains(pid)) {
                holder.detachMap()
            }
        }


        // An explicit iterator is used so entries can be removed while iterating petListeners.
        var iterator = petListeners.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val key = next.key
            val value = next.value
            if (disableIds.contains(key.pid)) {
                key.notNullTrackerExtras.removePropertyChangeListener(value)
                iterator.remove()
                // The subscription is disposed before its entry is dropped, so no further Location
                // events reach updateTrack.
                listenerDisposables[value].disposeAndNull()
                listenerDisposables.remove(value)
            }
        }
        // Clearing the maps after the loops avoids changing them while iterating.
        disableIds.forEach { pid ->
            expandedPetIds.remove(pid)
            initialGpsCounts.remove(pid)
            trackFocused.remove(pid)
            petCardViews.remove(pid)
            cardMarkers.remove(pid)
            dotMarkers.remove(pid)
            polyLineHolders.remove(pid)
        }
    }

    /**
     * Removes only the views and markers of the given pets, or of all pets when null. Listeners,
     * polylines and track state are kept, so addPetCard can rebuild the card while tracking
     * carries on.
     */
    private fun clearPetCards(refreshPets: List<BasePetRecord>? = null) {
        val diffIds = refreshPets?.map { it.pid }?.toSet() ?: allPets
            .map(BasePetRecord::getPid).toSet()
        petCardViews.forEach { (pid, view) ->
            if (diffIds.contains(pid)) {
                view.release()
            }
        }
        cardMarkers.forEach { (pid, marker) ->
            if (diffIds.contains(pid)) {
                marker.remove()
            }
        }
        dotMarkers.forEach { (pid, marker) ->
            if (diffIds.contains(pid)) {
                marker.remove()
            }
        }

        diffIds.forEach {
            petCardViews.remove(it)
            cardMarkers.remove(it)
            dotMarkers.remove(it)
        }
    }

    /**
     * Moves the camera to show the selected pets. isOpenCard first expands the card when only one
     * pet is selected, and isMustScale forces zoom 15.5 for a single pet.
     */
    fun locatedInMap(isOpenCard: Boolean = false, isMustScale: Boolean = false) {
        val map = map ?: return
        // Does nothing without a map or without pets.
        if (allPets.isEmpty()) return
        if (isOpenCard) {
            expandSoleCard()
        }

        // A single selected pet is centred on its tracker location; the bounds path below handles
        // all other selections.
        if (selectedPets.size == 1) {
            val selectedPet = selectedPets[0]
            // Example: a tracked GPS pet with a pending zoom gets 17 and the flag is consumed; a
            // tracked GPS pet without one keeps the current zoom; any other pet gets 15.5.
            var zoom = if (selectedPet.isGps() && trackFocused[selectedPet.pid] == true) {
                if (pendingZoomPets.containsKey(selectedPet.pid)) {
                    pendingZoomPets.remove(selectedPet.pid)
                    17f
                } else {
                    map.cameraPosition.zoom
                }
            } else {
                15.5f
            }
            if (isMustScale) {
                zoom = 15.5f
            }
            // A pet opened by cache is always shown at 15.5, and its flag is cleared so the next
            // call uses the normal zoom rules.
            if (selectedPet.isOpenByCache()) {
                selectedPet.trackerExtras?.let {
                    val lngTracker = ILatLng(it.latitude, it.longitude)
                    if (lngTracker.isFarFromZero()) {
                        map.stopAnimation()
                        // The camera jumps instead of animating when its target fails
                        // isFarFromZero; otherwise it animates over 800 ms.
                        if (!map.cameraPosition.target.isFarFromZero()) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lngTracker, 15.5f))
                        } else {
                            map.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(lngTracker, 15.5f), 800, null
                            )
                        }
                        selectedPet.setOpenByCache(false)
                    }
                }
            } else {
                // Same jump-or-animate choice as above, but with the computed zoom and the flag
                // left alone.
                selectedPet.trackerExtras?.let {
                    val lngTracker = ILatLng(it.latitude, it.longitude)
                    if (lngTracker.isFarFromZero()) {
                        map.stopAnimation()
                        if (map.cameraPosition.target.isFarFromZero()) {
                            map.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(lngTracker, zoom), 800, null)
                        } else {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lngTracker, zoom))
                        }
                    }
                }
            }
            return
        }

        // Bounds cover each selected pet whose tracker location passes isFarFromZero; with none of
        // them the method returns without moving.
        val builder = BaseLatLngBounds.Builder()
        var valid = false
        for (selectedPet in selectedPets) {
            val trackerExtra = selectedPet.trackerExtras
            if (trackerExtra != null) {
                val lng = ILatLng(trackerExtra.latitude, trackerExtra.longitude)
                if (lng.isFarFromZero()) {
                    builder.include(lng)
                    valid = true
                }
            }
        }
        if (!valid) return
        // Example: mapWidth 1080, expanded card width 300 and 16 dp of 48 px give 1080 − 531 − 48
        // = 501; the value never drops below 32 dp.
        val horizontalPadding = max((mapWidth - PetCardView.getCardExpandWidth()*1.77f- appDpToPx(16f)).toInt(),
            appDpToPx(32f)
        )
        val cameraUpdate = CameraUpdateFactory.newLatLngBoundsSized(builder.build(),
            horizontalPadding,mapHeight,0)
        // With a target that passes isFarFromZero the camera animates; otherwise it jumps and is
        // then corrected by zoom.
        if (map.cameraPosition.target.isFarFromZero()) {
            val positions = selectedPets.mapNotNull { it.currentLatLng() }
            // The length of the path through the pets' positions, in list order, decides between
            // framing all of them and focusing on one.
            val maxLatLngDistance = ISphericalUtil.instance.computeLength(positions)
            Logger.d("MaxLatLngDistance = ${ISphericalUtil.instance.computeLength(positions)}")

            // When that length reaches the map's limit, only the first pet with a usable location
            // is shown at 15.5.
            if (maxLatLngDistance >= map.getMaxDistance()) {
                val singleLatLng =  selectedPets.map { it.currentLatLng()}.firstOrNull { it?.isFarFromZero() == true}
                singleLatLng?.let { latLng->
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        ILatLng(latLng.latitudeValue,latLng.longitudeValue)
                        , 15.5f),
                        400,
                        null)
                }
                return
            }
            // The maximum zoom is capped at 15.5 for the animation and raised back to 19 when it
            // finishes or is cancelled; any map touch also raises it back through the listener set
            // in create.
            val maxScaleLevel = 15.5f
            map.setMaxZoomLevel(maxScaleLevel)
            map.animateCamera(cameraUpdate, 400, object : ICancelableCallback {
                override fun onFinish() {
                    map.setMaxZoomLevel(19f)
                    // If the camera still ends above 15.5, it is pulled back to 15.5, except when
                    // any selected pet is a GPS pet.
                    if (map.cameraPosition.zoom > maxScaleLevel){
                        val cameraPosition: CameraPosition =
                            CameraPosition.Builder(map.cameraPosition).setZoom(maxScaleLevel).build()
                        if (selectedPets.any { it.isGps() }) return
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    }
                }

                override fun onCancel() {
                    map.setMaxZoomLevel(19f)
                }

            })
        } else {
            map.moveCamera(cameraUpdate)
            // A zoom of 4 or less after the jump falls back to the first located pet at 15.5; a
            // zoom above 15.5 is clamped to 15.5.
            if (map.cameraPosition.zoom <= 4.0F){
                selectedPets.map { it.currentLatLng() }.firstOrNull { it?.isFarFromZero() == true}?.let {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        ILatLng(it.latitudeValue,it.longitudeValue),
                        15.5f))
                }
                return
            }
            if (map.cameraPosition.zoom > 15.5F){
                val cameraPosition: CameraPosition =
                    CameraPosition.Builder(map.cameraPosition).setZoom(15.5F).build()
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        }
    }

    /**
     * Expands the card only when exactly one pet is selected.
     */
    fun expandSoleCard() {
        if (selectedPets.size == 1) {
            selectedPets.getOrNull(0)?.let { expandCard(it.pid) }
        }
    }

    /**
     * Open cards in the order they were opened; the head is the oldest.
     */
    private val expandedPetIds = LinkedList<Long>()
    /**
     * Example with 8 cards open: force true closes the oldest and opens pid, while force false
     * leaves all as they are. An already open pid is only re-marked as expanded and keeps its
     * place.
     */
    fun expandCard(pid: Long, force: Boolean = true) {
        if (map == null) return
        if (expandedPetIds.contains(pid)) {
            petCardViews[pid]?.expanded = true
            return
        }
        if (expandedPetIds.size >= MAX_OPEN_CARDS) {
            if (force.not()) return
            expandedPetIds.pollFirst()?.let(petCardViews::get)?.expanded = false
        }
        petCardViews[pid]?.expanded = true
        expandedPetIds.add(pid)
    }

    /**
     * Removes pid from the open list and collapses its view; does nothing without a map.
     */
    fun collapseCard(pid: Long) {
        if (map == null) return
        expandedPetIds.remove(pid)
        petCardViews[pid]?.expanded = false
    }

    /**
     * While paused, map is null, so marker updates, tracks, camera moves, card expansion and
     * touches are ignored.
     */
    fun pause() {
        pausedMap = map
        map = null
    }

    /**
     * Replaces the pet list. Pets that are gone or whose tid changed are removed completely. Pets
     * whose record or tracker extras differ from the stored ones lose their view and markers, and
     * every pet then gets a view if it lacks one.
     */
    fun setPets(pets: List<BasePetRecord>) {
        val petIds = pets.map(BasePetRecord::getPid).toSet()
        val petTidMap = pets.associate {it.pid to it.tid }
        val oldPets = allPets
        allPets = pets
        // Runs after allPets is replaced but receives the old list, so removed pets are found even
        // though they are no longer in allPets.
        removePets(oldPets.filterNot {
            petIds.contains(it.pid) && petTidMap[it.pid] == it.tid
        })
        clearPetCards(allPets.filterNot {
            petsById[it.pid] == it && petsById[it.pid]?.trackerExtras == it.trackerExtras
        })
        // petsById is refreshed only after the comparison above, which relies on the previous
        // records.
        petsById.clear()
        petsById.putAll(pets.associateBy(BasePetRecord::getPid))
        // The selection is emptied here, so callers must call selectPet again to raise any pet.
        selectedPets.clear()
        pets.forEach { addPetCard(it) }
    }

    /**
     * Restores the map saved by pause; after destroy this restores null.
     */
    fun resume() {
        map = pausedMap
        pausedMap = null
    }

    /**
     * A null argument selects every pet. Z-indexes and the views' selected flags are then
     * refreshed from the new selection.
     */
    fun selectPet(selectedPet: BasePetRecord? = null) {
        selectedPets.clear()
        allPets.forEach {
            if (selectedPet == null || it.pid == selectedPet.pid) {
                selectedPets.add(it)
            }
        }
        allPets.forEach {
            cardMarkers[it.pid]?.setZIndexValue(getCardZIndex(it))
            dotMarkers[it.pid]?.setZIndexValue(getDotZIndex(it))
        }
        allPets.forEach {
            petCardViews[it.pid]?.selected = selectedPets.contains(it)
        }
    }

    var cardsVisible = false
        set(value) {
            field = value
            // New views read cardsVisible in addPetCard, so they match the current value.
            petCardViews.forEach { (_, view) -> view.visible = field }
        }

    /**
     * Shows every existing dot and card marker and makes markers created later visible.
     */
    fun showMarkers() {
        setMarkersVisible(true)
    }

    /**
     * Hides every existing dot and card marker and makes markers created later hidden.
     */
    fun hideMarkers() {
        setMarkersVisible(false)
    }

    /**
     * Screen size is the default; the height leaves out the status bar and 98 dp. Both can be set
     * by the caller and are used for camera padding and the on-screen test in compatCards.
     */
    var mapWidth = context.resources.displayMetrics.widthPixels
    var mapHeight = context.resources.displayMetrics.heightPixels - getStatusBarHeight() - appDpToPx(98f)

    /**
     * Resolves taps on card markers from raw touch events. DOWN finds the card under the finger, a
     * move beyond touch slop cancels the click, and UP invokes the header or card callback.
     */
    fun handleTouch(event: MotionEvent?): Boolean {
        if (event == null) return false
        val map = map ?: return false
        Logger.d("touchPetCard ${event.action}")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchedPet = null
                touchHandled = false
                touchDownX = event.x
                touchDownY = event.y
                Logger.d("touchPetCard event $touchDownX,$touchDownY")
                // Each card whose rect contains the point becomes the candidate unless a candidate
                // with a higher pet zIndex already exists, so the topmost card wins.
                cardMarkers.forEach {
                    val pet = petsById[it.key] ?: return@forEach
                    if (touchedPet != null && touchedPet!!.zIndex > pet.zIndex) return@forEach
                    val petCardView = petCardViews[it.key] ?: return@forEach
                    val rect: RectF = petCardView.getCardRect(map, it.value.position)
                    val headerRect: RectF = petCardView.getAdjustedCardRect(map, it.value.position)
                    Logger.d("touchPetCard pet ${pet.name}: $rect")
                    Logger.d("touchPetCard pet header ${pet.name}: $headerRect")
                    if (rect.contains(event.x, event.y)) {
                        touchedPet = pet
                        touchedHeader = false
                        // An expanded card counts as a header tap only inside its adjusted header
                        // rect; a collapsed card counts as a header tap anywhere.
                        if (petCardView.expanded) {
                            if (headerRect.contains(event.x, event.y)) {
                                touchedHeader = true
                                Logger.d("touchPetCard pet ${pet.name} header")
                            }
                        } else {
                            touchedHeader = true
                        }
                        Logger.d("touchPetCard pet ${pet.name}")
                    }
                }
                // The gesture is claimed only when DOWN hit a card; otherwise it is left to the
                // map.
                touchHandled = (touchedPet != null)
                return touchHandled
            }
            MotionEvent.ACTION_MOVE -> {
                val touchMoveX = event.x - touchDownX
                val touchMoveY = event.y - touchDownY
                if (abs(touchMoveX) > getTouchSlop() || abs(touchMoveY) > getTouchSlop()) {
                    touchedPet = null
                }
                // The reference point stays at the down position while a click is pending, so the
                // slop applies to the total distance, not to each single move step.
                if (touchedPet == null) {
                    touchDownX = event.x
                    touchDownY = event.y
                }
                return touchHandled
            }
            // A click fires only if the finger never left the slop area since DOWN.
            MotionEvent.ACTION_UP -> {
                touchedPet?.let { pet ->
                    if (touchedHeader) {
                        onHeaderClick?.invoke(pet)
                    } else {
                        onCardClick?.invoke(pet)
                    }
                }
                touchedPet = null
                return touchHandled
            }
        }
        // Other actions, such as cancel, are not claimed.
        return false
    }

    /**
     * Returns true for every marker; card taps are resolved in handleTouch.
     */
    override fun onMarkerClick(marker: IMarker?): Boolean {
        return true
    }

    // Chooses for every visible card the corner slot that overlaps least with the other cards
    // and with the area outside the screen.
    fun compatCards() {
        val map = map ?: return
        val startTime = System.currentTimeMillis()
        val screenVisibleRegion = map.projection.getVisibleRegion().getLatLngBounds()
        // Only on-screen cards are placed. Cards with a larger z-index choose their slot first.
        val positionScreenVisibleList = cardMarkers.entries
            .filter { screenVisibleRegion.contains(it.value.position) }
            .sortedByDescending { it.value.getZIndexValue() }
            .map { it.key to map.projection.toScreenLocation2(it.value.position).toPointF() }
        // Sorted by z-index descending and mapped to screen points; returns when no card is on
        // screen.
        if (positionScreenVisibleList.isEmpty()) return
        val indexAll = listOf(0,1,2,3)
        // The chosen corner slot per card, in the same order as positionScreenVisibleList; every
        // card starts at slot 0.
        val indexOptimals = MutableList(positionScreenVisibleList.size) { 0 }
        // Each card's candidate rects for its four corner slots, sized by whether it is expanded;
        // a pid without a view gets an empty map and is skipped.
        val listRect = positionScreenVisibleList.associate { (pid, pos)->
            pid to (petCardViews[pid]?.run { PetCardView.getCornerRects(pos, expanded)
            }?: linkedMapOf())
        }
        // The screen rect used to charge the part of a slot that lies off screen.
        val screen = RectF(0f,0f,mapWidth.toFloat(),mapHeight.toFloat())
        // The first round weighs all slots of the other cards, later rounds only their chosen slot.
        for (round in 0..3){
            positionScreenVisibleList.forEachIndexed { index, entry ->
                val pid = entry.first
                val maps = listRect[pid] ?: return@forEachIndexed
                val posAll = indexAll.size
                var selectedIndex = 0
                var score = Float.MAX_VALUE
                for (i in 0 until posAll) {
                    // Slots with no rect are skipped; if none exist the card keeps slot 0.
                    val rect = maps[i] ?: continue
                    var totalCost = 0f
                    positionScreenVisibleList.forEachIndexed lit@{ cursor, (pidRef,_)->
                        if (cursor == index) return@lit
                        val mapsRef = listRect[pidRef] ?: return@lit
                        // Example: with another card's chosen slot at index 2, round 1 adds only
                        // the overlap with that rect, while round 0 adds the overlap with all four
                        // of its rects.
                        if (round >= 1) {
                            mapsRef[indexOptimals[cursor]]?.let {
                                totalCost += rect.intersectionArea(it)
                            } ?: return@lit
                        }else{
                            totalCost += mapsRef.map { aim->
                                rect.intersectionArea(aim.value)
                            }.sum()
                        }
                    }
                    // The off-screen area is added at one third; for a 100 × 50 slot with 2000 px²
                    // outside, that adds about 666.7.
                    totalCost += rect.area().minus(rect.intersectionArea(screen)).coerceAtLeast(0f) / 3
                    // Strict comparison keeps the lowest index among equal costs.
                    if (totalCost < score){
                        selectedIndex = i
                        score = totalCost
                    }
                }
                indexOptimals[index] = selectedIndex
            }
        }
        // Results are applied to the card views only after all rounds.
        indexOptimals.forEachIndexed { index, i ->
            positionScreenVisibleList.getOrNull(index)?.first?.let { petCardViews[it] }?.let {
                    it.cornerIndex = i
                }
        }
        AppLog.debug("compatCardTime = ${System.currentTimeMillis()-startTime}ms")
    }

    /**
     * Attaches the map and must come before the other methods take effect. Camera idle triggers a
     * fresh card layout, and any map touch raises the zoom cap back to 19.
     */
    fun create(map: IMap) {
        mapReady = true
        this.map = map
        subscriptioner = Subscriptioner()
        map.addCameraIdleListener(this)
        map.addTouchListener(object : IMapTouchListener{
            override fun onTouch(event: MotionEvent) {
                map.setMaxZoomLevel(19f)
            }

        })
        // Replaces any header callback set before, so header taps toggle the card open or closed.
        onHeaderClick = {pet->
            petCardViews[pet.pid]?.let { view->
                if (view.expanded) collapseCard(pet.pid) else expandCard(pet.pid)
            }
        }
    }

    override fun onCameraIdle() {
        compatCards()
    }

    /**
     * Runs only after create. The map is set to null before removePets, so nothing is rebuilt
     * during teardown, and removePets then clears every pet in allPets.
     */
    fun destroy() {
        if (mapReady.not()) return
        onHeaderClick = null
        subscriptioner?.dispose()
        map?.removeCameraIdleListener(this)
        map?.addTouchListener(null)
        map = null
        removePets()
        mapReady = false
    }
}
