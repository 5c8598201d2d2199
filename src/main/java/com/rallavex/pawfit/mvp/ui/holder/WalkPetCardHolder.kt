/*
 * Draws one card marker per bound pet on an IMap, plus optional trail start markers and per-pet
 * polylines, and passes walk marker records to a WalkMarkerHolder. bindPets fills several HashMaps
 * keyed by pid, and each pet's location listener and card bitmap listener push a fresh card image
 * and position into that pet's marker. Each camera idle runs updateCardPositions, which picks one
 * of four placements for every visible card so that cards overlap less. handleTouch sends gestures
 * that start on a card to card expansion and the click callback, and sends all other gestures to
 * markerHolder. On up or cancel it schedules a recentre through locateInMap 15 seconds later,
 * unless inReport is set. Map work only happens between attachMap and detachMap or release,
 * because runWithMap skips its block while map is null.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import com.rallavex.base.ext.isNearlyEqualFloat
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.toPointF
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnCameraIdleListener
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.area
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getStatusBarHeight
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.intersectionArea
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import me.jessyan.autosize.utils.ScreenUtils
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max

/**
 * When inReport is true, up and cancel gestures do not schedule the delayed recentring.
 */
class WalkPetCardHolder(private val context: Context, private val inReport: Boolean = false):
    IOnCameraIdleListener {

    /**
     * While this is null, every runWithMap block is skipped, so markers, polylines and camera
     * moves are not created or changed.
     */
    var map: IMap? = null

    /**
     * 是否需要等待重新居中
     */
    private var refreshPending: Boolean = false

    /**
     * Only set true when exactly one device is counted; it makes locateInMap follow that single
     * position at the current zoom instead of fitting bounds.
     */
    private var locating: Boolean = false

    /**
     * Pending 15-second timer for the case with several devices; cancelPending disposes it.
     */
    private var locateDisposable: Disposable? = null
    /**
     * Pending 15-second timer for the single-device locating case; also disposed by cancelPending.
     */
    private var refreshDisposable: Disposable? = null

    /**
     * Down position, used to measure movement against the touch slop.
     */
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    /**
     * Card hit on down; cleared when the finger moves past the slop, so up then gives no click.
     */
    private var touchedPet: IWalkPet? = null
    /**
     * Stays true for the whole gesture once a card was hit, so markerHolder gets none of that
     * gesture's events.
     */
    private var touchingPet: Boolean = false

    var onPetClick: ((IWalkPet) -> Unit)? = null
    var expandable: Boolean = true

    /**
     * Camera zoom recorded on down and compared on up to set zoomChanged.
     */
    private var lastZoom:Float = 0f
    private var zoomChanged:Boolean = false
    /**
     * Holds the map between detachMap and restoreMap.
     */
    private var savedMap: IMap? = null

    /**
     * 可见区域高度
     */
    var visibleHeight: Int =
        context.resources.displayMetrics.heightPixels - getStatusBarHeight() - appDpToPx(98f)

    /**
     * 可见区域宽度
     */
    var visibleWidth: Int = context.resources.displayMetrics.widthPixels

    //======== 卡片集合 ========

    var pets: List<IWalkPet> = emptyList()

    /**
     * bindPets sets this to the same list as pets; computeZOrder raises pets found here, and
     * device counting and locating read only this list.
     */
    private var activePets: List<IWalkPet> = emptyList()
    /**
     * Card markers keyed by pid, created lazily by updatePetCardMarker.
     */
    val petMarkers = HashMap<Long, IMarker>()
    val startMarkers = HashMap<Long, IMarker>()
    val petCards = HashMap<Long, WalkPetCard>()
    /**
     * Kept so clearPets can remove the very same lambda instance from the pet.
     */
    val locationListeners = HashMap<Long, (LocationData?)-> Unit>()
    val petById = HashMap<Long, IWalkPet>()
    val polyLines = HashMap<Long, WalkPolyLineDrawHolder>()

    /**
     * Copied into every card's ready flag, including cards made later by bindPets.
     */
    private var petCardsShown: Boolean = false

    /**
     * Only read inside bindPets, so it must be set before binding to get start markers.
     */
    var isShowTrail: Boolean = false
    /**
     * Copied into each polyline's onUpdate when the polyline is created; setting it later does not
     * reach existing polylines.
     */
    var readyCallback: (()->Unit)? = null

    var onMarkerRecordsChanged: ((List<WalkMarkerRecord>) -> Unit)?
        get() = markerHolder.onRecordsChanged
        set(value) {
            markerHolder.onRecordsChanged = value
        }
    var onMarkerRecordsCleared: ((List<WalkMarkerRecord>) -> Unit)?
        get() = markerHolder.onRecordsCleared
        set(value) {
            markerHolder.onRecordsCleared = value
        }

    val markerCount: Int
        get() = markerHolder.markerCount()

    /**
     * Created on first use; release calls its release.
     */
    private val markerHolder: WalkMarkerHolder by lazy { WalkMarkerHolder() }

    /**
     * Inflated once and reused; createStartBitmap re-colours and re-captures it for each start
     * marker.
     */
    private val startView: View by lazy {
        (getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_pet_trip_start_card, null)
    }

    /**
     * Not registered with the map; handleTouch calls it directly when a gesture ends.
     */
    private val mapMoveListener: IOnCameraIdleListener = object : IOnCameraIdleListener {
        override fun onCameraIdle() {
            // Clears any earlier timer, so only the latest gesture's recentre can run.
            cancelPending()
            // With no device and no mobile pet, nothing is scheduled.
            val g = countPetDevices()
            if (g == 0) {
                //不移动
                return
            }
            // For a single device it enters locating mode, so after 15 seconds the camera follows
            // that one position.
            if (g == 1) {
                //正在定位
                settingLocating(true)
                // refreshPending is cleared before locateInMap runs, otherwise its early return
                // would block the move.
                refreshPending = true
                //定位状态，目标居中，放大
                refreshDisposable = Observable.just(0)
                    .delay(15, TimeUnit.SECONDS)
                    .observeOnMainThread()
                    .subscribe({
                        refreshPending = false
                        locateInMap()
                    }, {})
                return
            }
            // For several devices it fits all positions after 15 seconds; cancelPending clears
            // refreshPending and locating first.
            refreshPending = true
            //多宠管理模式暂时没发现小车定位状态, 统一按 居中
            locateDisposable = Observable.just(0)
                .delay(15, TimeUnit.SECONDS)
                .observeOnMainThread()
                .subscribe({
                    cancelPending()
                    locateInMap()
                }, {})
        }

    }

    fun getPetZOrder(pet: IWalkPet):Float{
        return computeZOrder(pet)
    }

    /**
     * Counts pets with a non-empty deviceId, plus one if any pet uses the phone. Example: two
     * device pets and two phone pets give 2 + 1 = 3.
     */
    private fun countPetDevices(): Int {
        if (activePets.isEmpty()){
            return 0
        }
        return activePets.count { !it.walkExtras.deviceId.isNullOrEmpty() } + if (activePets.any { it.walkExtras.isUseMobile }){1}else{0}
    }

    /**
     * Does nothing while a recentre is pending or a finger is down. lastTouchAction is only
     * ACTION_UP after an up or cancel.
     */
    fun locateInMap(locationUpdate: Boolean = false){
        if (refreshPending || lastTouchAction != MotionEvent.ACTION_UP){
            return
        }
        runWithMap call@{ map ->
            val g = countPetDevices()
            if (g == 0){
                return@call
            }
            // The HashSet drops positions that are equal, so pets at one spot count as one point.
            val locations = HashSet<ILatLng>().apply {
                addAll(activePets.mapNotNull { it.walkExtras.position })
            }.toList()
            if (g == 1){
                //一宠一机 或者 手机模式
                if (locating){
                    val location = locations.getOrNull(0)
                    // A zero position means no fix yet, so the camera is left alone.
                    if (location == null || !location.isNotZero()){
                        return@call
                    }
                    // Stops any running camera animation so the new target is not overridden.
                    map.stopAnimation()
                    val update = CameraUpdateFactory.newLatLngZoom(
                        location,
                        map.cameraPosition.zoom
                    )
                    // While the camera target is still zero it jumps, because animating from zero
                    // would sweep across the globe.
                    if (map.cameraPosition.target.isNotZero()) {
                        map.animateCamera(update, 800, null)
                    } else {
                        map.moveCamera(update)
                    }
                }else{
                    if (locations.isEmpty()) return@call
                    // With one location, padLatLngs returns the list unchanged, so it is shown at
                    // fixed zoom 15.5.
                    val paddingPoints = locations.padLatLngs()
                    if (paddingPoints.size == 1){
                        val update = CameraUpdateFactory.newLatLngZoom(
                            paddingPoints.first(),
                            15.5f)
                        if (map.cameraPosition.target.isNotZero()) {
                            map.animateCamera(update, 400)
                        } else {
                            map.moveCamera(update)
                        }
                        return@call
                    }
                    val boundsBuilder = BaseLatLngBounds.Builder()
                    var hasPoint = false
                    // Zero positions are skipped, and if all are zero the camera stays put.
                    paddingPoints.forEach {
                        if (it.isNotZero()) {
                            boundsBuilder.include(it)
                            hasPoint = true
                        }
                    }
                    if (!hasPoint) return@call
                    //居中放大
                    val desireWidth: Int = max(context.resources.displayMetrics.widthPixels / 2, appDpToPx(32f))
                    val mapHeight = ScreenUtils.getRawScreenSize(context)[1] - appDpToPx(150f) * 2
                    val update = CameraUpdateFactory.newLatLngBoundsSized(boundsBuilder.build(), desireWidth, mapHeight, 0)
                    if (map.cameraPosition.target.isNotZero()) {
                        map.animateCamera(update, 400)
                    } else {
                        map.moveCamera(update)
                    }
                }
            }else{
                //多宠管理, 多宠导览
                //多宠管理模式暂时没发现小车定位状态, 统一按 居中
                val paddingPoints = locations.padLatLngs()
                val boundsBuilder = BaseLatLngBounds.Builder()
                var hasPoint = false
                paddingPoints.forEach {
                    if (it.isNotZero()) {
                        boundsBuilder.include(it)
                        hasPoint = true
                    }
                }
                if (!hasPoint) return@call
                //居中放大
                val desireWidth: Int = max(context.resources.displayMetrics.widthPixels / 2, appDpToPx(32f))
                val mapHeight = ScreenUtils.getRawScreenSize(context)[1] - appDpToPx(150f) * 2
                val update = CameraUpdateFactory.newLatLngBoundsSized(boundsBuilder.build(), desireWidth, mapHeight, 0)
                if (map.cameraPosition.target.isNotZero()) {
                    map.animateCamera(update, 400)
                } else {
                    map.moveCamera(update)
                }
            }
        }
    }

    /**
     * Parks the map so runWithMap blocks are skipped; the camera idle listener stays registered.
     */
    fun detachMap() {
        savedMap = map
        map = null
    }

    /**
     * Rebuilds all walk markers from every bound pet's records; skipped while detached.
     */
    fun refreshMarkers() {
        runWithMap {
            markerHolder.clearMarkers()
            markerHolder.addMarkers(pets.map { it.walkExtras.markers }.flatten())
        }
    }

    fun selectWalkMarker(tag: Long) {
        markerHolder.selectMarker(tag)
    }

    fun runWithMap(callback: (IMap)->Unit) {
        map?.let { callback(it) }
    }

    /**
     * Calling this without an earlier detachMap sets map to null.
     */
    fun restoreMap() {
        map = savedMap
        savedMap = null
    }

    /***
     * 设置是否显示 所有宠物卡片
     */
    fun setPetCardsShown(value: Boolean) {
        petCardsShown = value
        petCards.forEach {
            it.value.ready = petCardsShown
        }
    }

    /**
     *  绑定宠物信息控制器集合
     *  @param pets 宠物信息控制器集合
     */
    fun bindPets(pets: List<IWalkPet>) {
        //清理原有数据
        clearPets()
        activePets = pets
        this.pets = pets
        markerHolder.setPets(pets)
        for (pet in pets) {
            petById[pet.pid] = pet
            val card = WalkPetCard(pet)
            // Each new card bitmap updates the pet's marker icon and anchor.
            card.bitmapListener = { bm: Bitmap, gravity: WalkPetCard.Gravity ->
                updatePetCardMarker(pet, bm, gravity.anchorPoint)
            }
            card.attach()
            card.ready = petCardsShown
            petCards[pet.pid] = card

            // Ignores the LocationData; updatePetCardMarker reads the pet's current position
            // instead.
            val listener: (LocationData?) -> Unit = { _ ->
                updatePetCardMarker(pet, card.captureBitmap(), card.gravity.anchorPoint)
            }
            pet.walkExtras.locationListeners.addListener(listener)
            locationListeners[pet.pid] = listener
            // A trail needs at least two coordinates; the start marker sits at the first one,
            // anchored near its bottom centre and drawn above the cards.
            if (isShowTrail && pet.walkExtras.walkCoords.size > 1) {
                runWithMap {
                    val option = IMarkerOptions().apply {
                        setAnchor(0.5f, 0.95f)
                        setIcon(createStartBitmap(pet.walkExtras.colorIndex))
                        setZIndex(10000f)
                        setPosition(pet.walkExtras.walkCoords.first().latLng)
                    }
                    val marker = it.addMarker(option)
                    startMarkers[pet.pid] = marker

                }
            }
            runWithMap {
                addPolyLine(it, pet)
            }

        }

        val recordWalkMarkers = pets.map { it.walkExtras.markers }.flatten()
        markerHolder.addMarkers(recordWalkMarkers)
        // Only lays out pets that already have an entry in petMarkers.
        updateCardPositions()
    }

    private fun settingLocating(value: Boolean) {
        locating = value
    }
    /**
     * 更新
     * @param pet 宠物信息
     * @param bitmap 卡片截屏
     * @param anchor 卡片定位
     */
    private fun updatePetCardMarker(pet: IWalkPet, bitmap: Bitmap? = null, anchor: PointF? = null) {
        runWithMap {
            val position = pet.walkExtras.position
            val marker = petMarkers[pet.pid]
            if (position == null && marker == null) {
                // 默认隐藏
                return@runWithMap
            }
            if (marker == null) {
                //创建标记
                val option = IMarkerOptions().apply {
                    if (bitmap != null) {
                        setIcon(bitmap)
                    }
                    if (position != null) {
                        setPosition(position)
                    }
                    if (anchor != null) {
                        setAnchorPoint(anchor)
                    }
                    setZIndex(getPetZOrder(pet))
                }
                val newMarker = it.addMarker(option)
                petMarkers[pet.pid] = newMarker
            } else {
                //更新标记
                bitmap?.let { bm -> marker.setIcon2(bm) }
                position?.let { pos -> marker.setPosition(pos) }
                anchor?.let { anc -> marker.setAnchorPoint(anc) }
                marker.setZIndexValue(getPetZOrder(pet))
            }
        }
    }


    private fun addPolyLine(map: IMap, pet: IWalkPet) {
        // Phone pets share one polyline: if a polyline already exists for any phone pet, no second
        // one is added.
        if (pet.walkExtras.isUseMobile) {
            // 避免重复添加
            polyLines.forEach { entry ->
                if (pets.find { it.pid == entry.key && it.walkExtras.isUseMobile } != null) {
                    return
                }
            }
        }
        // The second argument is true only for pets that do not use the phone.
        polyLines[pet.pid] = WalkPolyLineDrawHolder(pet, !pet.walkExtras.isUseMobile).apply {
            attach(map)
            onUpdate = readyCallback
        }
    }

    private fun cancelPending() {
        settingLocating(false) //停止定位状态
        refreshPending = false //停止刷新
        // disposeAndNull's result is stored back, so the field is cleared as well as disposed.
        locateDisposable = locateDisposable?.disposeAndNull()
        refreshDisposable  = refreshDisposable?.disposeAndNull()
    }

    /**
     * 返回一个多余居中点
     */
    private fun List<ILatLng>.padLatLngs(): List<ILatLng> {
        //暂时未考虑地球弧面问题
        if (size < 2) {
            return this
        }
        // The non-null assertions hold because size is at least 2 here.
        val maxLatPoint = maxByOrNull { it.latitudeValue }!!
        val minLatPoint = minByOrNull { it.latitudeValue }!!
        val screenHeight = ScreenUtils.getRawScreenSize(context)[1]
        val desireHeight = screenHeight - (getStatusBarHeight() + appDpToPx(48f) + appDpToPx(70f) + appDpToPx(88f) + appDpToPx(60f)) * 2
        val mapHeight = screenHeight - appDpToPx(150f) * 2
        return ArrayList<ILatLng>().apply {
            add(
                ILatLng(
                    maxLatPoint.latitudeValue - (minLatPoint.latitudeValue - maxLatPoint.latitudeValue) * (mapHeight - desireHeight) / (mapHeight + desireHeight),
                    maxLatPoint.longitudeValue
                )
            )
            addAll(this@padLatLngs) //添加原始点
        }
    }

    /**
     * 创建 起点标记Bitmap
     */
    private fun createStartBitmap(index: Int): Bitmap {
        // Colours the badge by colorIndex through ColorsConstants before the view is captured.
        val bg = getDrawableRes(R.drawable.bg_pet_header).let { it as GradientDrawable }
        bg.setColor(ColorsConstants.colorFor(index))
        startView.findViewById<TextView>(R.id.tv_start).apply {
            background = bg
            text = getString2(R.string.Start)
        }
        return startView.toBitmap()
    }

    /**
     * 释放持有的控制器持有卡片等，清空控制器集合
     */
    fun clearPets() {
        cancelPending() //停止定位
        petCards.forEach {
            it.value.detach()
        }
        petMarkers.forEach { it.value.remove() }
        startMarkers.forEach { it.value.remove() }
        locationListeners.forEach {
            petById[it.key]?.let { pet ->
                locationListeners[it.key]?.let { listener ->
                    pet.walkExtras.locationListeners.removeListener(listener)
                }
            }
        }
        polyLines.forEach { it.value.detach() }
        markerHolder.clearPets()
        polyLines.clear()
        locationListeners.clear()
        petMarkers.clear()
        startMarkers.clear()
        petById.clear()
        petCards.clear()
        pets = emptyList()
        activePets = emptyList()
    }

    /**
     * Each visible card is given one of up to four rectangles (direction indexes 0–3). In round 0,
     * a direction costs its overlap with every candidate rectangle of every other card. In rounds
     * 1–3 it costs only the overlap with each other card's current choice. Any area outside the
     * range rectangle adds a third of its size. Example: 1500px² outside adds 500.
     */
    fun updateCardPositions() {
        val map: IMap = map ?: return
        val begin = System.currentTimeMillis()
        //取出 可见标记
        val visibleBounds = map.projection.getVisibleRegion()
        var visiblePets =
            petMarkers.asSequence()
                .filter { visibleBounds.contains(it.value.position) } //排除不可见标记
                .sortedByDescending { it.value.getZIndexValue() } //排序 推近从下到上布局
                .map { markerData ->
                    markerData.key to markerData.value.let {
                        map.projection.toScreenLocation2(it.position).toPointF()
                    }
                } //从标记实例拿到屏幕坐标, 生成简短列表
                .toList()

        if (visiblePets.isEmpty()) {
            return
        }
        val allDirections = listOf(0, 1, 2, 3)
        val bestLayout = MutableList(visiblePets.size) { 0 }
        val pointImageRect = visiblePets.associate {
            val point = it.second
            val card = petCards[it.first]
            // A pet without a card gets no rectangles, keeps direction 0 and is skipped when
            // gravity is applied.
            it.first to if (card == null) linkedMapOf<Int, RectF>()
            else WalkPetCard.computeCardRects(point, card.expanded)
        }
        //限制不能超出范围的矩形
        val rangeRect = RectF(0f, 0f, visibleWidth.toFloat(), visibleHeight.toFloat())
        var bestOverlapArea:Float
        var bestOverlapIndex:Int
        var totalArea:Float
        repeat(4) { currentRound ->
            visiblePets.forEachIndexed { index, (pid, _) ->
                val thisPetIndex = index
                val thisPoints = pointImageRect[pid]
                if (thisPoints == null){
                    return@forEachIndexed
                }
                bestOverlapArea = Float.MAX_VALUE //重叠面积
                bestOverlapIndex = 0
                //获取当前卡片点，重叠总面积
                for (currentIndex in allDirections.indices) {
                    // Directions with no rectangle are skipped; if none exist, index 0 is kept.
                    val point: RectF = thisPoints[currentIndex] ?: continue
                    totalArea = visiblePets.withIndex().fold(0f) { currentTotalArea, (otherIndex, markerData) ->
                        if (otherIndex == thisPetIndex) {  //当前卡片自身不参与计算
                            return@fold currentTotalArea
                        }
                        val (pid, _) = markerData
                        val otherPointImageRect = pointImageRect[pid]
                            ?:return@fold currentTotalArea //忽略无效数据
                        if (currentRound >= 1) {
                            val otherLayoutIndex = bestLayout[otherIndex]
                            val otherRect:RectF =
                                otherPointImageRect[otherLayoutIndex] ?: return@fold currentTotalArea
                            currentTotalArea + point.intersectionArea(otherRect)
                        } else {
                            val overlapArea =
                                otherPointImageRect.map { point.intersectionArea(it.value) }.sum()
                            currentTotalArea + overlapArea
                        }
                    }.toFloat()
                    totalArea += max(point.area() - point.intersectionArea(rangeRect), 0f) / 3
                    // Strict less-than means that on a tie the lower direction index wins.
                    if (totalArea < bestOverlapArea) {    //只有小于历史最小重叠，才可以更新
                        bestOverlapArea = totalArea
                        bestOverlapIndex = currentIndex
                    }
                }   //检查所有 方向
                bestLayout[thisPetIndex] = bestOverlapIndex
            }
        }   //循环多轮次
        // Only visible cards get a new gravity; cards off screen keep their old one.
        bestLayout.forEachIndexed { index, bestIndex ->
            val pid = visiblePets.getOrNull(index)?.first ?: return@forEachIndexed
            petCards[pid]?.apply {
                gravity = WalkPetCard.Gravity.createGravity(bestIndex, expanded)
            }
        }
    }

    /**
     * Removes this listener from whichever map is held, attached or parked, then drops both.
     */
    fun release() {
        clearPets()
        isShowTrail = false
        (map ?: savedMap)?.removeCameraIdleListener(this)
        markerHolder.release()
        onPetClick = null
        map = null
        savedMap = null
    }

    fun onPetChanged(pet: IWalkPet?) {

    }

    /**
     * Earlier pets in the list get higher z. Pets in activePets get a further size ×
     * Int.MAX_VALUE. Example with 3 pets: index 0 gives 5·MAX, or 8·MAX when active.
     */
    fun computeZOrder(pet: IWalkPet):Float{
        val index = pets.indexOf(pet)
        val base = (pets.size - index + 2).toFloat() * Int.MAX_VALUE.toFloat()
        if (activePets.contains(pet)){
            return base + pets.size.toFloat() * Int.MAX_VALUE.toFloat()
        }
        return base
    }

    fun addMarkerRecords(markers: List<WalkMarkerRecord>) {
        markerHolder.addMarkers(markers)
    }

    /**
     * Called after each camera stop because attachMap registers this object.
     */
    override fun onCameraIdle() {
        updateCardPositions()
    }

    fun removeMarkerRecords(markers: List<WalkMarkerRecord>) {
        markerHolder.removeMarkers(markers)
    }


    /**
     * 最近一次触摸事件的动作
     */
    private var lastTouchAction = MotionEvent.ACTION_UP
    fun handleTouch(event: MotionEvent?) {
        if (event == null) {
            return
        }
        
        // Touches are ignored while no map is attached.
        val map = this.map ?: return
        Logger.d("touchPetCard ${event.action}")
        lastTouchAction = if (event.action == MotionEvent.ACTION_CANCEL) MotionEvent.ACTION_UP else event.action
        when (event.action) {
            MotionEvent.ACTION_CANCEL -> {
                // Ends the gesture as an up does, without a click.
                if (!inReport){
                    mapMoveListener.onCameraIdle()
                }
                touchedPet = null
                touchingPet = false
            }
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops locating and any scheduled recentre.
                cancelPending()                             //停止所有状态
                lastZoom = map.cameraPosition.zoom
                zoomChanged = false
                touchedPet = null
                touchDownX = event.x
                touchDownY = event.y
                Logger.d("touchPetCard event $touchDownX,$touchDownY")
                // Picks the highest-z card whose bounds hold the touch point. Lower-z cards are
                // skipped once a candidate exists, so the HashMap's iteration order does not
                // decide the result, except between equal z.
                petMarkers.forEach { (pid, marker) ->
                    val pet = petById[pid] ?: return@forEach
                    val oldPet = touchedPet
                    if (oldPet != null && getPetZOrder(oldPet) > getPetZOrder(pet)) {
                        return@forEach
                    }
                    val card = petCards[pid] ?: return@forEach
                    // 由图片 查找 最高层 点击图片
                    val rectF = card.computeBounds(map, marker.position)
                    Logger.d("touchPetCard pet ${pet.name}: $rectF")
                    if (rectF.contains(event.x, event.y)) {
                        touchedPet = pet
                        Logger.d("touchPetCard pet ${pet.name}")
                    }
                }
                touchingPet = touchedPet != null
                if (!touchingPet){
                    markerHolder.handleTouch(event)
                }
            }
            // Moving past the slop cancels the click, but touchingPet stays set, so the rest of
            // the gesture still bypasses markerHolder.
            MotionEvent.ACTION_MOVE -> {
                if (touchingPet){
                    val deltaX = event.x - touchDownX
                    val deltaY = event.y - touchDownY
                    if (abs(deltaX) > getTouchSlop() || abs(deltaY) > getTouchSlop()) {
                        // 超过最小滑动距离 不触发点击
                        touchedPet = null
                    }
                    // The slop is checked against the original down point.
                }else{
                    markerHolder.handleTouch(event)
                }
            }
            // Ending a gesture schedules the recentre, then toggles the touched card's expansion
            // if allowed.
            MotionEvent.ACTION_UP -> {
                if (!inReport){
                    mapMoveListener.onCameraIdle()
                }
                if (!lastZoom.isNearlyEqualFloat(map.cameraPosition.zoom)) {
                    zoomChanged = true
                }
                if (touchingPet){
                    val petClicked = touchedPet
                    petClicked?.let { pet ->
                        val petCard = petCards[pet.pid]
                        if (petCard != null && expandable) {
                            petCard.expanded = !petCard.expanded
                        }
                    }
                    // The click callback fires only for a touched pet whose walkExtras.online is
                    // false.
                    if (petClicked != null && !petClicked.walkExtras.online){
                        onPetClick?.invoke(petClicked)
                    }
                    touchedPet = null
                }else{
                    markerHolder.handleTouch(event)
                }
            }
        }

    }

    /**
     * Registers camera-idle layout and gives the map to markerHolder; existing pet markers are not
     * redrawn here.
     */
    fun attachMap(map: IMap){
        this.map = map
        map.addCameraIdleListener(this)
        markerHolder.attachMap(map)
    }

}
