/*
 * Hosts two overlaid zone editors, touchCircleZone and touchQuadZone, shows only the one matching
 * currentShape, and forwards color, icon, text size, show mode and listeners to both. attachMap
 * hands the IMap to both children and redraws the visible one on every camera move; detachMap
 * undoes this. A zone is loaded with showRecord (display) or applyRecord (editing, clamped to
 * safetyZoneRange), and buildRequest turns the visible shape back into a SafeZoneRequest.
 * switchShape converts the geometry between circle and square only when a map is attached and
 * ready is true. w and h come from onSizeChanged, so centerZone and moveCameraToZone need a layout
 * pass first.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.rallavex.base.ext.notImplement
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IOnCameraMoveListener
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.offsetByMeters
import com.rallavex.pawfit.constant.SafeZoneConstants
import com.rallavex.pawfit.databinding.ViewSafetyZoneHolderBinding
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.mvp.model.jsonbean.SafeZoneRequest
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.value.ConstValue
import kotlin.math.max
import kotlin.math.sqrt

class SafetyZoneTouchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {
    /**
     * Supplies colorMap and iconMap, which showRecord looks up by zone.icon.
     */
    private val constants = SafeZoneConstants()
    /**
     * Pair of (minimum, maximum) used for clamping. applyRecord can lower the minimum and copies
     * the pair into touchCircleZone before converting shapes.
     */
    var safetyZoneRange: Pair<Double, Double> = ConstValue.defaultSafetyZoneRange
    private val binding: ViewSafetyZoneHolderBinding
    private var iMap: IMap? = null
    /**
     * Reset to false by attachMap, detachMap and the start of showRecord. Set to true by
     * centerZone or a successful record load; switchShape converts geometry only while it is true.
     */
    private var ready = false
    /**
     * Redraws the visible shape on each camera move so it follows the map. Registered in attachMap
     * and removed in detachMap.
     */
    private val cameraMoveListener = object : IOnCameraMoveListener {
        override fun onCameraMove() {
            refreshZone()
        }
    }

    /**
     * 地图显示模式
     */
    private var showMode = false

    /**
     * Adds one extra point so camera bounds also cover the height of the view. With no viewHeight,
     * or fewer than two points, the list is returned unchanged. The early returns inside let exit
     * the whole function.
     */
    private fun extendLatLngs(height: Int, latLngs: List<ILatLng>): List<ILatLng> {
        return viewHeight?.let {
            if (latLngs.size < 2) {
                //无法添加
                return latLngs
            } else {
                //拿出纬度最大值最小值
                val latitudeMax = latLngs.maxByOrNull { it.latitudeValue }!!
                val latitudeMin = latLngs.minByOrNull { it.latitudeValue }!!
                // Takes the latitude of the northernmost point and moves it toward the
                // southernmost by height/viewHeight of their gap. Example: max 10, min 9, height
                // 200, viewHeight 100 gives 10 + 2 × (9 − 10) = 8.
                val minPoint = ILatLng(
                    latitudeMax.latitudeValue + height * 1.0 / it * (latitudeMin.latitudeValue - latitudeMax.latitudeValue),
                    latitudeMax.longitudeValue
                )
                val result = mutableListOf<ILatLng>()
                // The new point goes first, followed by all the originals, so every original point
                // is kept.
                result.add(minPoint)
                result.addAll(latLngs)
                return result
            }
        } ?: latLngs
    }

    /**
     * 小屏适配 - 安全区拖动时 固定大小
     */
    var viewHeight: Int? = null

    /**
     * 小屏适配 - 定位高度
     */
    var locationHeight: Int? = null

    /**
     * 小屏适配 - 定位宽度
     */
    var locationWidth: Int? = null

    /**
     * 小屏适配 - 定位缩进
     */
    var locationPadding: Int? = null

    /**
     * 安全区形状
     */
    enum class SHAPE {
        CIRCLE, QUAD
    }

    /**
     * Exactly one child is visible after each call.
     */
    private fun setShapeViewVisiable(shape: SHAPE) {
        when (shape) {
            SHAPE.CIRCLE -> {
                binding.touchCircleZone.isVisible = true
                binding.touchQuadZone.isVisible = false
            }

            SHAPE.QUAD -> {
                binding.touchCircleZone.isVisible = false
                binding.touchQuadZone.isVisible = true
            }
        }
    }

    /**
     * Starts as CIRCLE and is only changed inside switchShape.
     */
    var currentShape: SHAPE = SHAPE.CIRCLE
        private set

    var h: Int = 0
        private set

    val isShowMode: Boolean
        get() = showMode

    /**
     * 安全区是否已就绪
     */
    val isReady: Boolean
        get() = ready

    /**
     * Inflates both children into this layout. Their callbacks read this view's listener
     * properties at invocation time, so those listeners can be assigned after construction.
     */
    init {
        binding = ViewSafetyZoneHolderBinding.inflate(LayoutInflater.from(context), this)
        setShapeViewVisiable(currentShape)
        ready = false
        binding.touchCircleZone.onChangeStartListener = {
            onChangeStartListener?.invoke()
        }
        binding.touchQuadZone.onChangeStartListener = {
            onChangeStartListener?.invoke()
        }
        binding.touchCircleZone.onChangeFinishListener = {
            onChangeFinishListener?.invoke(it)
        }
        binding.touchQuadZone.onChangeFinishListener = {
            onChangeFinishListener?.invoke(it)
        }
        binding.touchCircleZone.onMultiTouchListener = {
            onMultiTouchListener?.invoke(it)
        }
        binding.touchQuadZone.onMultiTouchListener = {
            onMultiTouchListener?.invoke(it)
        }
    }



    var w: Int = 0
        private set

    /**
     * 地图显示模式
     */
    fun setShowMode(boolean: Boolean) {
        showMode = boolean
        // The circle child takes the flag as showMode, and the quad child takes it as isShowMode.
        binding.touchCircleZone.showMode = boolean
        binding.touchQuadZone.isShowMode = boolean
    }

    /**
     * 四边形区域触摸点事件
     */
    var onTouchingPointEvent: ((MotionEvent) -> Unit)? = null
        set(value) {
            field = value
            // Only the quad child receives raw touch-point events.
            binding.touchQuadZone.onTouchingPointEvent = value
        }

    var color: Int = 0
        set(value) {
            field = value
            binding.touchCircleZone.color = value
            binding.touchQuadZone.color = value
        }

    /**
     * 附加地图
     */
    fun attachMap(map: IMap) {
        // ready stays false until a zone is placed again by centerZone or a record load. The
        // visible shape is redrawn once before camera moves begin driving further redraws.
        iMap = map
        ready = false
        binding.touchQuadZone.iMap = map
        binding.touchCircleZone.iMap = map
        refreshZone()
        map.addCameraMoveListener(cameraMoveListener)
    }

    /**
     * Checks the points only against the visible shape.
     */
    fun containsLatLngs(latLngs: List<ILatLng>): Boolean {
        return when (currentShape) {
            SHAPE.CIRCLE -> {
                binding.touchCircleZone.isAllInsideZone(latLngs)
            }

            SHAPE.QUAD -> {
                binding.touchQuadZone.isAllInsideZone(latLngs)
            }
        }
    }

    fun detachMap() {
        // Removes the listener while iMap is still set, so the same instance registered in
        // attachMap is the one removed.
        iMap?.removeCameraMoveListener(cameraMoveListener)
        ready = false
        binding.touchQuadZone.iMap = null
        binding.touchCircleZone.iMap = null
        iMap = null
    }

    /**
     * Draws only the visible child onto a canvas the caller supplies.
     */
    fun drawZone(canvas: Canvas) {
        if (currentShape == SHAPE.QUAD) {
            binding.touchQuadZone.draw(canvas)
        } else {
            binding.touchCircleZone.draw(canvas)
        }
    }

    val warning: String?
        get() = when (currentShape) {
            SHAPE.CIRCLE -> {
                binding.touchCircleZone.warning
            }

            SHAPE.QUAD -> {
                binding.touchQuadZone.warning
            }
        }

    /**
     * 根据当前的安全区绘图 构造网路请求
     * 圆形 - 返回圆心点 半径
     * 四边形 - 返回中心点 的4个点坐标 半径
     */
    fun buildRequest(zoneName: String, zoneIcon: Int): SafeZoneRequest {
        // type is always 1, and shape is 0 for a circle and 1 for a quad. If the child has no
        // center yet, coordinates and radius keep the defaults of SafeZoneRequest.
        val result = SafeZoneRequest()
        result.name = zoneName
        result.icon = zoneIcon
        result.type = 1
        when (currentShape) {
            SHAPE.CIRCLE -> {
                result.shape = 0
                binding.touchCircleZone.realLatlng?.apply {
                    result.longitude = this.longitudeValue
                    result.latitude = this.latitudeValue
                    result.radius = binding.touchCircleZone.realDistanceByM
                }
            }

            SHAPE.QUAD -> {
                result.shape = 1
                binding.touchQuadZone.apply {
                    centerLatLng?.apply {
                        val latLngs = zoneLatLngs
                        result.longitude = longitudeValue
                        result.latitude = latitudeValue
                        result.radius = realDistanceByM
                        // Flattens the vertices into latitude,longitude pairs, so two points
                        // become "1.0,2.0,3.0,4.0".
                        result.vertices = latLngs.joinToString(",") { "${it.latitudeValue},${it.longitudeValue}" }
                    }
                }
            }

            else -> notImplement()
        }
        return result
    }

    /**
     * Places a default zone centered in the view whose half-size is 0.618 × deviceWidth / 2.
     * Example: with deviceWidth 1000, w 1000 and h 1600, the offset is 309 around (500, 800). The
     * quad corners run bottom-left, bottom-right, top-right, top-left in screen coordinates.
     */
    fun centerZone(act: Activity) {
        when {
            currentShape == SHAPE.QUAD -> {
                val center = PointF(w / 2f, h / 2f)
                val offset = act.deviceWidth * 0.618f / 2
                binding.touchQuadZone.setViewPoints(arrayOf(
                    PointF(center.x - offset, center.y + offset),
                    PointF(center.x + offset, center.y + offset),
                    PointF(center.x + offset, center.y - offset),
                    PointF(center.x - offset, center.y - offset)
                ))
            }

            currentShape == SHAPE.CIRCLE -> {
                val center = PointF(w / 2f, h / 2f)
                val radius = act.deviceWidth * 0.618f / 2
                binding.touchCircleZone.setScreenZone(center, radius)
            }
        }
        ready = true
    }

    /**
     * 案例安全区模型 改变安全区状态
     * @return 如果null 代表地图暂未加载 无法绘制 如果true 数据有效数据已更新 如果false 数据无效
     */
    fun applyRecord(act: Activity, zone: ISafeZoneRecord): Boolean? {
        // Returns null when no map is attached, leaving the shape and the range untouched.
        if (iMap == null) {
            return null
        }
        // Keeps the caller-visible shape. The record is loaded in its own shape and then converted
        // back to this shape at the end.
        val currentShape = currentShape
        when (zone.shape) {
            0 -> {
                // Lowers the minimum to the record's radius, but never below the global minimum.
                // Example: a current minimum of 100, a record radius of 80 and a global minimum of
                // 50 give 80; a record radius of 30 gives 50.
                if (zone.radius < safetyZoneRange.first) {
                    safetyZoneRange = max(ConstValue.minSafetyZoneRange.first, zone.radius) to safetyZoneRange.second
                }
                AppLog.debug("safetyZoneRange = $safetyZoneRange")
                binding.touchCircleZone.safetyZoneRange = safetyZoneRange
            }
        }

        return when (zone.shape) {
            0 -> {
                switchShape(SHAPE.CIRCLE)
                val center = ILatLng(zone.latitude, zone.longitude)
                // In show mode the stored radius is used as is. Otherwise it is clamped to the
                // range. It is then passed to setRealZone divided by 1000.
                val radius = if (showMode) zone.radius else ConstValue.clampSafetyZoneRangeM(zone.radius, safetyZoneRange)
                // An invalid center returns false and leaves ready unchanged.
                if (center.isValid()) {
                    binding.touchCircleZone.updateMapMode(true)
                    binding.touchCircleZone.setRealZone(center, radius / 1000)
                    ready = true
                    true
                } else {
                    false
                }
            }

            1 -> {
                switchShape(SHAPE.QUAD)
                // A record without vertices returns false.
                zone.vertices?.vertices?.let { vertex ->
                    binding.touchQuadZone.updateMapMode(true)
                    binding.touchQuadZone.setViewLatlngs(vertex)
                    val radius = binding.touchQuadZone.realDistanceByM
                    // If the loaded quad is below the current minimum but not below the global
                    // minimum, the minimum drops to the global minimum. If it is also below the
                    // global minimum, the range stays unchanged and the square replacement below
                    // applies.
                    if (radius < safetyZoneRange.first) {
                        if (radius >= ConstValue.minSafetyZoneRange.first) {
                            safetyZoneRange = ConstValue.minSafetyZoneRange.first to safetyZoneRange.second
                        }
                    }
                    AppLog.debug("safetyZoneRange = $safetyZoneRange radius = $radius")
                    // Gives the circle editor the same bounds, so a later switch to a circle
                    // clamps consistently.
                    binding.touchCircleZone.safetyZoneRange = safetyZoneRange
                    // Replaces the quad with a square of half-side l around
                    // touchQuadZone.centerLatLng. The corner order is the same as in switchShape.
                    if (radius < safetyZoneRange.first) {
                        // 距离小于最小的，则设置为最小的
                        val center = binding.touchQuadZone.centerLatLng ?: binding.touchCircleZone.realLatlng
                        val l = ConstValue.clampSafetyZoneRangeKm(binding.touchQuadZone.realDistanceByKm, safetyZoneRange).toFloat()
                        binding.touchQuadZone.setViewLatlngs(arrayOf(
                            center.offsetByMeters(
                                PointF(-l, l)
                            ),
                            center.offsetByMeters(
                                PointF(l, l)
                            ),
                            center.offsetByMeters(
                                PointF(l, -l)
                            ),
                            center.offsetByMeters(
                                PointF(-l, -l)
                            )
                        ))
                    }
                    ready = true
                    binding.touchQuadZone.updateMapMode(true)
                    true
                } ?: false
            }

            else -> {
                false
            }
        }.also {
            // Converts back to the shape that was shown before the call. Because ready is now
            // true, switchShape converts the geometry rather than only toggling visibility.
            if (currentShape != this.currentShape) {
                switchShape(currentShape)
            }
        }
    }

    /**
     * 移动相机到区域中 自适应显示方位
     */
    fun moveCameraToZone(
        ani: Boolean = true,
        zone: ISafeZoneRecord? = null,
        otherLatlngs: List<ILatLng> = emptyList()
    ) {
        // Does nothing when no map is attached.
        iMap?.apply {
            when (currentShape) {
                SHAPE.CIRCLE -> {
                    // Uses the record's center if one is given, otherwise the circle's center, and
                    // returns without moving the camera if neither exists.
                    val center = zone?.let { ILatLng(it.latitude, it.longitude) } ?: binding.touchCircleZone.realLatlng ?: return
                    val locationWidth = locationWidth ?: w
                    // Default padding is (1 − 0.618)/2 of the width, so a width of 1000 gives 190.
                    val locationPadding = locationPadding ?: (locationWidth * (1 - 0.618f) / 2).toInt()
                    val locationHeight = locationHeight ?: h
                    val radius = zone?.radius ?: binding.touchCircleZone.realDistanceByM
                    // Offsetting r√2 at bearings 225° and 45° reaches the south-west and
                    // north-east corners of the square around the circle. Example: r = 100 m gives
                    // 141.4 m each way.
                    val long = radius * sqrt(2.0)
                    val latLngs = listOf(
                        ISphericalUtil.computeOffset(center, long, 225.0),
                        ISphericalUtil.computeOffset(center, long, 45.0)
                    )
                    val builder = BaseLatLngBounds()
                    //处理偏移量 并将数据复制到构造内
                    extendLatLngs(locationHeight, latLngs).forEach { latLng ->
                        builder.add2(latLng)
                    }
                    // Extra points, such as a device position, are added so they also fit on
                    // screen.
                    otherLatlngs.forEach {
                        builder.add2(it)
                    }
                    val update = CameraUpdateFactory.newLatLngBoundsSized(
                        builder,
                        locationWidth,
                        locationHeight,
                        locationPadding
                    )
                    if (ani) {
                        // Animated moves pass 400 to animateCamera; otherwise the camera jumps
                        // directly.
                        animateCamera(update, 400)
                    } else {
                        moveCamera(update)
                    }
                }

                // Fits the camera to the quad's vertices using the same sizing and padding
                // defaults as the circle branch.
                SHAPE.QUAD -> {
                    val locationWidth = locationWidth ?: w
                    val locationPadding = locationPadding ?: (locationWidth * (1 - 0.618f) / 2).toInt()
                    val locationHeight = locationHeight ?: h
                    val builder = BaseLatLngBounds()
                    (extendLatLngs(
                        locationHeight,
                        binding.touchQuadZone.zoneLatLngs.toList()
                    )).forEach {
                        builder.add2(it)
                    }
                    otherLatlngs.forEach {
                        builder.add2(it)
                    }
                    val update = CameraUpdateFactory.newLatLngBoundsSized(
                        builder,
                        locationWidth,
                        locationHeight,
                        locationPadding
                    )
                    if (ani) {
                        animateCamera(update, 400)
                    } else {
                        moveCamera(update)
                    }
                }
            }
        }
    }

    /**
     * Invalidates only the visible child.
     */
    fun refreshZone() {
        if (currentShape == SHAPE.QUAD) {
            binding.touchQuadZone.invalidate()
        } else if (currentShape == SHAPE.CIRCLE) {
            binding.touchCircleZone.invalidate()
        }
    }

    /**
     * 展示安全区 恒定动作 - 恒定展示模式 - 地图准备好立刻显示
     *
     * @return 数据有效 null 地图暂未加载
     */
    fun showRecord(zone: ISafeZoneRecord): Boolean? {
        // zone.icon must be a key of both colorMap and iconMap, otherwise the non-null assertions
        // throw.
        if (iMap == null) {
            return null
        } else {
            ready = false
            color = constants.colorMap[zone.icon]!!
            setIconDrawable(constants.iconMap[zone.icon]!!)
            return when (zone.shape) {
                0 -> {
                    //圆
                    switchShape(SHAPE.CIRCLE)
                    val center = ILatLng(zone.latitude, zone.longitude)
                    // Unlike applyRecord, the radius is only raised to the minimum, and
                    // safetyZoneRange is not modified.
                    val radius = if (showMode) zone.radius else max(zone.radius, safetyZoneRange.first)
                    if (center.isValid()) {
                        binding.touchCircleZone.updateMapMode(true)
                        binding.touchCircleZone.setRealZone(center, radius / 1000)
                        ready = true
                        true
                    } else {
                        false
                    }
                }

                1 -> {
                    //四边形
                    switchShape(SHAPE.QUAD)
                    binding.touchQuadZone.updateMapMode(true)
                    // updateMapMode has already run above, even if the record has no vertices and
                    // false is returned.
                    zone.vertices?.vertices?.let { vertex ->
                        binding.touchQuadZone.setViewLatlngs(vertex)
                        ready = true
                        true
                    } ?: false
                }

                else -> {
                    false
                }
            }
        }
    }

    var onChangeStartListener: (() -> Unit)? = null
    var onChangeFinishListener: ((String?) -> Unit)? = null

    /**
     * Applies the mode to both children, whichever one is visible.
     */
    fun setMapMode(mapMode: Boolean) {
        binding.touchCircleZone.updateMapMode(mapMode)
        binding.touchQuadZone.updateMapMode(mapMode)
    }

    /**
     * Stores the size for centerZone and the camera-fitting defaults.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.w = w
        this.h = h
    }

    /**
     * With a map attached and ready true, the geometry is converted while map mode is off, and map
     * mode is turned back on afterwards, even when the shape is unchanged. Otherwise only the
     * visibility and currentShape change, and no geometry is carried over.
     */
    fun switchShape(shape: SHAPE) {
        when {
            iMap != null && ready -> {
                if (shape != currentShape) {
                    setMapMode(false)
                    setShapeViewVisiable(shape)
                    if (shape == SHAPE.CIRCLE) {
                        //正方形转圆形
                        val centerLatLng = binding.touchQuadZone.centerLatLng ?: return
                        //防撞
                        val l = ConstValue.clampSafetyZoneRangeKm(binding.touchQuadZone.realDistanceByKm, safetyZoneRange)
                        binding.touchCircleZone.safetyZoneRange = safetyZoneRange
                        binding.touchCircleZone.setRealZone(centerLatLng, l)
                        binding.touchCircleZone.invalidate()
                        // Reports the new circle's warning, just as a finished edit would.
                        onChangeFinishListener?.invoke(binding.touchCircleZone.warning)
                    } else if (shape == SHAPE.QUAD) {
                        //圆形转正方形
                        val center = binding.touchCircleZone.realLatlng
                        // The circle's radius, clamped to the range, becomes the half-side l. The
                        // corners use the same order as centerZone: (−l, l), (l, l), (l, −l), (−l,
                        // −l).
                        val l = ConstValue.clampSafetyZoneRangeKm(binding.touchCircleZone.realRadius, safetyZoneRange).toFloat()
                        binding.touchQuadZone.setViewLatlngs(arrayOf(
                            center.offsetByMeters(
                                PointF(-l, l)
                            ),
                            center.offsetByMeters(
                                PointF(l, l)
                            ),
                            center.offsetByMeters(
                                PointF(l, -l)
                            ),
                            center.offsetByMeters(
                                PointF(-l, -l)
                            )
                        ))

                        //回调形状检查结果
                        onChangeFinishListener?.invoke(binding.touchQuadZone.warning)
                    }
                    currentShape = shape
                }
                setMapMode(true)
            }

            else -> {
                setShapeViewVisiable(shape)
                currentShape = shape
            }
        }
    }

    /**
     * Only the quad can be moved by dragging, and it returns whatever moveZoneBy reports. A circle
     * always returns false.
     */
    fun handleTouch(dx: Float, dy: Float): Boolean {
        return if (currentShape == SHAPE.QUAD) {
            binding.touchQuadZone.moveZoneBy(dx, dy)
        } else {
            false
        }
    }

    /**
     * Both children get the icon, so it is already in place after a shape switch.
     */
    fun setIconDrawable(drawableIcon: Drawable) {
        binding.touchCircleZone.setIconDrawable(drawableIcon)
        binding.touchQuadZone.setIconDrawable(drawableIcon)
    }

    /**
     * 多指合作监听事件
     */
    var onMultiTouchListener: ((MotionEvent) -> Unit)? = null

    /**
     * 设置文字大小
     * @param sp 文字的设置值 单位 sp
     */
    fun setPaintSize(sp: Int) {
        // The value is in sp and is applied to both children.
        binding.touchCircleZone.setTextPaintSize(sp)
        binding.touchQuadZone.setTextPaintSize(sp)
    }

}
