/*
 * Draws a draggable, resizable circular zone over a map and keeps it in sync with geographic
 * coordinates. The geographic zone (center and radius in km) is the stored state; the pixel circle
 * is recomputed from it through the map projection on every draw and every touch-down, so the
 * circle follows camera changes. A touch on the edge knob resizes the zone, a touch inside the
 * circle moves it, and any other touch switches to map mode and is passed on. Drawing and touch
 * handling do nothing until iMap is set, and drawing also waits until the map reports it is
 * loaded.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import com.rallavex.base.ext.getCachedViewBitmap
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.distance
import com.rallavex.imap.toScreenPoint
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.SafetyZoneWifiOutsizeChecker
import com.rallavex.pawfit.databinding.ViewSafeZoneIconBinding
import com.rallavex.pawfit.ext.drawTextCenterBoth
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.ext.toBitmap
import com.rallavex.pawfit.ext.toLatLng
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.value.ConstValue
import com.orhanobut.logger.Logger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class NeoSafetyZoneCircleTouchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle), ISafetyZoneTouchView {
    /**
     * Mutable holder that set() updates in place, so the single realZone instance is reused rather
     * than replaced.
     */
    data class ILatLngWithDistance(var latLng: ILatLng, var distanceKm: Double) {
        fun set(latLng: ILatLng, distanceKm: Double) {
            this.latLng = latLng
            this.distanceKm = distanceKm
        }
    }

    /**
     * set() stores the passed PointF object itself, so later writes to center.x and center.y
     * change that object.
     */
    data class PointWithRadius(
        var center: PointF,
        var radius: Float
    ) {
        fun set(center: PointF, radius: Float) {
            this.center = center
            this.radius = radius
        }
    }

    companion object {
        const val TAG = "NeoSafetyZoneCircleTouchView"
        /**
         * Placeholder center for screenZone until convertToPoint assigns a projected point.
         */
        val ZERO_POINT = PointF(0f, 0f)
    }

    /**
     * 地理范围
     */
    private var realZone: ILatLngWithDistance = ILatLngWithDistance(ILatLng.zero(), 0.0)
    /**
     * Both bounds are in metres: the resize code divides them by metres per pixel, and
     * setScreenZone divides them by 1000 before comparing them with km.
     */
    private val maxRadius: Double get() = safetyZoneRange.second
    private val minRadius: Double get() = safetyZoneRange.first
    /***
     * 屏幕范围
     */
    private var screenZone: PointWithRadius = PointWithRadius(ZERO_POINT, 0f)
    private val bgRound by lazy { viewDpToPxEdit(4f) }
    /**
     * Inflated without a parent and never attached; it is only rendered off-screen into the icon
     * bitmap.
     */
    private val iconViewBinding by lazy {
        ViewSafeZoneIconBinding.inflate(
            LayoutInflater.from(context),
            null,
            false
        )
    }
    private val textRect: RectF = RectF()
    private val textMarginLine by lazy { viewDpToPxEdit(4f) }
    private val textBgPadding by lazy { viewDpToPxEdit(3f) }
    /**
     * The same size is used for the knob bitmap and for cursorRect, the knob's touch area.
     */
    private val cursorWidth by lazy {
        viewDpToPxEdit(42f)
    }
    private val cursorHeight by lazy {
        viewDpToPxEdit(17f)
    }
    private val textBounds: Rect = Rect()
    private val cursorRect: RectF = RectF()
    /**
     * Null if the drawable cannot be loaded; the knob is then not drawn, but cursorRect is still
     * set, so the edge stays touchable.
     */
    private val cursor: Bitmap? by lazy {
        val drawable = getDrawableRes(R.drawable.ic_home_cursor)
        drawable?.toBitmap(cursorWidth, cursorHeight)
    }
    private val basePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = viewDpToPxEdit(1f).toFloat()
        }
    }
    private val textBgPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#30000000")
        }
    }
    /**
     * Dashed white radius line, 10 px on and 5 px off.
     */
    private val dottedPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = viewDpToPxEdit(1f).toFloat()
            style = Paint.Style.STROKE
            color = Color.WHITE
            pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        }
    }
    private val circlePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val cursorPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val textPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = spToPx(14).toFloat()
        }
    }
    /**
     * Drawn before textPaint with the same text and size, so a dark outline shows around the white
     * fill.
     */
    private val textStrokePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = viewDpToPxEdit(1.2f).toFloat()
            color = getColorForView(R.color.colorTextPrimaryBlack)
            textSize = spToPx(14).toFloat()
        }
    }
    /**
     * The outline uses the colour as given, and the fill uses the same colour with alpha 51. For
     * example 0xFF2196F3 gives a fill of 0x332196F3. The default of 0 leaves both transparent.
     */
    var color = 0
        set(value) {
            field = value
            basePaint.color = field
            circlePaint.color = ColorUtils.setAlphaComponent(field, 51)
        }
    /**
     * First is the minimum radius and second the maximum, both in metres.
     */
    var safetyZoneRange: Pair<Double, Double> = ConstValue.defaultSafetyZoneRange
    /**
     * Finger position at ACTION_DOWN; move deltas are measured from it, not from the previous
     * event.
     */
    private var touchDownPoint: PointF = PointF(0f, 0f)
    /**
     * At most one of these two flags is set by a touch-down; both are cleared on up or cancel.
     */
    private var draggingCenter = false
    private var resizingRadius = false
    var w: Int = 0
        private set
    var h: Int = 0
        private set
    // 地图
    var iMap: IMap? = null
        set(value) {
            field = value
            invalidate()
        }
    // 展示模式，不绘制调整半径的游标
    var showMode = false
    // 地图模式，
    // 为 true 时，不绘制边界线，且触摸交给地图处理
    // 为 false 时，反之
    var mapMode = false
        /**
         * Changed only through updateMapMode.
         */
        private set
    // 开始修改区域的回调
    var onChangeStartListener: (() -> Unit)? = null
    // 修改完毕之后为止的回调（松手当前触点）
    // @param exception 警告信息
    var onChangeFinishListener: ((exception: String?) -> Unit)? = null
    var onMultiTouchListener: ((event: MotionEvent) -> Unit)? = null
    /**
     * Offsets the center by the radius at heading 90 + camera bearing, so the edge point lands to
     * the right of the center on screen. The pixel radius is then just the x difference. For
     * bearing 30 the heading is 120. Without a map, points is left unchanged.
     */
    private fun convertToPoint(latLngs: ILatLngWithDistance, points: PointWithRadius) {
        val map = this.iMap ?: return
        val latLng = latLngs.latLng
        val radius = latLngs.distanceKm
        val edgeLatLng =
            ISphericalUtil.instance.computeOffset(latLng, radius * 1000, 90.0 + map.cameraPosition.bearing)
        val centerPoint = latLng.toScreenPoint(map)
        val edgePoint = edgeLatLng.toScreenPoint(map)
        points.set(centerPoint, edgePoint.x - centerPoint.x)
    }

    /**
     * Inverse of convertToPoint. The distanceMeters result is stored as distanceKm, the same unit
     * the resize code assumes when it multiplies that result by 1000.
     */
    private fun convertToLatLng(points: PointWithRadius, latLngs: ILatLngWithDistance) {
        val map = this.iMap ?: return
        val center = points.center
        val radius = points.radius
        val centerLatLng = center.toLatLng(map)
        latLngs.set(centerLatLng, distanceMeters(center, radius))
    }
    /**
     * 计算每像素代表的地理距离
     */
    private fun metersPerPixelAt(center: PointF, radius: Float): Double {
        val delta = 1000f
        val d1 = distanceMeters(center, radius)
        val d2 = distanceMeters(center, radius + delta)
        return abs(d2 - d1)
    }
    /**
     * The boundary is inclusive, and a zero or negative radius never matches. With center
     * (100,100) and radius 50, a touch at (130,140) is at distance 50 and counts as inside.
     */
    private fun isPointInCircle(points: PointWithRadius, x: Float, y: Float): Boolean {
        val center = points.center
        val radius = points.radius
        val dx = (x - center.x).toDouble()
        val dy = (y - center.y).toDouble()
        val distance = sqrt(dx * dx + dy * dy)
        return abs(radius) > 1e-6 && distance <= radius
    }
    private fun createIconBitmap() {
        iconViewBinding.root.apply {
            icon = getCachedViewBitmap()
        }
    }

    var icon: Bitmap? = null
        private set

    /**
     * Unprojects the center and the point radius pixels to its right, then measures between them,
     * so the result depends on the current camera. Returns 0 without a map.
     */
    fun distanceMeters(center: PointF, radius: Float): Double {
        val map = this.iMap ?: return 0.0
        val edgePoint = PointF(center.x + radius, center.y)
        val centerLatLng = center.toLatLng(map)
        val edgeLatLng = edgePoint.toLatLng(map)
        return centerLatLng.distance(edgeLatLng)
    }

    fun distanceMetersOf(points: PointWithRadius): Double {
        return distanceMeters(points.center, points.radius)
    }

    /**
     * Uses realRadius, which is in km. An empty list returns true.
     */
    fun isAllInsideZone(latLngs: List<ILatLng>): Boolean = latLngs.all {
        SafetyZoneWifiOutsizeChecker.isInCircle(it, realLatlng, realRadius)
    }

    /**
     * Ignored without a map or when the value is unchanged; otherwise redraws so the outline
     * appears or disappears.
     */
    fun updateMapMode(ismapmode: Boolean) {
        iMap ?: return
        if (mapMode == ismapmode) return
        mapMode = ismapmode
        invalidate()
    }

    /**
     * Label text: the zone radius formatted in the user's current unit with one decimal place.
     */
    private val distanceStringFormat: String
        get() {
            return UnitHolder.getUnit().formatLength(
                Length(realZone.distanceKm, LengthUnit.KM),
                1,
                true
            )
        }

    val realDistanceByM: Double
        get() {
            return realZone.distanceKm * 1000
        }

    val realLatlng: ILatLng
        get() {
            return realZone.latLng
        }

    val realRadius: Double
        get() {
            return realZone.distanceKm
        }

    /**
     * Each read re-projects realZone into screenZone, so the value reflects the current camera.
     */
    val centerPoint: PointF
        get() {
            convertToPoint(realZone, screenZone)
            return screenZone.center
        }

    val centerRadius: Float
        get() {
            convertToPoint(realZone, screenZone)
            return screenZone.radius
        }

    /**
     * The 0.5 m added first means a radius up to 0.5 m below the limit does not produce a warning.
     */
    val warning: String?
        get() {
            val distance = realDistanceByM + 0.5
            return if (distance < ConstValue.defaultSafetyZoneRadius) {
                String.format(
                    getString2(R.string.warning_zone_size),
                    UnitHolder.getUnit().formatLength(
                        Length(
                            ConstValue.defaultSafetyZoneRadius,
                            LengthUnit.M
                        ), 0, true
                    )
                )
            } else {
                null
            }
        }

    init {
        // Software layer for all drawing in this view.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null)
        setOnTouchListener { v: View, event: MotionEvent ->
            if (event!=null && event.pointerCount > 1) {
                return@setOnTouchListener true
            }
            val map = this.iMap ?: return@setOnTouchListener false
            if (visibility != View.VISIBLE) {
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    convertToPoint(realZone, screenZone)
                    val center = screenZone.center
                    val radius = screenZone.radius
                    // Snapshots of the circle at gesture start, so moves are computed from a fixed
                    // origin and not from the zone that each move updates.
                    centerAtTouchDown.set(center.x, center.y)
                    dragStartRadius = radius
                    // The knob is tested before the circle because half of cursorRect lies inside
                    // the circle; a touch there resizes rather than moves the zone.
                    if (cursorRect.contains(
                            event.x,
                            event.y
                        )
                    ) {
                        onChangeStartListener?.invoke()
                        updateMapMode(false)
                        touchDownPoint.x = event.x
                        touchDownPoint.y = event.y
                        resizingRadius = true
                        return@setOnTouchListener true
                    }
                    if (isPointInCircle(
                            screenZone,
                            event.x,
                            event.y
                        )
                    ) {
                        onChangeStartListener?.invoke()
                        updateMapMode(false)
                        touchDownPoint.x = event.x
                        touchDownPoint.y = event.y
                        draggingCenter = true
                        return@setOnTouchListener true
                    }
                    // A touch outside both areas enables map mode and falls through to return
                    // false, so the map can handle it.
                    updateMapMode(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only horizontal finger movement counts. Example: start radius 100 px at 2
                    // m/px with bounds 50–1000 m gives a pixel range of 25–500. A +60 px move
                    // gives 160 px, about 320 m, so distanceKm becomes 0.32. The result is clamped
                    // again in metres after measuring.
                    if (resizingRadius) {
                        val center = centerAtTouchDown
                        val radius = dragStartRadius
                        val deltaX = event.x - touchDownPoint.x
                        val metersPerPx = metersPerPixelAt(center, radius)
                        val maxRadiusPx = (maxRadius / metersPerPx).toFloat()
                        val minRadiusPx = (minRadius / metersPerPx).toFloat()
                        val newRadiusPx = deltaX + radius
                        val finalRadiusPx = min(max(newRadiusPx, minRadiusPx), maxRadiusPx)
                        val distance = distanceMeters(center, finalRadiusPx)
                        val currentD by lazy { distanceMeters(center, radius) * 1000 }
                        realZone.distanceKm = min(max(minRadius, distance*1000.0), maxRadius) / 1000.0
                        invalidate()
                        return@setOnTouchListener true
                    }
                    // The new center is the start center plus the finger offset, converted to
                    // lat/lng on each move. The km radius is kept, so the pixel radius may change
                    // when it is redrawn.
                    if (draggingCenter) {
                        screenZone.center.x = centerAtTouchDown.x + (event.x - touchDownPoint.x)
                        screenZone.center.y = centerAtTouchDown.y + (event.y - touchDownPoint.y)
                        realZone.latLng = screenZone.center.toLatLng(map)
                        invalidate()
                        return@setOnTouchListener true
                    }
                }
                // The finish callback fires only for gestures this view started. It receives the
                // current warning, or null.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (draggingCenter || resizingRadius) {
                        draggingCenter = false
                        resizingRadius = false
                        onChangeFinishListener?.invoke(warning)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }
    }

    override fun onDraw(canvas: Canvas) {
        val map = iMap ?: return

        if (!map.isMapLoaded()) {
            return
        }
        // Re-projected on every frame so the circle tracks the map camera.
        convertToPoint(realZone, screenZone)

        val center = screenZone.center
        val radius = screenZone.radius
        val centerX = center.x
        val centerY = center.y
        val radiusDraw = radius
        val knobCenterX = centerX + radiusDraw

        canvas.drawLine(centerX, centerY, knobCenterX, centerY, dottedPaint)

        this.icon?.let { icon ->
            val halfIcon = icon.width / 2
            this.basePaint.style = Paint.Style.FILL_AND_STROKE
            canvas.drawBitmap(
                icon,
                centerX - halfIcon,
                centerY - halfIcon,
                cursorPaint
            )
        }
        canvas.drawCircle(centerX, centerY, radiusDraw, circlePaint)

        // In map mode only the translucent fill is drawn.
        if (!mapMode) {
            this.basePaint.style = Paint.Style.STROKE
            canvas.drawCircle(centerX, centerY, radiusDraw, basePaint)
        }

        if (!showMode) {
            // This rectangle is the knob's hit area used by ACTION_DOWN. It is updated only while
            // showMode is false.
            this.cursorRect.set(
                knobCenterX - (cursorWidth / 2),
                centerY - (cursorHeight / 2),
                knobCenterX + (cursorWidth / 2),
                centerY + (cursorHeight / 2),
            )
            cursor?.let {
                canvas.drawBitmap(
                    it,
                    cursorRect.left,
                    cursorRect.top,
                    cursorPaint
                )
                Logger.d("cursor_width = ${cursorRect.width()}, cursor_height = ${cursorRect.height()}")
            }
        }
        val text = distanceStringFormat
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // The label is centered at half the radius and sits textMarginLine above the dashed line.
        // With center x 200, radius 100, text width 60 and padding 3, the left edge is 217.
        textRect.set(
            center.x + (radius/2) - (textBounds.width()/2) - textBgPadding,
            center.y - textMarginLine - textBgPadding*2 - textBounds.height(),
            center.x + (radius/2) + (textBounds.width()/2) + textBgPadding*2,
            center.y - textMarginLine,
        )
        canvas.drawRoundRect(
            textRect,
            bgRound.toFloat(),
            bgRound.toFloat(),
            textBgPaint
        )
        canvas.drawTextCenterBoth(
            text,
            textRect,
            textStrokePaint
        )
        canvas.drawTextCenterBoth(
            text,
            textRect,
            textPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.w = w
        this.h = h
    }

    /**
     * 设置范围
     */
    fun setRealZone(latLng: ILatLng, distanceKm: Double) {
        realZone.set(latLng, distanceKm)
        invalidate()
    }

    /**
     * 设置范围
     */
    fun setScreenZone(point: PointF, radius: Float) {
        // Converts the pixel circle to geographic values, then clamps the km radius to
        // minRadius/1000 to maxRadius/1000; with a 1000 m maximum, 1.4 km becomes 1.0. Without a
        // map the conversion is skipped, but the clamp still applies to the existing zone.
        screenZone.set(point, radius)
        convertToLatLng(screenZone, realZone)
        realZone.distanceKm = max(
            min(realZone.distanceKm, (maxRadius / 1000)),
            (minRadius / 1000)
        )
        invalidate()
    }

    /**
     * The icon background is tinted with basePaint.color at call time, so set color before calling
     * this for the tint to match.
     */
    fun setIconDrawable(drawable: Drawable) {
        getDrawableRes(R.drawable.bg_pet_header).apply {
            this as GradientDrawable
            setColor(basePaint.color)
            iconViewBinding.ivIcon.background = this
        }
        iconViewBinding.ivIcon.setImageDrawable(drawable)
        createIconBitmap()
    }

    /**
     * Both paints get the same size so the outline stays aligned with the fill text.
     */
    fun setTextPaintSize(sp: Int) {
        textPaint.textSize = spToPx(sp).toFloat()
        textStrokePaint.textSize = spToPx(sp).toFloat()
    }

    /**
     * Declared after the init block, so these are initialized after it runs. This works because
     * only the touch lambda reads them, after construction.
     */
    private val centerAtTouchDown = PointF()
    private var dragStartRadius = 0f
}
