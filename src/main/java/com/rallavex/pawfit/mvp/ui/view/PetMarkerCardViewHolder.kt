/*
 * Keeps one card marker and one colored dot marker per pet on an IMap, and merges pets whose
 * markers sit within CROSS_DISTANCE pixels on screen into cluster markers. create binds the map,
 * and map-dependent methods return early until it has run. After that, updatePets rebuilds the
 * per-pet state, each PetMarkerCardView pushes bitmaps and positions into updateMarker, and
 * tracker "Location" changes move markers, steer the camera and extend PolyLineHolder tracks.
 * compat regroups clusters whenever the camera goes idle or the marker set changes, and
 * refreshZIndexMap restacks everything afterwards. onTouchEvent does its own hit test of cards and
 * clusters and reports taps through onPetClick, and destroy tears everything down.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import com.rallavex.base.ext.distanceF
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.ext.toPoint
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraPosition
import com.rallavex.imap.CameraUpdate
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.IMap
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
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getStatusBarHeight
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.isArgb8888StartBlack
import com.rallavex.pawfit.ext.isLocatable
import com.rallavex.pawfit.ext.toLocationData
import com.rallavex.pawfit.mvp.holder.PolyLineHolder
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.holder.PetCardView
import com.rallavex.pawfit.value.ConstValue
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.max

class PetMarkerCardViewHolder(private val context: Context) : IOnCameraIdleListener,
    IOnMarkerClickListener {
    companion object {
        /**
         * Base z-index for dot markers. Each dot adds its rank by screen y, so plain dots stay far
         * below every card, and cards start at CARD_Z_BASE.
         */
        const val DOT_Z_BASE = 200

        /**
         * Base z-index for pet and cluster card markers. refreshZIndexMap adds the marker's rank
         * by screen y, plus 3000, 2000 or OPEN_GPS_Z_OFFSET for selected, expanded-cluster or
         * locatable markers.
         */
        const val CARD_Z_BASE = 5000

        /**
         * Boost for markers of pets whose isLocatable() is true. Dots with this boost get
         * CARD_Z_BASE + rank + 500, which places them just below the matching cards.
         */
        const val OPEN_GPS_Z_OFFSET = 1000

        const val TAG = "PetMarkerCardViewHolder"

        /**
         * 屏幕上两个宠物点之间小于该距离时合并为一个簇
         */
        val CROSS_DISTANCE: Int by lazy {
            appDpToPx(24f)
        }

        /**
         * Inflates the dot layout, tints a bg_colorful_circle drawable with
         * ColorsConstants.colorFor(colorIndex) and renders the root view to a new bitmap on every
         * call. If the drawable is not a GradientDrawable, the inflated background is kept
         * untinted. Used for both per-pet dots and cluster dots.
         */
        @JvmStatic
        fun createColorDotBitmap(colorIndex: Int): Bitmap {
            val dotView = VBgPetCardDotBinding.inflate(
                getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            )
            (getDrawableRes(R.drawable.bg_colorful_circle) as? GradientDrawable)
                ?.apply {
                    setColor(ColorsConstants.colorFor(colorIndex))
                }
                ?.let {
                    dotView.vDot.background = it
                }

            return dotView.root.toBitmap()
        }
    }


    var pendingZoomCount: Int = 0

    /**
     * lastBearing, lastZoom and lastMarkerCount hold the camera and marker-count snapshot of the
     * last compat run. compat(true) returns early while all three still match.
     */
    var lastBearing: Float = 0f

    var lastZoom: Float = 0f

    var lastMarkerCount: Int = 0

    /**
     * Pointer position at ACTION_DOWN. ACTION_MOVE measures drift from here against the touch
     * slop.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Currently bound map. It is null before create, after destroy and while detached, and most
     * methods return early in that case.
     */
    private var map: IMap? = null

    /**
     * Pids that have received at least one location update through the tracker listener.
     * resetPetTrack removes entries.
     */
    private val locatedPets = hashMapOf<Long, Boolean>()

    /**
     * 首次定位时记录 allGpsCount，用于判断是否真正发生了定位更新
     */
    private val initialGpsCounts = hashMapOf<Long, Int>()
    /**
     * Created in create and disposed in destroy.
     */
    private var subscriptioner: ISubscriptioner? = null

    /**
     * Pets currently selected. updatePets clears it and selectPet fills it with one pet, or with
     * all pets when given null. It drives card size, z-index boosts, cluster expansion and camera
     * framing.
     */
    private var selectedPets: MutableList<BasePetRecord> = mutableListOf()


    /**
     * 按下时命中标记的层级，用于取最上层的标记
     */
    private var selectedDepth = 0f

    /**
     * 最近一次触摸位置
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f


    /**
     * Hit-test state of the gesture in progress. It is set on ACTION_DOWN, read on ACTION_UP, and
     * dropped when a move exceeds the touch slop.
     */
    private var selectedMarker: IMarker? = null
    private var selectedPet: BasePetRecord? = null
    private var selectedCluster: MultiPetMarkerCardView? = null

    /**
     * True when ACTION_DOWN hit a card or cluster. The same value is returned for the rest of the
     * gesture until a move cancels it.
     */
    private var touchHandled = false

    /**
     * Invoked on ACTION_UP with the pet whose card or expanded-cluster entry was pressed.
     */
    var onPetClick: ((BasePetRecord) -> Unit)? = null
    var onLocationChanged: ((Long, ILatLng) -> Unit)? = null


    /**
     * Per-pet card markers keyed by pid and created by updateMarker. Their count and positions
     * drive compat and hit testing.
     */
    private val petMarkers = hashMapOf<Long, IMarker>()

    /**
     * Cluster markers and their dots, keyed by the pid of the first pet in each cluster. compat
     * rebuilds both, and clearMarkers removes them from the map.
     */
    private val petClusterDotMarkers by lazy { hashMapOf<Long, IMarker>() }

    private val petClusterMarkers by lazy { hashMapOf<Long, IMarker>() }

    /**
     * Per-pet dot markers, which are not clickable and are centred on the pet position.
     */
    private val dotMarkers = hashMapOf<Long, IMarker>()

    /**
     * One PetMarkerCardView per pid. addPetCard skips pids already present, so an entry must be
     * removed before its card can be rebuilt.
     */
    private val petCards = hashMapOf<Long, PetMarkerCardView>()

    /**
     * Cluster views keyed like petClusterMarkers. clusterPidSets holds every pid currently folded
     * into some cluster, and that hides the pet's own markers.
     */
    private val petMarkerCardViewSet by lazy { hashMapOf<Long, MultiPetMarkerCardView>() }
    private val clusterPidSets by lazy { hashSetOf<Long>() }


    /**
     * Track lines per pid, created lazily once enough new GPS fixes arrive or a mock location is
     * added.
     */
    private val polyLines = hashMapOf<Long, PolyLineHolder>()
    /**
     * Pids flagged by addPendingZoom. locatedInMap consumes the flag once to zoom a single located
     * pet to 17.
     */
    private val zoomPending = hashMapOf<Long, Boolean>()
    private var pets: List<BasePetRecord> = emptyList()
    /**
     * Pid lookup over pets. It is rebuilt in updatePets after the refresh comparison that reads
     * the previous entries.
     */
    private var petById: HashMap<Long, BasePetRecord> = hashMapOf()
    /**
     * Main-dispatcher scope, created in create and cancelled in destroy. zIndexJob is the
     * debounced regroup launched in it.
     */
    private var scope: CoroutineScope? = null
    private var zIndexJob: Job? = null
    private var pendingJob: Job? = null
    /**
     * Applied to each new card and pushed to existing cards by setCardsVisible.
     */
    private var cardsVisible = false

    /**
     * 是否已通过 create 绑定地图
     */
    private var created = false

    /**
     * The location listener registered per pet and the Rx subscription it produced.
     * removeDisabledPets unregisters and disposes both.
     */
    private val petListeners = hashMapOf<BasePetRecord, FieldChangeRxListener>()
    private val listenerDisposables = hashMapOf<FieldChangeRxListener, Disposable>()
    private val orderedPids = LinkedList<Long>()
    /**
     * Map held by detachMap until reattachMap restores it. destroy falls back to it so the map
     * callbacks are still removed while detached.
     */
    private var savedMap: IMap? = null
    /**
     * When false, resetUnlocatablePetTracks does nothing.
     */
    private var autoZoom: Boolean = true
    /**
     * Vertical padding passed to newLatLngBoundsSized, computed as screen height minus (status bar
     * + 98dp). For example, height 2400, status bar 80 and 98dp = 294px give 2026.
     */
    var mapPaddingY: Int =
        context.resources.displayMetrics.heightPixels - getStatusBarHeight().plus(
            appDpToPx(98f)
        )


    /**
     * Width used to derive the horizontal bounds padding in locatedInMap. It defaults to the
     * screen width.
     */
    var mapWidth: Int = context.resources.displayMetrics.widthPixels
    /**
     * Gates compat and marker visibility. Only this class can change it.
     */
    var enabled: Boolean = true
        private set


    /**
     * Binds the map. It builds the Main scope used for the debounced regroup and registers this
     * object as camera idle listener, so each idle triggers compat(true). It also stops any camera
     * animation once the map has loaded.
     */
    fun create(map: IMap) {
        created = true
        scope = CoroutineScope(Job() + Dispatchers.Main)
        this.map = map
        subscriptioner = Subscriptioner()
        map.addCameraIdleListener(this)
        map.setOnMapLoadedCallback {
            map.stopAnimation()
        }
    }

    /**
     * Does nothing unless create ran. Jobs and scope are cancelled first so a delayed compat
     * cannot run mid-teardown. Then cluster markers, listeners and the per-pet markers, cards and
     * tracks of the current pets are removed, and created is reset so create can bind again.
     */
    fun destroy() {
        if (!created) return
        onLocationChanged = null
        pendingJob?.cancel()
        pendingJob = null
        zIndexJob?.cancel()
        scope?.cancel()
        scope = null
        clearMarkers()
        subscriptioner?.dispose()
        // Callbacks are removed from whichever map is held, so this also works after detachMap.
        val boundMap = map ?: savedMap
        boundMap?.removeCameraIdleListener(this)
        boundMap?.setOnMapLoadedCallback(null)
        map = null
        savedMap = null
        removeDisabledPets()
        created = false
    }

    /**
     * Parks the map so map-dependent methods return early while all markers are kept. Pair this
     * with reattachMap.
     */
    fun detachMap() {
        savedMap = map
        map = null
    }

    /**
     * Restores the map parked by detachMap. Calling it without a preceding detachMap leaves map
     * null.
     */
    fun reattachMap() {
        map = savedMap
        savedMap = null
    }


    /**
     * Replaces the pet list, and the order of steps matters. Cluster markers are cleared first.
     * Pets that were dropped or moved to another tid are fully removed. Pets that are new, or
     * whose record or trackerExtras differ from petById, lose their card and markers. Only then is
     * petById rebuilt, because the comparison reads its previous entries. addPetCard then
     * recreates missing cards and compat regroups.
     */
    fun updatePets(user: UserRecord, newPets: List<BasePetRecord>) {
        clearMarkers()

        val newPetsPidSet = newPets.map { it.pid }.toSet()
        val newPetsTidMap = newPets.map { it.pid to it.tid }.toMap()

        val oldPets = pets
        pets = newPets.toList()

        // A pet is kept only when its pid is still present with the same tid. For example, pid 7
        // moving from tid 1 to tid 2 is removed here and added back as new.
        removeDisabledPets(oldPets.filter { pet ->
            if (newPetsPidSet.contains(pet.pid) && newPetsTidMap[pet.pid] == pet.tid) {
                return@filter false
            }
            return@filter true
        })
        // petById still holds the previous records here, so a brand-new pid with no entry, or a
        // changed record, counts as refreshed.
        removeRefreshedPets(pets.filter {
            if (petById[it.pid] == it && petById[it.pid]?.trackerExtras == it.trackerExtras) {
                return@filter false
            }
            return@filter true
        })
        petById.clear()
        pets.map { it.pid to it }.toMap(petById)
        selectedPets.clear()

        pets.forEach { pet ->
            addPetCard(user, pet)
        }
        // Cleared so a later compat(true) is not skipped if the compat() below returns early, for
        // example while petMarkers is still empty.
        lastZoom = 0f
        compat()
    }

    /**
     * For the given pets, or all current pets when passed null, removes cards, markers, dots and
     * tracks. It also unregisters location listeners, disposes their subscriptions and forgets
     * located state. Map objects are removed before the map entries are dropped.
     */
    private fun removeDisabledPets(disablePets: List<BasePetRecord>? = null) {

        val pets = disablePets?.map { it.pid }?.toSet() ?: this.pets.map { it.pid }.toSet()
        for ((pid, card) in petCards) {
            if (pets.contains(pid)) card.clear()
        }
        for ((pid, marker) in petMarkers) {
            if (pets.contains(pid)) marker.remove()
        }
        for ((pid, marker) in dotMarkers) {
            if (pets.contains(pid)) marker.remove()
        }
        for ((pid, polyLine) in polyLines) {
            if (pets.contains(pid)) polyLine.detachMap()
        }
        // An explicit iterator is used so entries can be removed while walking the map.
        val entries = petListeners.iterator()
        while (entries.hasNext()) {
            val next = entries.next()
            if (pets.contains(next.key.pid)) {
                next.key.notNullTrackerExtras.removePropertyChangeListener(next.value)
                entries.remove()
                listenerDisposables[next.value].disposeAndNull()
                listenerDisposables.remove(next.value)
            }
        }
        pets.forEach { pid ->
            orderedPids.remove(pid)
            initialGpsCounts.remove(pid)
            locatedPets.remove(pid)
            petCards.remove(pid)
            petMarkers.remove(pid)
            dotMarkers.remove(pid)
            polyLines.remove(pid)
        }
    }

    /**
     * Removes only cluster markers and their dots and empties clusterPidSets. Every pet is then
     * individually visible again until compat reclusters, and per-pet markers stay in place.
     */
    private fun clearMarkers() {
        petMarkerCardViewSet.clear()
        petClusterMarkers.forEach {
            it.value.remove()
        }
        petClusterDotMarkers.forEach {
            it.value.remove()
        }
        clusterPidSets.clear()
        petClusterMarkers.clear()
        petClusterDotMarkers.clear()

    }

    /**
     * Removes the card, pet marker and dot marker for the given pets, or all current pets when
     * passed null, so that addPetCard and updateMarker recreate them.
     */
    private fun removeRefreshedPets(refreshPets: List<BasePetRecord>? = null) {
        val pets = refreshPets?.map { it.pid }?.toSet() ?: this.pets.map { it.pid }.toSet()

        for ((pid, card) in petCards) {
            if (pets.contains(pid)) card.clear()
        }
        for ((pid, marker) in petMarkers) {
            if (pets.contains(pid)) marker.remove()
        }
        for ((pid, marker) in dotMarkers) {
            if (pets.contains(pid)) marker.remove()
        }
        // Listeners stay in place here. Only the card, pet marker and dot marker entries are
        // dropped.
        pets.forEach { pid ->
            this.petCards -= pid
            this.petMarkers -= pid
            this.dotMarkers -= pid
        }
    }

    /**
     * Forgets that the pet was located, its GPS baseline and its pending zoom, and detaches its
     * track, so the next location update acts as a first fix again. It regroups only if the pet
     * had been located.
     */
    private fun resetPetTrack(pet: BasePetRecord) {
        val wasPetLocated = locatedPets.containsKey(pet.pid)
        locatedPets.remove(pet.pid)
        initialGpsCounts.remove(pet.pid)
        zoomPending.remove(pet.pid)
        polyLines[pet.pid]?.let {
            it.detachMap()
            polyLines.remove(pet.pid)
        }
        if (wasPetLocated) compat()
    }

    fun focusPet(pid: Long, force: Boolean = true) {

    }

    fun unfocusPet(pid: Long) {

    }

    /**
     * 更新宠物标记与圆点标记的位置和图标
     */
    private fun updateMarker(
        pet: BasePetRecord,
        bm: Bitmap?,
        latLng: ILatLng,
        anchor: PointF
    ) {
        // Dot and pet markers are reused when present and created otherwise. Both are hidden while
        // the pid is clustered or the holder is disabled.
        val map = map ?: return
        val pid = pet.pid
        val dot = dotMarkers[pid]?.apply {
            setPosition(latLng)
            isVisible = isPetVisible(pid)
        } ?: IMarkerOptions().apply {
            setVisible(isPetVisible(pid))
            setIconWithScale(createColorDotBitmap(pet.colorIndex))

            setPosition(latLng)
            setClickable(false)
            setAnchor(0.5f, 0.5f)
        }.let {
            map.addMarker(it)
        }.also {
            dotMarkers[pid] = it
        }


        // tagValue carries the pid on both markers.
        dot.tagValue = pid

        val petMarker = petMarkers[pid]?.apply {
            setPosition(latLng)
            setAnchor(anchor.x, anchor.y)
            isVisible = isPetVisible(pid)
        } ?: IMarkerOptions().apply {
            this.setAnchor(anchor.x, anchor.y)
            this.setPosition(latLng)
            setAlpha(0.9f)

            this.setVisible(isPetVisible(pid))
            setClickable(true)
            // The icon is applied only when a bitmap exists and isArgb8888StartBlack() reports
            // false for it.
            if (bm != null && !bm.isArgb8888StartBlack())
                this.setIconWithScale(bm)
        }.let {
            map.addMarker(it)
        }.also {
            petMarkers[pid] = it
            // Only a newly created marker reaches here. Once there are at least two markers, it
            // restarts a 500 ms timer for compat(true), so a burst of additions leads to one
            // regroup after the last one.
            if (petMarkers.size > 1) {
                zIndexJob?.cancel()
                zIndexJob = scope?.launch {
                    delay(500)
                    if (isActive) compat(true)

                }
            }
        }
        petMarker.tagValue = pid


        // A pet that is no longer locatable loses its track state on every data update.
        if (!pet.isLocatable()) resetPetTrack(pet)

        // Runs for reused and new markers alike, so the icon follows each card render.
        if (bm != null && !bm.isArgb8888StartBlack())
            petMarker.setIcon2(bm)
    }


    /**
     * Moves both markers of the pet without touching icons or clusters. Cluster positions update
     * only on the next compat.
     */
    private fun movePetMarkerPosition(pet: BasePetRecord, latlng: ILatLng) {
        if (map == null) return
        dotMarkers[pet.pid]?.setPosition(latlng)
        petMarkers[pet.pid]?.setPosition(latlng)
    }


    /**
     * 计算簇内所有点的中心坐标
     */
    private fun calculateCenter(points: Array<PointF>): PointF {
        // Returns the arithmetic mean of the screen points; for example, (0,0) and (10,20) give
        // (5,10). Empty input yields (0,0).
        if (points.isEmpty()) return PointF(0f, 0f)
        val centerX = points.sumOf { it.x.toDouble() } / points.size
        val centerY = points.sumOf { it.y.toDouble() } / points.size
        return PointF(centerX.toFloat(), centerY.toFloat())
    }


    /**
     * A clustered pid or a disabled holder hides the pet's individual markers.
     */
    private fun isPetVisible(pid: Long): Boolean {
        return pid !in clusterPidSets && enabled
    }

    /**
     * Always reports the click as handled. Taps are resolved in onTouchEvent instead.
     */
    override fun onMarkerClick(marker: IMarker?): Boolean = true

    /**
     * Passes true so an idle camera with unchanged zoom, bearing and marker count does not rebuild
     * clusters.
     */
    override fun onCameraIdle() {
        compat(true)
    }

    /**
     * Runs on each tracker "Location" change, after the markers have moved. A pet's first fix
     * animates the camera to its trackerExtras position at zoom 15.5 over 500 ms, then regroups.
     * The allGpsCount seen at that first fix becomes the baseline. A track, seeded with the
     * current tracker location, is created only once the count has grown by
     * ConstValue.getRetryCount(), and every later position is appended. For example, baseline 10
     * and count 13 give 3 new fixes.
     */
    private fun onLocationUpdated(pet: BasePetRecord, position: LocationData) {
        val map = map ?: return

        val pid = pet.pid

        focusPet(pet.pid, force = false)

        if (locatedPets[pid] != true) {
            pet.trackerExtras?.let {
                map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        ILatLng(
                            it.latitude,
                            it.longitude
                        ), 15.5f
                    ), 500L, null
                )
            }
            compat()
        }

        if (!initialGpsCounts.containsKey(pid)) {
            initialGpsCounts[pid] = pet.allGpsCount
        }
        locatedPets[pid] = true

        val currentTime = System.currentTimeMillis()
        val liveCheckTimer = pet.gpsLiveCheckTimer
        val gpsNewCount = pet.allGpsCount - (initialGpsCounts[pid] ?: 0)

        if (gpsNewCount >= ConstValue.getRetryCount()) {
            val polyLine = polyLines[pid] ?: PolyLineHolder(pet, true).apply {
                attachMap(map)
            }.also {

                polyLines[pid] = it
                pet.trackerExtras?.toLocationData()?.let(it::addLocation)
            }

            polyLine.addLocation(position)

        }

    }

    /**
     * True when any pet has a current position, whether or not its marker exists.
     */
    fun anyPetLocated(): Boolean {
        return pets.any { it.currentLatLng() != null }
    }

    /**
     * True only if a marker exists for the pid and reports itself added.
     */
    fun isPetMarkerAdded(pid: Long): Boolean {
        val marker = petMarkers[pid]
        return marker != null && marker.isAdded()
    }

    fun getScreenLocation(map: IMap, latlng: ILatLng): Point {
        return map.projection.toScreenLocation2(latlng)
    }

    fun getMarkerScreenLocation(map: IMap, marker: IMarker): Point {
        return map.projection.toScreenLocation2(marker.position)
    }

    /**
     * Marks the pid so the next single-pet locatedInMap after it is located zooms to 17 once.
     */
    fun addPendingZoom(pid: Long) {
        zoomPending[pid] = true
    }

    /**
     * Creates the card once per pid and wires its data updates to updateMarker plus a cluster icon
     * refresh. It also registers a "Location" listener on the pet's tracker extras, whose
     * subscription moves the markers and runs onLocationUpdated. The listener and its disposable
     * are stored so removeDisabledPets can undo both.
     */
    private fun addPetCard(user: UserRecord, pet: BasePetRecord) {
        AppLog.debugWithTag(TAG, "location = ${pet.currentLatLng()}")
        if (petCards.containsKey(pet.pid)) return

        PetMarkerCardView(user, pet).apply {
            petCards[pet.pid] = this
            setUpdateEnabled(cardsVisible)
            setDataUpdateListener { pet, bm, position, anchor ->
                AppLog.debugWithTag(TAG, "setDataUpdateListener = $position")
                updateMarker(pet, bm, position, anchor)
                refreshClusterIcons()
            }
        }

        pet.notNullTrackerExtras.apply {

            val fieldChangeListener = FieldChangeRxListener()
            fieldChangeListener.addRxListener("Location") { observable ->
                listenerDisposables[fieldChangeListener] = observable
                    .runRxUIThread {
                        toLocationData()?.let { location ->
                            movePetMarkerPosition(pet, location.latLng)
                            onLocationUpdated(pet, location)
                        }
                    }

            }
            addPropertyChangeListener(fieldChangeListener)
            petListeners[pet] = fieldChangeListener
        }
    }

    /**
     * Re-renders each cluster icon from its current state so card updates show inside clusters.
     */
    private fun refreshClusterIcons() {
        for ((pid, marker) in petClusterMarkers) {
            val clusterView = petMarkerCardViewSet[pid] ?: continue
            marker.setIcon2(clusterView.renderCurrent())
        }
    }

    /**
     * The value is stored so cards created later start in the same state.
     */
    fun setCardsVisible(value: Boolean) {
        cardsVisible = value
        for ((_, card) in petCards) {
            card.setUpdateEnabled(cardsVisible)
        }
    }

    /**
     * Clears track state for every non-locatable pet, but only while autoZoom is on.
     */
    fun resetUnlocatablePetTracks() {
        if (!autoZoom) return
        for (pet in pets) {
            if (!pet.isLocatable()) resetPetTrack(pet)
        }
    }

    /**
     * 选中宠物。
     *
     * @param selectedPet 指定选中的宠物，传 null 时选中全部宠物。
     */
    fun selectPet(
        selectedPet: BasePetRecord? = null,
    ) {
        // A null argument matches every pet, so all pets become selected.
        selectedPets.clear()
        pets.filter { it.pid == selectedPet?.pid || selectedPet == null }.forEach { pet ->
            selectedPets.add(pet)
        }

        for (pet in pets) {
            val card = petCards[pet.pid] ?: continue
            card.setBig(selectedPets.contains(pet))
        }

        // A cluster that contains the pet overrides its individual marker, because the cluster
        // loop runs last. Hidden individual markers are never chosen.
        var selectedMarker: IMarker? = null
        for ((pid, marker) in petMarkers) {
            if (marker.isVisible && selectedPet != null && pid == selectedPet.pid) {
                selectedMarker = marker
            }
        }
        for ((key, marker) in petClusterMarkers) {
            val value = petMarkerCardViewSet[key] ?: continue
            marker.setIcon2(value.renderWithSelection(selectedPet?.pid))
            if (value.containsPet(selectedPet)) {
                selectedMarker = marker
            }
        }
        // Restacks before panning so the selection boost applies at once.
        refreshZIndexMap()

        selectedMarker?.also { marker ->
            val position = marker.position ?: return@also
            map?.animateCamera(
                CameraUpdateFactory.newLatLng(position),
                300L
            )
        }

    }

    /**
     * Acts only when exactly one pet is selected.
     */
    fun openFirstPetCard() {
        if (selectedPets.size == 1) {
            selectedPets.getOrNull(0)?.pid?.let {
                focusPet(it, true)
            }
        }
    }


    /**
     * Moves the camera to the selection, skipping positions for which isFarFromZero() is false.
     * With one selected pet it centres on its trackerExtras position. The zoom is the current one,
     * 17 for a pending zoom, or 15.5 when forced or opened from cache. It jumps instead of
     * animating while the camera target fails isFarFromZero(). With several pets it frames their
     * bounds.
     */
    fun locatedInMap(isOpenCard: Boolean = false, isMustScale: Boolean = false) {
        val map = map ?: return
        if (pets.isEmpty()) return
        if (isOpenCard) openFirstPetCard()
        var targetZoom = map.cameraPosition.zoom
        if (selectedPets.size == 1) {
            val pet = selectedPets[0]
            if (pet.isLocatable() && locatedPets[pet.pid] == true) {
                targetZoom = if (zoomPending.containsKey(pet.pid)) {
                    zoomPending.remove(pet.pid)
                    17f
                } else {
                    map.cameraPosition.zoom
                }
            }
            if (isMustScale) targetZoom = 15.5F
            // A cached open always uses zoom 15.5. It clears isOpenByCache once a usable position
            // is found, so only the first call after that takes this branch.
            if (pet.isOpenByCache) {
                pet.trackerExtras?.let {
                    ILatLng(it.latitude, it.longitude)
                }?.takeIf(ILatLng::isFarFromZero)?.also {
                    map.stopAnimation()
                    val newLatLngZoom = CameraUpdateFactory.newLatLngZoom(it, 15.5f)
                    if (!map.cameraPosition.target.isFarFromZero()) {
                        map.moveCamera(newLatLngZoom)
                    } else {
                        map.animateCamera(
                            newLatLngZoom, 800L, null
                        )
                    }
                    pet.isOpenByCache = false
                }

            } else {
                pet.trackerExtras?.let {
                    ILatLng(it.latitude, it.longitude)
                }?.takeIf(ILatLng::isFarFromZero)?.also {
                    map.stopAnimation()
                    val newLatLngZoom = CameraUpdateFactory.newLatLngZoom(it, targetZoom)
                    if (map.cameraPosition.target.isFarFromZero()) {
                        map.animateCamera(
                            newLatLngZoom, 800L, null
                        )
                    } else {
                        map.moveCamera(newLatLngZoom)
                    }
                }
            }


            return
        }

        val builder = BaseLatLngBounds.Builder()
        var included = false
        selectedPets.mapNotNull { pet ->
            pet.trackerExtras?.let { ILatLng(it.latitude, it.longitude) }
        }.filter(ILatLng::isFarFromZero).forEach { latLng ->
            builder.include(latLng)
            included = true
        }
        // No selected pet has a usable position, so the camera is left alone.
        if (!included) return
        // For example, mapWidth 1080, card expand width 300 and 16dp = 48px give 1080 - 531 - 48 =
        // 501. The padding never drops below 32dp.
        val maxWidth =
            mapWidth - PetCardView.getCardExpandWidth() * 1.77f - appDpToPx(16f)
        val padding = max(
            maxWidth.toInt(), appDpToPx(32f)
        )
        val update: CameraUpdate =
            CameraUpdateFactory.newLatLngBoundsSized(
                builder.build(),
                padding,
                mapPaddingY,
                0
            )
        if (map.cameraPosition.target.isFarFromZero()) {
            val latlngList =
                selectedPets.mapNotNull { it.currentLatLng() }
            // Path length through the selected pets' positions in list order. At or beyond
            // map.getMaxDistance(), only the first usable pet is shown, at targetZoom.
            val distance = ISphericalUtil.computeLength(
                latlngList
            )
            if (distance >= map.getMaxDistance()) {
                selectedPets.asSequence()
                    .mapNotNull { it.currentLatLng() }
                    .firstOrNull { it.isFarFromZero() }
                    ?.also {
                        map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                ILatLng(
                                    it.latitudeValue,
                                    it.longitudeValue
                                ), targetZoom
                            ), 400L, null
                        )
                    }
                return
            } else {
                // Max zoom is capped at 15.5 for the fitting animation and restored to 24 whether
                // the animation finishes or is cancelled.
                map.setMaxZoomLevel(15.5f)
                map.animateCamera(
                    update,
                    400L,
                    object : ICancelableCallback {
                        override fun onFinish() {
                            map.setMaxZoomLevel(24.0f)
                        }

                        override fun onCancel() {
                            map.setMaxZoomLevel(24.0f)
                        }
                    }
                )

            }
        } else {
            // With no usable camera target, the bounds are applied instantly and the resulting
            // zoom is checked afterwards.
            map.moveCamera(update)
            val nextZoom = map.cameraPosition.zoom
            // If the fitted zoom is 4 or less, the camera jumps to the first usable pet at
            // targetZoom instead.
            if (nextZoom <= 4f) {
                selectedPets.asSequence()
                    .mapNotNull { it.currentLatLng() }
                    .firstOrNull { it.isFarFromZero() }
                    ?.also {
                        map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                ILatLng(
                                    it.latitudeValue,
                                    it.longitudeValue
                                ), targetZoom
                            )
                        )
                    }
                return
            }
            // Keeps the current target but lowers the zoom to 15.5.
            if (nextZoom > 15.5f) {
                map.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder(
                            map.cameraPosition
                        )
                            .setZoom(15.5f)
                            .build()
                    )
                )
            }
        }
    }


    /**
     * 模拟定位：为宠物生成假坐标点，轨迹上抖动
     */
    fun updateMockLocation(pet: BasePetRecord, mockLatlng: ILatLng? = null) {
        // Needs a bound map, a tracker and a current tracker location. Without a given point,
        // latitude and longitude each shift by (random - 0.5) / 20, which is up to 0.025 degrees
        // either way.
        val map = map ?: return
        if (!pet.hasTracker()) return

        val currentLatLng =
            pet.trackerExtras?.toLocationData()?.latLng ?: return

        // 基于现有坐标生成随机偏移（模拟GPS抖动）
        val newLatlng =
            mockLatlng
                ?: ILatLng(
                    (currentLatLng.latitudeValue + (Math.random() - 0.5) / 20),
                    (currentLatLng.longitudeValue + (Math.random() - 0.5) / 20)
                )
        // A missing track is created, attached and seeded with the tracker's current location
        // before the mock point is appended, as in onLocationUpdated.
        val mockLocation =
            LocationData(
                newLatlng,
                9.0,
                System.currentTimeMillis()
            )
        // 将模拟位置添加到轨迹线
        (polyLines[pet.pid] ?: PolyLineHolder(pet, true).apply {
            attachMap(map)
        }.also { polyLine ->
            polyLines[pet.pid] = polyLine
            pet.trackerExtras?.toLocationData()?.let(polyLine::addLocation)
        }).addLocation(mockLocation)

    }

    /**
     * Restacks all markers. Card markers, both pet and cluster, are ranked by screen y, so a card
     * lower on screen draws above cards higher up. The value is CARD_Z_BASE + rank, plus 3000 if
     * selected, otherwise 2000 for an expanded cluster, otherwise OPEN_GPS_Z_OFFSET for a
     * locatable pet. For example, the third card from the top, if selected, gets 5000 + 2 + 3000 =
     * 8002. Only visible pet markers receive the selected or locatable boost.
     */
    private fun refreshZIndexMap() {
        val map = map ?: return
        SystemClock.uptimeMillis()
        val openGpsMapPidSet = pets.asSequence()
            .filter { it.isLocatable() }
            .map { it.pid }
            .toHashSet()

        val cardMarkers = ArrayList<IMarker>()
        petMarkers.asSequence().map { it.value }.toCollection(cardMarkers)
        petClusterMarkers.asSequence().map { it.value }.toCollection(cardMarkers)
        val selededMarker = petMarkers.asSequence()
            .filter { entry -> selectedPets.any { it.pid == entry.key } }
            .map { it.value }
            .filter { it.isVisible }
            .toHashSet()
        val openGPSMarker = petMarkers.asSequence()
            .filter { openGpsMapPidSet.contains(it.key) }
            .map { it.value }
            .filter { it.isVisible }
            .toHashSet()
        val expandClurster = petMarkerCardViewSet.asSequence()
            .filter { it.value.isExpanded() }
            .mapNotNull { petClusterMarkers[it.key] }
            .toHashSet()
        // 卡片按屏幕纵坐标排序，越靠下越在上层
        cardMarkers.asSequence()
            .sortedBy { map.projection.toScreenLocation2(it.position).y }
            .forEachIndexed { index, marker ->
                var zIndex = CARD_Z_BASE.toFloat() + index
                if (selededMarker.contains(marker)) {
                    zIndex += 3000
                } else if (expandClurster.contains(marker)) {
                    zIndex += 2000
                } else if (openGPSMarker.contains(marker)) {
                    zIndex += OPEN_GPS_Z_OFFSET
                }
                marker.setZIndexValue(zIndex)
            }

        // Dots use the same ranking from DOT_Z_BASE. Boosted dots move into the card range, 500
        // below the matching card boost. For example, a selected dot at rank 2 gets 5000 + 2 +
        // 3000 - 500 = 7502, while a plain dot at that rank gets 202.
        val dotMarkerList = ArrayList<IMarker>()
        dotMarkers.asSequence().map { it.value }.toCollection(dotMarkerList)
        petClusterDotMarkers.asSequence().map { it.value }.toCollection(dotMarkerList)
        val selededDotMarker = dotMarkers.asSequence()
            .filter { entry -> selectedPets.any { it.pid == entry.key } }
            .map { it.value }
            .filter { it.isVisible }
            .toHashSet()
        val expandDotClurster = petMarkerCardViewSet.asSequence()
            .filter { it.value.isExpanded() }
            .mapNotNull { petClusterDotMarkers[it.key] }
            .toHashSet()
        val openGPSDotMarker = dotMarkers.asSequence()
            .filter { openGpsMapPidSet.contains(it.key) }
            .map { it.value }
            .filter { it.isVisible }
            .toHashSet()
        // 突出显示的圆点位于对应卡片层级之下 500
        dotMarkerList.asSequence()
            .sortedBy { map.projection.toScreenLocation2(it.position).y }
            .forEachIndexed { index, marker ->
                val offset = index.toFloat()
                var zIndex = DOT_Z_BASE + offset
                if (selededDotMarker.contains(marker)) {
                    zIndex = CARD_Z_BASE + offset + 3000 - 500
                } else if (expandDotClurster.contains(marker)) {
                    zIndex = CARD_Z_BASE + offset + 2000 - 500
                } else if (openGPSDotMarker.contains(marker)) {
                    zIndex = CARD_Z_BASE + offset + OPEN_GPS_Z_OFFSET - 500
                }
                marker.setZIndexValue(zIndex)
            }
    }

    /**
     * Re-renders each expanded cluster with renderToggled, passing the pid of the pet pressed in
     * the current gesture. That pid is null after an unhandled down or a cancelling move.
     */
    fun collapseExpandedClusters() {
        for ((pid, marker) in petClusterMarkers) {
            val clusterView = petMarkerCardViewSet[pid] ?: continue
            if (!clusterView.isExpanded()) continue
            marker.setIcon2(clusterView.renderToggled(selectedPet?.pid))
        }
    }

    /**
     * Returns true for gestures that started on a card or cluster and stayed within the touch
     * slop.
     */
    fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        val map = map ?: return false
        when (event.action) {
            // Hit test checks pet cards first, then clusters. A later hit replaces an earlier one
            // unless the earlier marker's zIndex is strictly higher, so the top-most marker under
            // the finger wins. An expanded cluster hits only on one of its pets, while a collapsed
            // one hits on the marker and selects no pet.
            MotionEvent.ACTION_DOWN -> {
                selectedPet = null
                selectedCluster = null
                touchHandled = false
                lastTouchX = event.x
                lastTouchY = event.y
                touchDownX = event.x
                touchDownY = event.y
                selectedMarker = null
                selectedDepth = 0f
                for ((pid, marker) in petMarkers) {
                    if (!isPetVisible(pid)) continue
                    val pet = petById[pid] ?: continue
                    if (selectedMarker != null && selectedDepth > (marker.zIndex ?: 0f)) continue
                    val card = petCards[pid] ?: continue
                    if (!card.getScreenBounds(map, marker.position).contains(event.x, event.y)) continue
                    selectedPet = pet
                    selectedMarker = marker
                    selectedDepth = marker.zIndex ?: 0f
                }
                for ((pid, clusterView) in petMarkerCardViewSet) {
                    val marker = petClusterMarkers[pid] ?: continue
                    if (selectedMarker != null && selectedDepth > (marker.zIndex ?: 0f)) continue
                    if (clusterView.isExpanded()) {
                        val (hit, pet) = clusterView.findTouchedPet(map, marker.position, event.x, event.y)
                        if (!hit) continue
                        selectedCluster = clusterView
                        selectedPet = pet
                    } else {
                        if (!clusterView.isTouchOnMarker(map, marker.position, event.x, event.y)) continue
                        selectedCluster = clusterView
                        selectedPet = null
                    }
                    selectedMarker = marker
                    selectedDepth = marker.zIndex ?: 0f
                }
                touchHandled = selectedPet != null || selectedCluster != null
                // A press on empty map collapses any expanded cluster.
                if (!touchHandled) collapseExpandedClusters()
                return touchHandled
            }
            // Reports the pressed pet, updates cluster icons, restacks and pans to the pressed
            // marker.
            MotionEvent.ACTION_UP -> {
                val pet = selectedPet
                if (pet != null) {
                    onPetClick?.invoke(pet)
                }
                for ((pid, marker) in petClusterMarkers) {
                    val clusterView = petMarkerCardViewSet[pid] ?: continue
                    val clicked = selectedCluster
                    // && binds tighter than ||, so this branch covers the pressed cluster and
                    // every collapsed cluster. The pressed cluster, if collapsed, is toggled, and
                    // the others highlight the pressed pet when one exists. Expanded clusters that
                    // were not pressed fall through and are toggled below.
                    if (clicked != null && pid == clicked.getPid8() || !clusterView.isExpanded()) {
                        if (selectedCluster?.getPid8() == pid && !clusterView.isExpanded()) {
                            marker.setIcon2(clusterView.renderToggled(pet?.pid))
                            continue
                        }
                        if (pet != null) {
                            marker.setIcon2(clusterView.renderWithSelection(pet.pid))
                        }
                        continue
                    }
                    marker.setIcon2(clusterView.renderToggled(pet?.pid))
                }
                selectedMarker?.let { marker ->
                    refreshZIndexMap()
                    map.animateCamera(
                        CameraUpdateFactory.newLatLng(marker.position),
                        300L
                    )
                }
                selectedPet = null
                selectedCluster = null
                return touchHandled
            }
            // Once the finger drifts beyond the touch slop from the down point, the gesture is
            // released and expanded clusters collapse.
            MotionEvent.ACTION_MOVE -> {
                if (!touchHandled) return false
                val dx = event.x - touchDownX
                val dy = event.y - touchDownY
                if (abs(dx) > getTouchSlop() || abs(dy) > getTouchSlop()) {
                    selectedPet = null
                    selectedCluster = null
                    selectedMarker = null
                    touchHandled = false
                }
                lastTouchX = event.x
                lastTouchY = event.y
                if (!touchHandled) collapseExpandedClusters()
                return touchHandled
            }
            else -> return false
        }
    }

    /**
     * Rebuilds clusters from current screen positions. With ignoreSameZoom true it returns early
     * while zoom, bearing and pet marker count match the last run. It also does nothing when
     * disabled, when no map is bound or when there are no pet markers.
     */
    fun compat(ignoreSameZoom: Boolean = false) {
        if (!enabled) return
        SystemClock.uptimeMillis()
        val map = map ?: return
        val zoom = map.cameraPosition.zoom
        val bearing = map.cameraPosition.bearing
        if (petMarkers.size == 0) return
        if (zoom.isNearlyEqualFloat(lastZoom) && bearing.isNearlyEqualFloat(lastBearing) &&
            ignoreSameZoom && lastMarkerCount == petMarkers.size
        ) return
        lastMarkerCount = petMarkers.size
        lastZoom = zoom
        lastBearing = bearing

        // Pids of the first expanded cluster. They are captured before clearMarkers drops the
        // cluster views, so the expansion can carry over to the rebuilt cluster.
        val expandedPids = (petMarkerCardViewSet.entries.firstNotNullOfOrNull { entry ->
            if (entry.value.isExpanded()) entry.value.getMarkerViews()?.map { it.pet.pid } else null
        } ?: emptyList()).toSet()
        // 0L is used when nothing is selected.
        val firstSelectedPid = selectedPets.getOrNull(0)?.pid ?: 0L
        val contains = expandedPids.contains(firstSelectedPid)
        clearMarkers()
        map.projection.getVisibleRegion().getLatLngBounds()

        // Only markers whose pet is not reported locatable by isLocatable() take part in
        // clustering. Their screen points are taken in descending zIndex order.
        val visiblePetPositions = petMarkers.asSequence()
            .filter { !(petById[it.key]?.isLocatable() == true) }
            .sortedByDescending { it.value.zIndex }
            .map { it.key to PointF(map.projection.toScreenLocation2(it.value.position)) }
            .toMap()

        // 贪心聚类：每轮取邻近点最多（同数时距离和最小）的一组
        val remaining = visiblePetPositions.map { it.key }.toHashSet()
        // In each round, every remaining pid gathers itself plus all remaining pids within
        // CROSS_DISTANCE. The largest group wins, ties go to the smaller distance sum, and the
        // winners leave the pool. For example, with a 72px threshold and distances A-B 40, B-C 50
        // and A-C 90, B's group {A,B,C} beats the pairs, so three pets merge although A and C are
        // 90px apart.
        val clusters = mutableListOf<List<Long>>()
        while (remaining.isNotEmpty()) {
            var bestCluster: List<Long> = ArrayList()
            var bestCount = 0
            var bestDistance = 0.0
            for (pid in remaining) {
                val candidate = ArrayList<Long>()
                var count = 0
                var distanceSum = 0.0
                for (value2 in remaining) {
                    if (pid == value2) {
                        count++
                        candidate.add(value2)
                        continue
                    }
                    val distance = visiblePetPositions[pid]!!.distanceF(visiblePetPositions[value2]!!)
                    if (distance <= CROSS_DISTANCE) {
                        distanceSum += distance
                        count++
                        candidate.add(value2)
                    }
                }
                // The first candidate always wins because its count is at least 1, so bestCluster
                // is never empty and the loop ends.
                if (count > bestCount || count == bestCount && bestDistance > distanceSum) {
                    bestCount = count
                    bestCluster = candidate
                    bestDistance = distanceSum
                }
            }
            clusters.add(bestCluster)
            remaining.removeAll(bestCluster)
        }

        var expandedAssigned = false
        for (cluster in clusters) {
            if (cluster.isEmpty()) continue
            // Groups of one are not clusters, so their pets keep individual markers.
            if (cluster.size <= 1) continue
            val petsList = cluster.asSequence().mapNotNull { petById[it] }.toList()
            if (petsList.isEmpty()) continue
            val firstPet = petsList.first()
            // The cluster is keyed by the pid of its first pet, which also picks the dot color.
            val clusterPid = firstPet.pid
            // Adding to clusterPidSets hides these pets' own markers in the visibility pass below.
            clusterPidSets.addAll(cluster)
            val cards = petsList.mapNotNull { petCards[it.pid] }.toList()
            val center = calculateCenter(
                visiblePetPositions.filter { cluster.contains(it.key) }.map { it.value }.toTypedArray()
            )
            val clusterView = MultiPetMarkerCardView(context, clusterPid)
            petMarkerCardViewSet[clusterPid] = clusterView
            // The cluster sits at the mean screen point of its members, converted back to map
            // coordinates.
            val latLng = map.projection.fromScreenLocation(center.toPoint())
            // Expands if it holds the first selected pet and that pet was in the previously
            // expanded cluster, or if every member was. Only the first such cluster is rendered
            // expanded.
            val expand = contains && cluster.contains(firstSelectedPid) ||
                cluster.all { expandedPids.contains(it) }
            val bitmap = clusterView.renderMarkers(
                cards,
                selectedPets.firstOrNull()?.pid,
                expand && !expandedAssigned
            )
            if (expand) expandedAssigned = true
            val clusterOptions = IMarkerOptions().apply {
                setPosition(latLng)
                setAlpha(0.9f)
                setIconWithScale(bitmap)
                // Anchored at bottom centre, so the card sits above the dot placed at the same
                // point.
                setAnchorPoint(PointF(0.5f, 1.0f))
                setVisible(true)
            }
            petClusterMarkers[clusterPid] = map.addMarker(clusterOptions)
            val dotOptions = IMarkerOptions().apply {
                setVisible(true)
                setIconWithScale(createColorDotBitmap(firstPet.colorIndex))
                setPosition(latLng)
                setClickable(false)
                setAnchor(0.5f, 0.5f)
            }
            petClusterDotMarkers[clusterPid] = map.addMarker(dotOptions)
        }
        // Applies clustered or disabled visibility to every individual marker after the clusters
        // are built.
        for ((pid, marker) in petMarkers) {
            marker.isVisible = isPetVisible(pid)
        }
        for ((pid, marker) in dotMarkers) {
            marker.isVisible = isPetVisible(pid)
        }
        refreshZIndexMap()
    }

    fun isAutoZoom(): Boolean {
        return autoZoom
    }

    fun setAutoZoom(z: Boolean) {
        autoZoom = z
    }

}
