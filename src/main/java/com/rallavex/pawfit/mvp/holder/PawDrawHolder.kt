/*
 * Draws a pet's trip records as markers on a map and handles their selection, info windows and
 * touch hit-testing. drawTrips clears old state, then emits batch numbers on an IO thread with a
 * 160 ms pause between them; on the main thread each batch adds up to 100 markers. The first
 * record gets a start card, the last gets a placeholder that is later swapped for the pet card,
 * and each record in between gets a coloured, rotated paw icon. markers and markerZIndices are
 * parallel lists whose positions equal trip indices, and selection, touch handling and z-order
 * restoring all rely on that. attachMap must run before drawing or selecting, which return early
 * without a map, and unRegister undoes it.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context.LAYOUT_INFLATER_SERVICE
import com.rallavex.base.ext.toBitmap
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.rallavex.base.ext.createViewBitmap
import com.rallavex.base.ext.createTransparentBitmap
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.imap.BaseInfoWindowAdapter
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.OnInfoWindowClickListener
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.ISphericalUtil
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewPawNormalBinding
import com.rallavex.pawfit.databinding.ViewPawSelectedBinding
import com.rallavex.pawfit.databinding.ViewTripInfoWindowBinding
import com.rallavex.pawfit.databinding.ViewTripWifiInfoWindowBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.runDelayed
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.holder.ITripDrawHolder.TripWithIndex
import com.rallavex.pawfit.mvp.ui.holder.PetTripCard
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class PawDrawHolder : ITripDrawHolder {

    /**
     * Side length in pixels of the square cacheBitmap that attachMap creates.
     */
    private val width by lazy { appDpToPx(17f) }

    private var petTripCard: PetTripCard? = null

    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val bgPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }
    }
    /**
     * Transparent 38 dp icon for the temporary marker that showTripInfo adds so that a middle
     * point can show an info window.
     */
    private val transBitmap by lazy { createTransparentBitmap(appDpToPx(38f)) }
    /**
     * Each binding is inflated once and then reused, so every render restyles and redraws the same
     * view instance.
     */
    private val normalViewBinding by lazy { ViewPawNormalBinding.inflate(getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater) }
    private val infoWiFiViewBinding by lazy { ViewTripWifiInfoWindowBinding.inflate(getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater) }
    private val infoViewBinding by lazy { ViewTripInfoWindowBinding.inflate(getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater) }
    private val selectedViewBinding by lazy { ViewPawSelectedBinding.inflate(getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater) }
    /**
     * Hours:minutes format used for the title text and for both info window layouts.
     */
    private val df by lazy { newFormat("HH:mm") }

    /**
     * Pending delayed selection scheduled on ACTION_UP; hideInfoWindows cancels it.
     */
    private var touchDelayDisposable: Disposable? = null

    /**
     * Trip index hit on ACTION_DOWN. It is cleared when nothing was hit or the finger moves past
     * the touch slop, and ACTION_UP reads it.
     */
    private var touchIndex: Int? = null

    /**
     * Down position kept as the origin for the slop check on ACTION_MOVE.
     */
    private var touchDownX = 0f

    private var touchDownY = 0f

    private var map: IMap? = null

    /**
     * Created together with canvas in attachMap and recycled in unRegister.
     */
    private var cacheBitmap: Bitmap? = null

    private var canvas: Canvas? = null

    /**
     * Transparent marker added only to host the info window of a middle point; hideInfoWindows and
     * clear remove it.
     */
    private var tempMarker: IMarker? = null

    /**
     * Marker whose info window is open: the start or end marker itself, or tempMarker for a middle
     * point.
     */
    private var showingMarker: IMarker? = null

    /**
     * 收到一个原点
     */
    private var onIndexSelected: ((Int) -> Unit)? = null

    /**
     * text change
     */
    private var onTextUpdated: ((String) -> Unit)? = null

    /**
     * trips 画完
     */
    private var onFinished: (() -> Unit)? = null

    /**
     * Currently highlighted marker. selectMarker compares it with the new marker to detect a
     * repeat selection, which skips restyling.
     */
    private var selectedMarker: IMarker? = null

    /**
     * Half-sizes in pixels of the square hit areas. They are refreshed each time a bitmap of that
     * kind is rendered and stay 0 until then, so a hit then needs the exact projected point.
     */
    private var selectedRadius = 0
    private var normalRadius = 0

    /**
     * Timer from closeInfoWindowsLater; clear and selectMarker cancel it.
     */
    private var dismissDisposable: Disposable? = null

    /**
     * Batch-drawing subscription; disposing it stops any further batches from adding markers.
     */
    private var drawDisposable: Disposable? = null

    /**
     * Holds one marker per trip record at the record's index, in the order drawTrips adds them.
     */
    private val markers = arrayListOf<IMarker>()
    /**
     * Stored z-index for each marker at the same position, used to put a deselected marker back in
     * its layer.
     */
    private val markerZIndices = arrayListOf<Float>()

    /**
     * Trips last passed to drawTrips; its size decides which indices count as start (0) and end
     * (size - 1).
     */
    private var trips: List<TripRecord> = emptyList()

    override fun setIndexListener(l: ((Int) -> Unit)?) {
        onIndexSelected = l
    }

    override fun getIndexListener(): ((Int) -> Unit)? {
        return onIndexSelected
    }

    override fun getTitleListener(): ((String) -> Unit)? {
        return onTextUpdated
    }

    override fun setTitleListener(m: ((String) -> Unit)?) {
        onTextUpdated = m
    }

    override fun getFinishListener(): (() -> Unit)? {
        return onFinished
    }

    override fun setFinishListener(n: (() -> Unit)?) {
        onFinished = n
    }

    /**
     * Info windows are hidden first so the temporary marker goes too. Drawing is disposed before
     * the lists are emptied, so no late batch can add markers to a cleared holder. trips itself is
     * kept.
     */
    override fun clear() {
        hideInfoWindows()
        showingIndex = -1
        tempMarker?.remove()
        tempMarker = null
        petTripCard?.release()
        petTripCard = null
        dismissDisposable = dismissDisposable?.disposeAndNull()
        drawDisposable = drawDisposable?.disposeAndNull()
        selectedMarker = null
        markers.forEach {
            it.remove()
        }
        markers.clear()
        markerZIndices.clear()
    }

    override fun closeInfoWindows() {
        hideInfoWindows()
    }

    override fun closeInfoWindowsLater() {
        // Hides the windows after 2 seconds unless selectMarker or clear cancels the timer first.
        dismissDisposable = runDelayed(2L, TimeUnit.SECONDS) {
            hideInfoWindows()
        }
    }

    override fun drawTrips(
        pet: BasePetRecord,
        trips: List<TripRecord>
    ) {
        // Whatever the input, the previous drawing is wiped first.
        clear()
        if (trips.isEmpty()) {
            this.trips = trips
            onFinished?.invoke()
        } else {
            // With trips but no attached map, the method returns silently and onFinished is not
            // called.
            val map = this.map ?: return
            val latLngs = trips
            val size = latLngs.size

            this.trips = latLngs
            Logger.d("latLngs size = ${latLngs.size}")
            var startX = 0f

            petTripCard = PetTripCard()

            // emitIndexes gets size / 100 and emits 0 through that value. For 250 records it emits
            // 0, 1 and 2, covering indices 0–99, 100–199 and 200–249. For 200 records batch 2 is
            // emitted but adds nothing.
            drawDisposable = Observable.create<Int> { emitter ->
                emitIndexes(size / 100, emitter)
            }.subscribeOnIo().observeOnMainThread().subscribe({ temp ->
                repeat(100) { index ->
                    val i = temp * 100 + index
                    // Only this index is skipped, but every later index in the batch is also past
                    // the end, so the batch ends here in effect.
                    if (i >= size) {
                        return@repeat
                    }
                    val date: TripRecord = latLngs[i]
                    val pos = date.toPosition()
                    // The last record is tested before the first, so a single-record trip gets
                    // only the end placeholder.
                    if (i == size - 1) {
                        val markerOptions = IMarkerOptions().apply {
                            petTripCard?.getAnchorPoint()?.let {
                                setAnchorPoint(it)
                            }
                            petTripCard?.createPlaceholder()?.let {
                                setIconWithScale(it)
                            }
                            // The end card (10001) sits above the start card (10000), which sits
                            // above all the paw markers, whose z-index starts at 0.
                            setZIndex(10001.0F)
                            setClickable(true)
                            setPosition(pos)
                        }
                        val marker = map.addMarker(markerOptions)
                        marker.tagValue = TripWithIndex(date, i)
                        markers.add(marker)
                        markerZIndices.add(10001.0f)
                    } else if (i == 0) {

                        val cardStart = petTripCard?.captureStartCard()
                        val options = IMarkerOptions().apply {
                            if (cardStart != null) setIconWithScale(cardStart)
                            setZIndex(10000.0F)
                            petTripCard?.getAnchorPoint()?.let {
                                setAnchorPoint(it)
                            }
                            setClickable(true)
                            setPosition(pos)
                        }
                        val marker = map.addMarker(options)
                        markerZIndices.add(10000.0F)
                        marker.tagValue = TripWithIndex(date, i)
                        markers.add(marker)
                    } else {
                        // A middle paw is coloured by its position in the trip. Its z-index rises
                        // by 0.01 per point, so later points draw above earlier ones.
                        val startBitmap = createNormalBitmap(i, size)
                        val options = IMarkerOptions().apply {
                            setZIndex(startX)
                            setIconWithScale(startBitmap)
                            setAnchor(0.5f, 0.5f)
                            setClickable(true)
                            setPosition(pos)
                            setFlat(true)
                            // The paw is rotated to the compass heading from this record towards
                            // the next one, so it points along the path.
                            val rotateBearing = when {
                                size <= 1 -> {
                                    0f
                                }

                                i < size - 1 -> {
                                    val nextPos = latLngs[i + 1].toPosition()
                                    ISphericalUtil.computeHeading(pos, nextPos)
                                }

                                else -> {
                                    val lastPos = latLngs[i - 1].toPosition()
                                    ISphericalUtil.computeHeading(lastPos, pos)
                                }
                            }
                            setRotateAngle(rotateBearing)
                        }
                        val marker = map.addMarker(options)
                        startX += 0.01f
                        markerZIndices.add(startX)
                        marker.tagValue = TripWithIndex(date, i)
                        markers.add(marker)

                    }
                }
            }, {
                // On error onFinished still fires, but the pet card is never attached.
                onFinished?.invoke()
            }, {
                // On completion the pet card is rendered and then replaces the placeholder icon on
                // the last marker, which is the end record.
                petTripCard?.attachPetCard(pet) { bm ->
                    markers.lastOrNull()?.setIconBitmap(bm)
                }
                onFinished?.invoke()
            })
        }
    }

    /**
     * Runs on the IO thread. The 160 ms sleep after each emission paces the drawing on the main
     * thread. A negative count emits nothing but still completes.
     */
    private fun emitIndexes(i: Int, emitter: ObservableEmitter<Int>) {
        if (i >= 0) {
            repeat(i + 1) {
                emitter.onNext(it)
                Thread.sleep(80L * 2)
            }
        }
        emitter.onComplete()
    }

    override fun unRegister() {
        // clear runs first while the map is still set, so the markers can be removed from it.
        clear()
        map?.setOnInfoWindowClickListener(null)
        map?.setInfoWindowAdapter(null)
        map = null
        canvas = null
        cacheBitmap?.recycle()
        cacheBitmap = null
    }

    /**
     * Trip index whose info window is open, or -1 when none is. ACTION_UP compares against it so
     * that tapping the same marker again closes the window.
     */
    private var showingIndex = -1

    override fun selectTrip(index: Int, move: Boolean, showInfo: Boolean) {
        val marker = markers.getOrNull(index)
        selectMarker(marker, move, showInfo)
    }

    /**
     * The previous selection is restored to its normal icon and stored z-index; start and end
     * markers keep their card icons. Selecting the same marker again skips the restyle but still
     * updates the text, moves the camera and shows the info window. A null or untagged marker only
     * restores the previous one.
     */
    fun selectMarker(marker: IMarker?, move: Boolean, showInfo: Boolean = true) {
        val map = this.map ?: return
        // A pending auto-dismiss from closeInfoWindowsLater must not close the window this
        // selection may open.
        dismissDisposable = dismissDisposable?.disposeAndNull()

        selectedMarker?.let { lastSelectedMarker ->
            val lastIndex =
                (lastSelectedMarker.tagValue as? TripWithIndex)?.index
            // True when the same marker is selected again, in which case it keeps its selected
            // look and open window.
            val isAttachCard = lastSelectedMarker == marker
            if (lastIndex != null && !isAttachCard) {
                if (lastIndex != trips.size - 1 && lastIndex != 0) {
                    lastSelectedMarker.setIconBitmap(createNormalBitmap(lastIndex, trips.size))
                }
                markerZIndices.getOrNull(lastIndex)?.let {
                    lastSelectedMarker.setZIndexValue(it)
                }
                hideInfoWindows()
            }
        }
        val markerTag = marker?.tagValue as? TripWithIndex
        if (marker != null && markerTag != null) {
            val index = markerTag.index
            val date = markerTag.trip.updateTime
            // The record's update time, formatted as hours:minutes, is passed to the title
            // listener.
            val text = df.format(date)
            val isAttachCard = selectedMarker == marker
            if (!isAttachCard) {
                if (index != trips.size - 1 && index != 0) {
                    val selectedBitmap =
                        createSelectedBitmap(index, trips.size)
                    marker.setIconBitmap(selectedBitmap)
                }
                // Raises the marker above its neighbours; on deselection its z-index is reset from
                // markerZIndices.
                marker.setToTop()
            }
            onTextUpdated?.invoke(text)
            selectedMarker = marker
            if (move) {
                map.stopAnimation()
                // Any running camera animation is stopped so the 300 ms move to the marker starts
                // from the current view.
                val update = CameraUpdateFactory.newLatLngZoom(marker.position)
                map.animateCamera(update, 300L)
            }
            if (showInfo) {
                showTripInfo(marker)
            }
        }
    }

    /**
     * Start and end markers open their own windows. A middle point instead gets a transparent
     * marker at the same spot with a z-index above every other used here, and that marker carries
     * the window. The window view comes from the adapter set in attachMap, read from the shared
     * TripWithIndex tag.
     */
    private fun showTripInfo(marker: IMarker) {
        hideInfoWindows()
        val map = this.map ?: return
        val fixedSize = trips.size
        val withIndex = marker.tagValue as? TripWithIndex ?: return
        this.showingIndex = withIndex.index
        showingMarker = if (withIndex.index == fixedSize - 1) {
            marker
        } else if (withIndex.index == 0) {
            marker
        } else {
            val pos = trips[withIndex.index].toPosition()
            val options = IMarkerOptions().apply {
                setZIndex(2.1474836E9f)
                setIconWithScale(transBitmap)
                setAnchor(0.5f, 0.5f)
                setClickable(true)
                setPosition(pos)
                setFlat(true)
                setRotateAngle(0f)
            }
            val infoMarker = map.addMarker(options)
            infoMarker.tagValue = withIndex
            tempMarker = infoMarker
            infoMarker
        }
        Logger.d("TouchIndex: show $showingMarker")
        showingMarker?.showInfoWindow()
    }

    private fun hideInfoWindowOf(marker: IMarker?) {
        marker?.hideInfoWindow()
    }

    /**
     * can handle touch?
     */
    fun handleGoogleMapTouchEvent(e: MotionEvent?): Boolean {
        // Returns false when there is no map or event, so the caller's default map handling goes
        // ahead.
        val map = this.map ?: return false
        val event = e ?: return false
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                touchDownX = x
                touchDownY = y
                val fixedSize = trips.size
                val selectedIndex = (selectedMarker?.tagValue as? TripWithIndex)?.index
                // markers are tested from the last trip to the first; the hit is stored as the trip index
                val index = trips.reversed().withIndex().firstOrNull {
                    // it.index counts from the end. With 5 trips, reversed index 0 maps to trip 4
                    // and reversed index 4 maps to trip 0, so markers drawn on top are tested
                    // first.
                    val index = it.index + 1
                    val mapIndex = fixedSize - index
                    val trip = it.value
                    val point = map.projection.toScreenLocation2(trip.toPosition())
                    // A middle point is hit inside a square around its projected point. Start and
                    // end cards are hit inside a box as wide as the card, centred on the point,
                    // reaching from one card height above the point down to it.
                    val isNormal = mapIndex != fixedSize - 1 && mapIndex != 0
                    if (isNormal) {
                        // The selected paw is drawn larger, so its hit square uses selectedRadius.
                        if (selectedIndex != null && selectedIndex == mapIndex) {
                            val tapOffset = selectedRadius
                            val result = x >= point.x - tapOffset && x <= point.x + tapOffset
                                    && y >= point.y - tapOffset && y <= point.y + tapOffset
                            if (result) {
                                Logger.d("TouchIndex = $mapIndex, selected $tapOffset")
                            }
                            result
                        } else {
                            val tapOffset = normalRadius
                            val result = x >= point.x - tapOffset && x <= point.x + tapOffset
                                    && y >= point.y - tapOffset && y <= point.y + tapOffset
                            if (result) {
                                Logger.d("TouchIndex = $mapIndex, normal $tapOffset")
                            }
                            result
                        }
                    } else {
                        petTripCard?.let { card ->
                            val tapOffsetW = card.getCardWidth() / 2
                            val tapOffsetH = card.getCardHeight()
                            val result = x >= point.x - tapOffsetW && x <= point.x + tapOffsetW
                                    && y >= point.y - tapOffsetH && y <= point.y
                            if (result) {
                                Logger.d("TouchIndex = $mapIndex, selected $tapOffsetW")
                            }
                            result
                        } ?: return@firstOrNull false
                    }
                }?.let { fixedSize - it.index - 1 } ?: -1
                // The hit's reversed index was turned back into a trip index as fixedSize - index
                // - 1; with 5 trips, reversed index 1 gives trip 3.
                if (index != -1) {
                    touchIndex = index
                    // Returning true on down claims the gesture for a marker tap.
                    true
                } else {
                    touchIndex = null
                    false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val disX = event.x - touchDownX
                val disY = event.y - touchDownY
                // Slop is measured from the down position.
                if (abs(disX) > getTouchSlop() || abs(disY) > getTouchSlop()) {
                    touchIndex = null
                }

                // True once no marker tap is pending, either because none was hit or because the
                // touch became a drag.
                touchIndex == null
            }

            MotionEvent.ACTION_UP -> {

                val temp = touchIndex
                if (temp != null) {
                    val marker = markers.getOrNull(temp) ?: return false
                    Logger.d("TouchIndex, showingIndex =  $showingIndex")
                    // A tap on the marker whose window is open closes it. Any other tap selects
                    // after 300 ms, and hideInfoWindows can cancel that before it runs.
                    if (showingIndex == temp) {
                        hideInfoWindows()
                    } else {
                        touchDelayDisposable = runDelayed(300L, TimeUnit.MILLISECONDS) {
                            // The listener receives the index before selectMarker moves the camera
                            // and opens the window.
                            onIndexSelected?.invoke(temp)
                            selectMarker(marker, true)
                        }
                    }
                    return true
                }
                return false
            }

            else -> false
        }
    }

    fun hideInfoWindows() {
        // A delayed selection is cancelled too, so it cannot reopen a window right after this
        // hide.
        touchDelayDisposable = touchDelayDisposable?.disposeAndNull()
        Logger.d("TouchIndex: hide")
        showingMarker?.hideInfoWindow()
        tempMarker?.remove()
        tempMarker = null
        showingMarker = null
        showingIndex = -1
    }

    override fun attachMap(map: IMap) {
        // The adapter fills shared, reused bindings, so each getInfoWindow call overwrites the
        // text in the same view. Wi-Fi records use the Wi-Fi layout; other records show a good or
        // poor locate status, chosen by isGps.
        this.map = map
        map.setOnInfoWindowClickListener(object : OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: IMarker) {
                hideInfoWindowOf(marker)
            }
        })
        map.setInfoWindowAdapter(object : BaseInfoWindowAdapter() {
            // Returning null here leaves getInfoWindow to supply the whole window.
            override fun getInfoContents(marker: IMarker?): Nothing? {
                return null
            }

            override fun getInfoWindow(marker: IMarker?): View? {
                val tag = marker?.tagValue as? TripWithIndex ?: return null
                val record = (tag.trip) ?: return null
                return if (record.isWifi()) {
                    infoWiFiViewBinding.tvWaitTime.text = df.format(record.updateTime)
                    infoWiFiViewBinding.root
                } else {
                    if (record.isGps()) {
                        infoViewBinding.tvLocateStatus.text = getString2(R.string.text_locate_good)
                        infoViewBinding.tvLocateStatus.setTextColor(getColor2(R.color.locate_good))
                    } else {
                        infoViewBinding.tvLocateStatus.text = getString2(R.string.text_locate_poor)
                        infoViewBinding.tvLocateStatus.setTextColor(getColor2(R.color.locate_poor))
                    }
                    infoViewBinding.tvWaitTime.text = df.format(record.updateTime)
                    infoViewBinding.root
                }
            }
        })
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        cacheBitmap = bitmap
        canvas = Canvas(bitmap)
        // A fresh map starts with no info window recorded as open.
        showingIndex = -1
    }

    /**
     * Renders the selected layout in the progress colour and updates selectedRadius to 96/116 of
     * half the bitmap width, using integer maths. A 116 px bitmap gives 48.
     */
    private fun createSelectedBitmap(index: Int, sum: Int): Bitmap {
        val background = getDrawableRes(R.drawable.bg_paw_circle) as GradientDrawable
        val progressColor = progressColor(index, sum)
        background.setColor(progressColor)
        selectedViewBinding.vBg.background = background
        return selectedViewBinding.root.toBitmap().also {
            if (it.width != 0) {
                selectedRadius = it.width * 96 / 116 / 2
            }
        }
    }

    /**
     * Renders the normal layout in the progress colour and sets normalRadius to half the bitmap
     * width; a 40 px bitmap gives 20.
     */
    private fun createNormalBitmap(index: Int, sum: Int): Bitmap {
        val background = getDrawableRes(R.drawable.bg_paw_circle) as GradientDrawable
        val progressColor = progressColor(index, sum)
        background.setColor(progressColor)
        normalViewBinding.flNormalBg.background = background
        return normalViewBinding.root.toBitmap().also {
            if (it.width != 0) {
                normalRadius = it.width / 2
            }
        }
    }

    companion object {

        /**
         * progress color start
         */
        private val colorStart = intArrayOf(255, 219, 17)

        /**
         * progress color end
         */
        private val colorEnd = intArrayOf(247, 148, 29)
        /**
         * Linear blend per channel from colorStart at index 0 to colorEnd at index sum - 1, using
         * integer division that truncates toward zero. For index 5 of 11: red 255 + (-8 * 5) / 10
         * = 251, green 219 + (-71 * 5) / 10 = 184, blue 17 + (12 * 5) / 10 = 23. A sum of 0 or 1
         * returns the end colour, which also avoids dividing by zero.
         */
        fun progressColor(index: Int, sum: Int): Int {
            if (sum <= 1) {
                return Color.argb(255, colorEnd[0], colorEnd[1], colorEnd[2])
            }
            return Color.argb(
                255,
                colorStart[0] + (colorEnd[0] - colorStart[0]) * index / (sum - 1),
                colorStart[1] + (colorEnd[1] - colorStart[1]) * index / (sum - 1),
                colorStart[2] + (colorEnd[2] - colorStart[2]) * index / (sum - 1),
            )
        }
    }

}
