/*
 * Draws a pet's trip on an IMap as a chain of gradient-coloured polylines, with a pet card marker
 * on the newest point and a start card on the first point, and manages which point is selected.
 * drawTrips stores the trips, creates a PetTripCard and calls drawLines, which builds every marker
 * and line. handleMapTouchEvent hit-tests the two end cards on ACTION_DOWN, drops the tap once the
 * finger moves past the touch slop, and on ACTION_UP schedules selectTrip 300 ms later. selectTrip
 * replaces the previous selection with new markers, opens the info window of focusMarker, reports
 * the point's HH:mm time and can move the camera. attachMap must run before drawing, because every
 * map call returns early while map is null; unRegister undoes everything.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.rallavex.base.ext.createTransparentBitmap
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.BaseInfoWindowAdapter
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.OnInfoWindowClickListener
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IPolyline
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.ISphericalUtil
import com.rallavex.pawfit.R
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
import com.rallavex.pawfit.mvp.holder.ITripDrawHolder.TripWithIndex
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.ui.holder.PetTripCard
import com.orhanobut.logger.Logger
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class LineDrawHolder : ITripDrawHolder {
    companion object {
        /**
         * Upper bound on polylines per trip; with more than 50 intervals it also fixes the number
         * of gradient steps.
         */
        private const val SEGMENT_COUNT = 50
        /**
         * RGB channels (0–255) of the gradient's first colour; END_COLOR holds the last.
         */
        private val START_COLOR = intArrayOf(0xFF, 0xDB, 0x11)
        private val END_COLOR = intArrayOf(0xF7, 0x94, 0x1D)

        /**
         * Linear per-channel blend with integer division truncating toward zero: index 0 yields
         * START_COLOR and index == sum yields END_COLOR. Example with index 25 and sum 49: red 255
         * + (-8*25)/49 = 251, green 219 + (-71*25)/49 = 183, blue 17 + (12*25)/49 = 23.
         */
        fun interpolateColor(index: Int, sum: Int): Int {
            Logger.d("getColor index = $index,sum = $sum")
            // Keeps a zero sum away from the division; for any sum up to 1 the result is END_COLOR
            // whatever the index.
            if (sum <= 1) {
                return Color.argb(0xFF, END_COLOR[0], END_COLOR[1], END_COLOR[2])
            }

            return Color.argb(
                0xFF,
                START_COLOR[0] + (END_COLOR[0] - START_COLOR[0]) * index / sum,
                START_COLOR[1] + (END_COLOR[1] - START_COLOR[1]) * index / sum,
                START_COLOR[2] + (END_COLOR[2] - START_COLOR[2]) * index / sum,
            )
        }
    }

    /**
     * indexListener receives the tapped trip index when a delayed tap selection fires,
     * textListener receives the HH:mm time on each selectTrip, and drawnListener runs after
     * drawTrips.
     */
    private var indexListener: ((Int) -> Unit)? = null
    private var textListener: ((String) -> Unit)? = null
    private var drawnListener: (() -> Unit)? = null
    /**
     * lastMarker and firstMarker are the end cards; directionMarker and selectedMarker exist only
     * while a middle point is selected.
     */
    private var lastMarker: IMarker? = null
    private var firstMarker: IMarker? = null
    private var directionMarker: IMarker? = null
    private var selectedMarker: IMarker? = null
    /**
     * Alias to whichever marker shows the info window for the selection; clearSelection only nulls
     * it, because removal goes through the owning field.
     */
    private var focusMarker: IMarker? = null
    private var petCard: PetTripCard? = null
    private var selectedTrip: TripRecord? = null
    private var map: IMap? = null
    /**
     * clickTimer holds the pending tap selection, and dismissTimer holds the pending hide from
     * closeInfoWindowsLater.
     */
    private var clickTimer: Disposable? = null
    private var dismissTimer: Disposable? = null
    /**
     * Index of the end card hit on ACTION_DOWN, or null when none was hit or the gesture moved too
     * far.
     */
    private var touchIndex: Int? = null
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private val dateFormat by lazy { newFormat("HH:mm") }

    private var trips: List<TripRecord> = emptyList()
    /**
     * Every segment added by drawLines, so clear can remove them all.
     */
    private val polylines = LinkedList<IPolyline>()
    private val lineWidth by lazy { appDpToPx(6.5f).toFloat() }
    /**
     * Each binding is inflated once from the application context and reused for every info window;
     * its text is overwritten per marker.
     */
    private val infoViewBinding by lazy {
        val inflater =
            getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        ViewTripInfoWindowBinding.inflate(inflater)
    }
    private val infoWiFiViewBinding by lazy {
        val inflater =
            getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        ViewTripWifiInfoWindowBinding.inflate(inflater)
    }
    private val selectedViewBinding by lazy {
        val inflater =
            getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        ViewPawSelectedBinding.inflate(inflater)
    }
    /**
     * Icon of selectedMarker, so that marker gives the info window an anchor at the point without
     * drawing its own picture.
     */
    private val transBitmap by lazy {
        createTransparentBitmap(appDpToPx(38f))
    }

    /**
     * Drops the middle-point selection only; end markers and polylines stay on the map.
     */
    private fun clearSelection() {
        selectedMarker?.hideInfoWindow()
        selectedMarker?.remove()
        selectedMarker = null

        directionMarker?.remove()
        directionMarker = null
        selectedTrip = null

        focusMarker = null
    }

    /**
     * Same-trip calls return without change. End indices reuse the existing card markers as focus;
     * only middle indices get new markers.
     */
    private fun selectIndex(index: Int) {
        val map = map ?: return
        val trip = trips.getOrNull(index) ?: return
        if (selectedTrip == trip) {
            return
        }
        clearSelection()
        val size = trips.size
        val last = size - 1
        // With a single trip, index 0 equals last, so the pet card marker becomes the focus.
        if (index == last) {
            focusMarker = lastMarker
        } else if (index == 0) {
            focusMarker = firstMarker
        }
        // Excludes both ends, which already have card markers.
        if (index in 1 until last) {
            val position = trip.toPosition()
            val options = IMarkerOptions().apply {
                setZIndex(Int.MAX_VALUE.toFloat())
                renderSelectedIcon(
                    index,
                    last
                )?.also { setIconWithScale(it) }
                setAnchor(0.5f, 0.5f)
                setClickable(true)
                setPosition(position)
                setFlat(true)
                // Heading from this point toward the next one, so the rotated flat icon points
                // along the direction of travel.
                val angle = if (size <= 1) {
                    0f
                } else if (index < last) {
                    val next = trips[index + 1].toPosition()
                    ISphericalUtil.instance.computeHeading(position, next)
                } else {
                    val pre = trips[index - 1].toPosition()
                    ISphericalUtil.instance.computeHeading(pre, position)
                }
                setRotateAngle(angle)
            }
            // The same options are then reused for a second marker at the same position and
            // z-index, with icon, rotation and clickability overridden.
            directionMarker = map.addMarker(options)

            options.setAnchor(0.5f, 0.5f)
            options.setIconWithScale(transBitmap)
            options.setRotateAngle(0f)
            options.setClickable(false)
            selectedMarker = map.addMarker(options).apply {
                // The TripWithIndex tag is what the info window adapter reads to fill the window.
                tagValue = TripWithIndex(trip, index)
            }
            focusMarker = selectedMarker
        }
    }

    /**
     * Despite the name, this closes any open window and cancels a pending tap, then opens the info
     * window of the current focus marker.
     */
    private fun hideFocusInfo() {
        dismissWindows()
        focusMarker?.showInfoWindow()
    }

    /**
     * Tints the paw circle background with the colour for the point's place on the whole trip (sum
     * is the last index) and snapshots the selected view into a bitmap.
     */
    private fun renderSelectedIcon(
        index: Int,
        sum: Int,
    ): Bitmap? {
        val cardView = selectedViewBinding.vBg
        val drawable = getDrawableRes(R.drawable.bg_paw_circle) as GradientDrawable
        drawable.setColor(interpolateColor(index, sum))
        cardView.background = drawable
        return selectedViewBinding.root.toBitmap()
    }

    /**
     * Adds the pet card marker, then for two or more points the start card and the polylines; the
     * pet card icon is swapped in later through attachPetCard.
     */
    private fun drawLines(pet: BasePetRecord) {
        val map = this.map ?: return
        val size = trips.size
        if (size >= 1) {
            // 当前位置
            val i = size - 1
            val record = trips[i]
            val options = IMarkerOptions().apply {
                petCard?.getAnchorPoint()?.also {
                    setAnchorPoint(it)
                }
                petCard?.createPlaceholder()?.also {
                    setIconWithScale(it)
                }
                // 10001 keeps the pet card above the start card (10000); polylines start at
                // z-index 0 and selected markers use Int.MAX_VALUE.
                setZIndex(10001f)
                setClickable(true)
                val position = record.toPosition()
                setPosition(position)
            }
            lastMarker = map.addMarker(options).apply {
                tagValue = TripWithIndex(record, i)
            }

            // 第一个定位点
            if (size > 1) {
                val beginTrip = trips[0]
                val options1 = IMarkerOptions().apply {
                    petCard?.captureStartCard()?.also {
                        setIconWithScale(it)
                    }
                    setZIndex(10000f)
                    setClickable(true)
                    petCard?.getAnchorPoint()?.also {
                        setAnchorPoint(it)
                    }
                    val position = beginTrip.toPosition()
                    setPosition(position)
                }
                firstMarker = map.addMarker(options1).apply {
                    tagValue = TripWithIndex(beginTrip, 0)
                }

                var zIndex = 0f
                // 将轨迹分割为最多50个线段
                val step = i / SEGMENT_COUNT
                val remain = i % SEGMENT_COUNT
                var from = 0
                var end: Int
                for (segment in 0 until SEGMENT_COUNT) {
                    // 如果有剩余的散点，对线段就是分布每一个中间点
                    end = minOf(from + step + if (segment < remain) 1 else 0, i)
                    Logger.d("drawLines $from->$end, count = ${end - from + 1}")
                    // Stops once every interval is covered; with 4 points (step 0, remain 3)
                    // segments 0–2 take one interval each and segment 3 breaks.
                    if (end <= from) {
                        break
                    }
                    val options2 = IPolylineOptions().apply {
                        // With step 0 there are size - 1 segments, numbered up to size - 2, so the
                        // last one reaches END_COLOR; otherwise all 50 are drawn and segment 49
                        // does.
                        if (step == 0) {
                            setColor(interpolateColor(segment, size - 2))
                        } else {
                            setColor(interpolateColor(segment, SEGMENT_COUNT - 1))
                        }
                        setWidth(lineWidth)
                        withRoundCap(true)
                        setGeodesic(true)
                        setZIndex(zIndex)
                        // Each later segment sits slightly above the one before it.
                        zIndex += 0.0001f
                        // subList's upper bound is exclusive, so end + 1 includes the shared end
                        // point.
                        addAllPoints(
                            trips.subList(
                                from,
                                end + 1
                            ).mapTo(ArrayList(end - from + 2)) {
                                it.toPosition()
                            }
                        )
                    }
                    // 上一段结束点就是下一段开始点
                    from = end
                    val line = map.addPolyline(options2)
                    polylines.add(line)
                }
            }
        }
        // Replaces the placeholder icon on lastMarker with the bitmap the card delivers; with no
        // trips there is no marker to update.
        petCard?.attachPetCard(pet) {
            if (size >= 1) {
                lastMarker?.setIconBitmap(it)
            }
        }
    }

    /**
     * Returns true while a tap on an end card is being tracked or has been handled, and false
     * otherwise.
     */
    fun handleMapTouchEvent(e: MotionEvent?): Boolean {
        val map = map ?: return false
        if (e == null) return false
        val action = e.action
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                // ACTION_UP
                if (action == MotionEvent.ACTION_UP) {
                    return touchIndex?.let {
                        // Only end indices are ever stored in touchIndex; anything else returns
                        // false.
                        val latLng = (if (it == trips.size - 1) {
                            lastMarker
                        } else if (it == 0) {
                            firstMarker
                        } else {
                            null
                        }) ?: return false
                        // An untagged marker still counts as handled.
                        val tripWithIndex = latLng.tagValue as? TripWithIndex
                            ?: return true
                        val index = tripWithIndex.index
                        // Tapping the card of the trip already shown acts as a toggle and closes
                        // its window.
                        if (selectedTrip != null && tripWithIndex.trip == selectedTrip) {
                            dismissWindows()
                        } else {
                            // The selection runs after 300 ms unless dismissWindows disposes
                            // clickTimer first.
                            clickTimer = runDelayed(300L, TimeUnit.MILLISECONDS) {
                                indexListener?.invoke(index)
                                selectTrip(
                                    index,
                                    true,
                                    true
                                )
                            }
                        }
                        return@let true
                    } ?: false
                }
                return false
            }
            val dx = e.x - lastTouchX
            val dy = e.y - lastTouchY
            // Movement beyond the touch slop from the DOWN point cancels the pending tap.
            if (abs(dx) > getTouchSlop() || abs(dy) > getTouchSlop()) {
                touchIndex = null
            }
            // True keeps the tap alive; movement past the slop has already cleared touchIndex.
            return touchIndex == null
        }
        val x = e.x
        val y = e.y
        lastTouchX = x
        lastTouchY = y
        val size = trips.size

        //反向查找，从终点向起点
        var index = -1
        // Walks from the newest point back, so the end card is checked before the start card and
        // wins where they overlap.
        for ((reverseIndex, trip) in trips.reversed().withIndex()) {
            val point = map.projection.toScreenLocation2(trip.toPosition())
            val tripIndex = size - reverseIndex - 1
            if (tripIndex == trips.size - 1 || tripIndex == 0) {
                val card = petCard
                if (card != null) {
                    val widthHalf = card.getCardWidth() / 2
                    val height = card.getCardHeight()
                    // The hit box is the card width centred on the point, extending the card
                    // height upward: a point at (500, 800) with a 200 by 120 card accepts x
                    // 400–600 and y 680–800.
                    if (x >= point.x - widthHalf && x <= point.x + widthHalf
                        && y >= point.y - height && y <= point.y
                    ) {
                        //只有两端的点才需要进行点击，随后才能选择之间的点
                        Logger.d("TouchIndex = $tripIndex, selected $widthHalf")
                        index = tripIndex
                        break
                    }
                }
            }
        }
        return if (index == -1) {
            touchIndex = null
            false
        } else {
            touchIndex = index
            true
        }
    }

    /**
     * Cancels a pending tap, hides the focus window and clears selectedTrip so the next tap on
     * that card selects it again; markers stay.
     */
    fun dismissWindows() {
        clickTimer = clickTimer?.disposeAndNull()
        focusMarker?.hideInfoWindow()
        selectedTrip = null
    }

    override fun setIndexListener(listener: ((Int) -> Unit)?) {
        this.indexListener = listener
    }

    override fun getTitleListener(): ((String) -> Unit)? {
        return textListener
    }

    override fun setFinishListener(listener: (() -> Unit)?) {
        this.drawnListener = listener
    }

    override fun getIndexListener(): ((Int) -> Unit)? {
        return indexListener
    }

    override fun getFinishListener(): (() -> Unit)? {
        return drawnListener
    }

    override fun setTitleListener(listener: ((String) -> Unit)?) {
        this.textListener = listener
    }

    /**
     * Removes every marker and line and releases the pet card, but keeps the map and listeners so
     * drawTrips can draw again.
     */
    override fun clear() {
        clickTimer = clickTimer?.disposeAndNull()
        dismissTimer = dismissTimer?.disposeAndNull()
        selectedTrip = null
        selectedMarker?.hideInfoWindow()
        lastMarker?.remove()
        lastMarker = null
        firstMarker?.remove()
        firstMarker = null
        directionMarker?.remove()
        directionMarker = null
        selectedMarker?.remove()
        selectedMarker = null
        petCard?.release()
        petCard = null
        polylines.forEach {
            it.remove()
        }
        polylines.clear()
        focusMarker = null
    }

    override fun attachMap(map: IMap) {
        this.map = map
        // A click on any info window just closes it.
        map.setOnInfoWindowClickListener(object : OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: IMarker) {
                marker.hideInfoWindow()
            }
        })
        map.setInfoWindowAdapter(object : BaseInfoWindowAdapter() {
            // Markers without a TripWithIndex tag get null; Wi-Fi points show only their time,
            // other points add a good or poor locate status by isGps.
            override fun getInfoWindow(marker: IMarker?): View? {
                val tripWithIndex = marker?.tagValue as? TripWithIndex
                val trip = tripWithIndex?.trip ?: return null
                if (trip.isWifi()) {
                    infoWiFiViewBinding.tvWaitTime.text = dateFormat.format(trip.updateTime)
                    return infoWiFiViewBinding.root
                }

                if (trip.isGps()) {
                    infoViewBinding.tvLocateStatus.text = getString2(R.string.text_locate_good)
                    infoViewBinding.tvLocateStatus.setTextColor(getColor2(R.color.locate_good))
                } else {
                    infoViewBinding.tvLocateStatus.text = getString2(R.string.text_locate_poor)
                    infoViewBinding.tvLocateStatus.setTextColor(getColor2(R.color.locate_poor))
                }

                infoViewBinding.tvWaitTime.text = dateFormat.format(trip.updateTime)
                return infoViewBinding.root
            }

            override fun getInfoContents(marker: IMarker?): View? {
                return null
            }
        })
    }

    /**
     * Order matters: dismissTimer is cancelled first so a late hide cannot close the new window,
     * and selectedTrip is set after hideFocusInfo because that call clears it through
     * dismissWindows.
     */
    override fun selectTrip(index: Int, move: Boolean, showInfo: Boolean) {
        val map = map ?: return
        val trip = trips.getOrNull(index) ?: return
        // Cancels a delayed hide scheduled by closeInfoWindowsLater, so it cannot close the window
        // opened here.
        dismissTimer = dismissTimer?.disposeAndNull()
        dismissWindows()
        selectIndex(index)
        if (showInfo) {
            hideFocusInfo()
            selectedTrip = trip
        }
        textListener?.invoke(dateFormat.format(trip.updateTime))
        if (move) {
            // Halts any running camera animation before the 300 ms move to the point.
            map.stopAnimation()
            val position = trip.toPosition()
            val camerUpdate = CameraUpdateFactory.newLatLngZoom(
                position
            )
            map.animateCamera(
                camerUpdate,
                300L
            )
        }
    }

    /**
     * Hides the windows two seconds later unless selectTrip disposes the timer first.
     */
    override fun closeInfoWindowsLater() {
        dismissTimer = runDelayed(2, TimeUnit.SECONDS) {
            dismissWindows()
        }
    }

    /**
     * A fresh PetTripCard is needed before drawLines, which takes icons and anchor points from it;
     * drawnListener fires once drawLines returns.
     */
    override fun drawTrips(pet: BasePetRecord, trips: List<TripRecord>) {
        this.trips = trips
        petCard = PetTripCard()
        drawLines(pet)
        drawnListener?.invoke()
    }

    /**
     * clearSelection runs first, removing the middle-point markers and nulling focusMarker;
     * dismissWindows then cancels any pending tap and clears selectedTrip.
     */
    override fun closeInfoWindows() {
        clearSelection()
        dismissWindows()
    }

    /**
     * After this, methods that need the map return early until attachMap is called again.
     */
    override fun unRegister() {
        clear()
        map?.setOnInfoWindowClickListener(null)
        map?.setInfoWindowAdapter(null)
        map = null
    }
}
