/*
 * Draws an editable four-sided safety zone over a map and lets one finger drag either a single
 * corner or the whole shape. The geographic corners in zoneLatLngs are the source of truth: each
 * draw, touch and query projects them to screen points in viewPoints through iMap's projection,
 * and edits are written back as coordinates. A touch down snapshots the corners into
 * previousLatLngs. Each move then rebuilds positions from that snapshot plus the offset since the
 * down, so rejected moves leave no drift. Corner moves are kept only while every angle and edge
 * length passes the checks below, and listeners are told when an edit starts, as it moves, and
 * when it ends, with an optional size warning.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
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
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.ext.distanceF
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.ext.toPoint
import com.rallavex.base.ext.toPointF
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.distance
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.SafetyZoneWifiOutsizeChecker
import com.rallavex.pawfit.databinding.ViewSafeZoneIconBinding
import com.rallavex.pawfit.ext.drawTextCenterBoth
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.ext.toLatLng
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.value.ConstValue
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.min
import kotlin.math.sqrt

class SafetyZoneQuadTouchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle), ISafetyZoneTouchView {

    companion object {
        const val TAG = "SafetyZoneTouchView"

        /**
         * Shared origin point; when all four corners sit at it, the screen positions count as not
         * yet set, so drawing and hit tests stop early.
         */
        @JvmStatic
        val ZERO_POINT = PointF(0f, 0f)

        @JvmStatic
        fun isZeroPoint(p: PointF): Boolean {
            // Uses a tolerant comparison instead of ==, so values within isNearlyEqualFloat's
            // tolerance of zero count as the origin.
            return (p.x).isNearlyEqualFloat(ZERO_POINT.x) && (p.y).isNearlyEqualFloat(ZERO_POINT.y)
        }

        // 处理拖动单个顶点或整体拖动区域的触摸事件
        private fun handleTouch(view: SafetyZoneQuadTouchView, v: View, event: MotionEvent): Boolean {
            AppLog.debugWithTag(TAG, "setOnTouchListener event = $event")
            // Any gesture with two or more pointers is consumed and ignored here, so a second
            // finger cannot start or steer a drag.
            if (event != null && event.pointerCount > 1) {
                return true
            }
            // Without a map there is no projection to convert between pixels and coordinates, so
            // the touch is left unhandled.
            val map = view.iMap ?: return false
            if (view.visibility != View.VISIBLE) {
                return false
            }
            val x = event.x
            val y = event.y

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Every per-gesture value is reset here, including the extra offset from
                    // moveZoneBy, because moves are measured from this down position rather than
                    // from the previous event.
                    view.lastX = x
                    view.lastY = y
                    view.downX = x
                    view.downY = y
                    view.dragWholeZone = false
                    view.deltaX = 0f
                    view.deltaY = 0f
                    view.totalOffsetX = 0f
                    view.totalOffsetY = 0f

                    // 初始化previousLatLngs为当前zoneLatLngs
                    for (i in 0 until view.vertexCount) {
                        view.previousLatLngs[i] = view.zoneLatLngs[i]
                    }

                    // Projects afresh before hit testing, since the map may have moved since the
                    // last draw.
                    view.latLngsToPoints(view.zoneLatLngs, view.viewPoints)
                    // A corner hit wins; only when no corner is within reach is the touch tested
                    // against the interior to start a whole-zone drag.
                    view.selectedPointIndex =
                        view.findTouchedPoint(view.viewPoints, x, y)
                    if (view.selectedPointIndex == null) {
                        view.dragWholeZone = view.isPointInsideZone(view.viewPoints, x, y)
                    }
                    view.logPoints()
                    if (view.selectedPointIndex != null || view.dragWholeZone) {
                        view.onChangeStartListener?.invoke()
                        view.updateMapMode(false)
                    } else {
                        // A touch outside the zone and its corners switches to map mode and
                        // returns false; by the usual Android rule, an unconsumed ACTION_DOWN
                        // keeps the rest of this gesture from reaching the view.
                        view.updateMapMode(true)
                        return false
                    }
                    if (view.selectedPointIndex != null) {
                        view.onTouchingPointEvent?.invoke(event)
                    }
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (view.selectedPointIndex != null || view.dragWholeZone) {
                        // Offsets run from the down position, not the last event; e.g. down at
                        // (100, 200) and now at (130, 190) gives (30, -10), however many moves
                        // came between.
                        view.deltaX = x - view.downX
                        view.deltaY = y - view.downY

                        // 如果是整体拖动，将偏移应用到previousLatLngs对应的点并写入zoneLatLngs
                        if (view.dragWholeZone) {
                            // Every corner is rebuilt from the down-time snapshot plus the same
                            // offset, so the shape moves without distortion and without any angle
                            // or size check.
                            view.latLngsToPoints(
                                view.previousLatLngs,
                                view.viewPoints
                            )
                            for (i in 0 until view.vertexCount) {
                                val newPoint = PointF(
                                    view.viewPoints[i].x + view.deltaX + view.totalOffsetX,
                                    view.viewPoints[i].y + view.deltaY + view.totalOffsetY
                                )
                                view.zoneLatLngs[i] = newPoint.toLatLng(map)
                            }
                        }

                        // 对于单点拖动，使用moveSelectedPoint
                        val success = view.moveSelectedPoint(
                            view.deltaX + view.totalOffsetX,
                            view.deltaY + view.totalOffsetY
                        )
                        // In a whole-zone drag selectedPointIndex is null, so moveSelectedPoint
                        // returns false and this event is raised only for corner drags.
                        if (success) {
                            view.onTouchingPointEvent?.invoke(event)
                        }

                        view.lastX = x
                        view.lastY = y
                        view.logPoints()
                        view.invalidate()
                        return true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Fired on every lift or cancel, even when nothing was being dragged.
                    view.onTouchingPointEvent?.invoke(event)
                    if (view.selectedPointIndex != null || view.dragWholeZone) {
                        // The finish listener gets the warning built from the final corners, or
                        // null when the shortest edge is long enough.
                        view.onChangeFinishListener?.invoke(
                              view.warning
                        )
                    } else {
                        return false
                    }
                    return true
                }
            }
            return false
        }

        private fun vectorLength(v: PointF): Float {
            // Euclidean length of a screen-space vector, used as a divisor in the angle cosine.
            return sqrt(v.x * v.x + v.y * v.y)
        }
    }

    private var lastX = 0f
    private var lastY = 0f // 上一次触摸位置

    private var width = 0
    private var height = 0

    var color = 0
        set(value) {
            field = value
            paint.color = value
            // The outline uses the colour as given, while the fill uses the same colour with alpha
            // 51 of 255, about 20 percent opacity.
            cPaint.color = ColorUtils.setAlphaComponent(value, 51)
        }

    /**
     * The zone always has four corners; every array and modular index below assumes this count.
     */
    private val vertexCount = 4

    // 转换后的点
    private val viewPoints = Array(vertexCount) { ZERO_POINT }
    /**
     * Size last reported by onSizeChanged; zero until the first layout.
     */
    val w get() = width
    val h get() = height

    val centerLatLng: ILatLng?
        get() {
            iMap ?: return null
            // A plain average of the four corner latitudes and longitudes, not an area centroid;
            // null when either result is NaN.
            val lat =
                zoneLatLngs.map { it.latitudeValue }.average()
            val lng =
                zoneLatLngs.map { it.longitudeValue }.average()
            if (lat.isNaN() || lng.isNaN()) {
                return null
            }
            return ILatLng(lat, lng)
        }

    val centerPoint: PointF?
        get() {
            iMap ?: return null
            // Area-weighted centroid of the projected corners in pixels, unlike centerLatLng,
            // which averages coordinates.
            latLngsToPoints(zoneLatLngs, viewPoints)
            return calcCentroid(viewPoints)
        }

    val centerRadius: Float?
        get() {
            iMap ?: return null
            latLngsToPoints(zoneLatLngs, viewPoints)
            // Half the shortest projected edge in pixels; a 200 by 120 pixel rectangle gives 60.
            return ((0 until vertexCount).map {
                viewPoints[it].distanceF(viewPoints[(it + 1) % vertexCount])
            }
                .minOrNull() ?: 0.0).toFloat() / 2
        }

    /**
     * Radius of the drawn dot, also the inner hit radius in findTouchedPoint.
     */
    private val pointRadius by lazy {
        viewDpToPxEdit(8f).toFloat()
    } // 绘制半径
    /**
     * Outer hit radius, twice the dot radius, checked only after no corner matched the inner
     * radius.
     */
    private val pointTouchRadius by lazy {
        viewDpToPxEdit(16f).toFloat()
    } // 触控响应半径

    /**
     * Index of the corner being dragged, or null for whole-zone drags and idle touches.
     */
    private var selectedPointIndex: Int? = null

    // 记录前一个地理坐标
    private val previousLatLngs = Array(vertexCount) { ILatLng.zero() }

    private val originLatLngs = Array(vertexCount) { ILatLng.zero() }
    /**
     * Geographic corners in drawing order; the outline closes from index 3 back to 0. Writes to
     * this public array show on screen only at the next draw.
     */
    val zoneLatLngs = Array(vertexCount) { ILatLng.zero() }
    /**
     * Scratch point reused in onDraw, first for each edge's vector and then for its midpoint, so
     * no point is allocated per edge.
     */
    private val tempPoint = PointF()

    /**
     * Bitmap rendered from the icon layout by loadIcon and drawn at the zone centroid; null until
     * setIconDrawable is called.
     */
    var icon: Bitmap? = null
        private set

    var onChangeStartListener: (() -> Unit)? = null

    /**
     * Receives the warning text when an edit ends, or null.
     */
    var onChangeFinishListener: ((String?) -> Unit)? = null
    var onMultiTouchListener: ((MotionEvent) -> Unit)? = null


    /**
     * True while touches go to the map; the outline stroke is hidden then, leaving only the fill.
     */
    var mapMode = false
        private set

    /**
     * Setting the map redraws, since every screen position comes from its projection.
     */
    var iMap: IMap? = null
        set(value) {
            field = value
            invalidate()
        }


    /**
     * Show mode hides the corner dots but keeps the fill, outline, icon and edge labels.
     */
    var isShowMode = false

    private val bgRound by lazy {
        viewDpToPxEdit(4f)
    }
    private val iconViewBinding by lazy {
        ViewSafeZoneIconBinding.inflate(LayoutInflater.from(context))
    }
    private val dotPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
    }
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = viewDpToPxEdit(1f).toFloat()
        }
    }

    private val cPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    /**
     * The badge background takes the outline colour current at call time, so a later colour change
     * does not recolour the icon. The cast requires the resource to inflate to a GradientDrawable.
     */
    fun setIconDrawable(drawable: Drawable) {
        (getDrawableRes(R.drawable.bg_pet_header) as GradientDrawable).apply {
            setColor(paint.color)
            iconViewBinding.ivIcon.background = this
        }
        iconViewBinding.ivIcon.setImageDrawable(drawable)
        // The layout is rendered to a bitmap again after the change, because onDraw draws the
        // cached bitmap and not the layout.
        loadIcon()
    }

    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorForView(R.color.white)
            textSize = viewDpToPxEdit(14f).toFloat()
        }
    }

    fun setTextPaintSize(sp: Int) {
        // Keeps the fill and outline text paints at the same size so the stroke stays aligned
        // under the fill.
        textPaint.textSize = spToPx(sp).toFloat()
        textStokePaint.textSize = spToPx(sp).toFloat()
    }

    /**
     * Drawn under textPaint with a stroke width, which gives the white label a dark outline.
     */
    private val textStokePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = viewDpToPxEdit(1.2F).toFloat()
            color = getColorForView(R.color.colorTextPrimaryBlack)
            textSize = viewDpToPxEdit(14f).toFloat()
        }
    }

    private val textBgPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#30000000")
        }
    }

    private val textBgRect = RectF()

    private val textBgPadding by lazy {
        viewDpToPxEdit(3f)
    }
    private val textBounds = Rect()
    private val path = Path()

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Routes every touch to the companion's handleTouch, with this view holding the drag
        // state.
        setOnTouchListener { v, event -> handleTouch(this, v, event) }
    }

    fun setViewLatlngs(latlngs: Array<ILatLng>) {
        for (i in 0 until vertexCount) {
            // Copies the first four entries; a shorter array throws, and entries past the fourth
            // are ignored.
            zoneLatLngs[i] = latlngs.get(i)
        }
        this.invalidate()
    }

    fun setViewPoints(points: Array<PointF>) {
        for (i in 0 until vertexCount) {
            viewPoints[i] = points.get(i)
        }
        // Converts the given screen positions to coordinates; without a map zoneLatLngs keeps its
        // old values while viewPoints already holds the new ones.
        pointsToLatLngs(viewPoints, zoneLatLngs)
        this.invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until a map exists and reports itself loaded, since every point needs
        // its projection.
        val map = iMap ?: return
        if (!map.isMapLoaded()) {
            return
        }
        latLngsToPoints(zoneLatLngs, viewPoints)
        // 检查 viewPoints 是否已初始化
        if (viewPoints.all { isZeroPoint(it) }) {
            // 如果 viewPoints 还未初始化，则不绘制任何内容
            return
        }

        // 绘制安全区多边形
        path.reset()
        for (i in 0 until vertexCount) {
            val point = viewPoints[i]
            if (i == 0) {
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
        }
        path.close()
        // The fill goes first, then the outline on top when not in map mode.
        canvas.drawPath(path, cPaint)

        if (!mapMode) {
            canvas.drawPath(path, paint)
        }

        if (!isShowMode) {
            // 绘制圆点
            viewPoints.forEach { point ->
                val radius = pointRadius
                canvas.drawCircle(point.x, point.y, radius, dotPaint)
            }
        }
        icon?.apply {
            // The bitmap is centred on the area centroid of the projected corners.
            val cp = calcCentroid(viewPoints)
            canvas.drawBitmap(
                this,
                cp.x - this.width.toFloat() / 2,
                cp.y - this.height.toFloat() / 2,
                paint
            )
        }
        // Labels each edge once at its midpoint with its ground length; edge i joins corner i to
        // corner i-1, wrapping from 0 to 3.
        for (i in 0 until vertexCount) {
            val startIndex = i
            val endIndex = (i + vertexCount - 1) % vertexCount

            val startPoint = viewPoints[startIndex]
            val endPoint = viewPoints[endIndex]
            val startLatlng = zoneLatLngs[startIndex]
            val endLatlng = zoneLatLngs[endIndex]

            tempPoint.set((endPoint.x - startPoint.x), (endPoint.y - startPoint.y))


            val sideAngle =
                Math.toDegrees(kotlin.math.atan(tempPoint.y / tempPoint.x).toDouble())
                    .toFloat()

            tempPoint.set(
                (startPoint.x + endPoint.x) / 2,
                (startPoint.y + endPoint.y) / 2
            )

            // The distance is passed as kilometres and formatted in the user's unit with one
            // decimal.
            val length = UnitHolder.getUnit().formatLength(
                Length(startLatlng.distance(endLatlng), LengthUnit.KM),
                1,
                true
            )
            textPaint.getTextBounds(
                length,
                0,
                length.length,
                textBounds
            )

            // A background box around the measured text, widened by textBgPadding.
            textBgRect.apply {
                set(
                    tempPoint.x - textBounds.width() / 2 - textBgPadding,
                    tempPoint.y - textBgPadding - textBounds.height() / 2,
                    tempPoint.x + textBounds.width() / 2 + textBgPadding * 2,
                    tempPoint.y + textBgPadding + textBounds.height() / 2
                )
            }
            canvas.drawRoundRect(textBgRect, bgRound.toFloat(), bgRound.toFloat(), textBgPaint)
            // An outline pass and then a fill pass over the same box give outlined text.
            canvas.drawTextCenterBoth(length, textBgRect, textStokePaint)
            canvas.drawTextCenterBoth(length, textBgRect, textPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.width = w
        this.height = h
    }

    /**
     * Adds an extra screen offset to the current drag and applies it to the selected corner. The
     * totals accumulate until the next ACTION_DOWN, and later finger moves keep adding them.
     * Returns false when no corner is selected or the result fails validation.
     */
    fun moveZoneBy(dx: Float, dy: Float): Boolean {
        totalOffsetX += dx
        totalOffsetY += dy
        return moveSelectedPoint(
            deltaX + totalOffsetX,
            deltaY + totalOffsetY
        )
    }

    /**
     * Extra offset from moveZoneBy, added on top of the finger offset and reset on each
     * ACTION_DOWN.
     */
    private var totalOffsetX = 0f
    private var totalOffsetY = 0f

    // 移动选中点
    fun moveSelectedPoint(dx: Float, dy: Float): Boolean {
        // The map is needed to turn the candidate pixel back into a coordinate.
        val map = iMap ?: return false
        selectedPointIndex?.let { index ->
            latLngsToPoints(previousLatLngs, viewPoints)

            // The candidate is the down-time corner position plus the total offset, so it never
            // depends on earlier rejected moves.
            val newPoint = PointF(
                viewPoints[index].x + dx,
                viewPoints[index].y + dy
            )

            // A copy, so validation sees the candidate shape while viewPoints keeps the down-time
            // shape.
            val newPoints = Array(vertexCount) { PointF(viewPoints[it].x, viewPoints[it].y) }
            newPoints[index] = newPoint

            // A rejected move leaves zoneLatLngs at the last accepted position, so the corner
            // stops at the edge of what is allowed.
            if (isValidAngles(newPoints)
                && isValidZone(newPoints, viewPoints)
            ) {
                // Only the dragged corner is written; the other three keep their current
                // coordinates.
                zoneLatLngs[index] = newPoint.toLatLng(map)
                return true
            }
            return false
        }
        return false
    }

    private fun isPointInsideZone(
        zonePoints: Array<PointF>,
        x: Float,
        y: Float
    ): Boolean {
        // 检查点是否在四边形内部
        // 各边与该点的叉积同号即在内部

        val p0 = zonePoints[0]
        val p1 = zonePoints[1]
        val p2 = zonePoints[2]
        val p3 = zonePoints[3]

        // Each value is the cross product of an edge with the vector to the touch. All positive or
        // all negative means the touch is on the inner side of every edge, whatever the winding.
        // This test suits convex shapes, which the angle check keeps corner edits to; a touch
        // exactly on an edge gives zero and counts as outside.
        val crossProduct0 =
            (p1.x - p0.x) * (y - p0.y) - (p1.y - p0.y) * (x - p0.x)
        val crossProduct1 =
            (p2.x - p1.x) * (y - p1.y) - (p2.y - p1.y) * (x - p1.x)
        val crossProduct2 =
            (p3.x - p2.x) * (y - p2.y) - (p3.y - p2.y) * (x - p2.x)
        val crossProduct3 =
            (p0.x - p3.x) * (y - p3.y) - (p0.y - p3.y) * (x - p3.x)

        return (crossProduct0 > 0 && crossProduct1 > 0 && crossProduct2 > 0 && crossProduct3 > 0) ||
                (crossProduct0 < 0 && crossProduct1 < 0 && crossProduct2 < 0 && crossProduct3 < 0)
    }

    // 检查是否触摸到某个点
    private fun findTouchedPoint(
        zonePoints: Array<PointF>,
        x: Float,
        y: Float
    ): Int? {
        // Unset corners give no hit, so a touch before the zone is placed cannot select anything.
        if (zonePoints.all { isZeroPoint(it) }) {
            // 如果 viewPoints 还未初始化，则不处理任何触摸事件
            return null
        }

        // Two passes, first with the dot radius and then with the wider touch radius, so a direct
        // hit on one corner beats the halo of a lower-numbered one. E.g. a touch 6 dp from corner
        // 2 and 10 dp from corner 0 picks 2, where a single 16 dp pass would pick 0.
        for (i in 0 until vertexCount) {
            val pointX =
                zonePoints[i].x
            val pointY =
                zonePoints[i].y
            val dx = (pointX - x).toDouble()
            val dy = (pointY - y).toDouble()
            val distance = sqrt(dx * dx + dy * dy)
            // 使用 pointRadius 作为触摸判断的半径
            if (distance <= pointRadius) {
                return i
            }
        }

        for (i in 0 until vertexCount) {
            val pointX =
                zonePoints[i].x
            val pointY =
                zonePoints[i].y
            val dx = (pointX - x).toDouble()
            val dy = (pointY - y).toDouble()
            val distance = sqrt(dx * dx + dy * dy)
            // 使用 pointTouchRadius 作为触摸判断的半径
            if (distance <= pointTouchRadius) {
                return i
            }
        }
        return null
    }

    // 输出当前的四个点信息
    fun logPoints() {
        AppLog.debugWithTag(
            TAG,
            viewPoints.joinToString()
        )
    }

    /**
     * Ignored without a map; redraws only when the mode actually changes.
     */
    fun updateMapMode(mapMove: Boolean) {
        iMap ?: return
        AppLog.debugWithTag(TAG, "mapMove = $mapMove")
        if (mapMode != mapMove) {
            mapMode = mapMove
            invalidate()
        }
    }

    /**
     * Checks every edge of the candidate shape. Its ground length in metres (distance times 1000)
     * must be at least twice minRadius minus 2 and at most twice maxRadius plus 50. E.g. with a
     * range of (100, 500), each edge must lie between 198 and 1050.
     */
    private fun isValidZone(
        points: Array<PointF>,
        originPoints: Array<PointF>
    ): Boolean {
        if (points.all { isZeroPoint(it) }) {
            // 所有点都未初始化时视为无效
            return false
        }
        val map = iMap ?: return false

        for (i in 0 until vertexCount) {
            val startPoint = points[i]
            val endPoint = points[(i + vertexCount - 1) % vertexCount]
            val startLatlng =
                map.projection.fromScreenLocation(startPoint.toPoint())
            val endLatlng =
                map.projection.fromScreenLocation(endPoint.toPoint())

            val startOriginLatlng =
                originPoints[i].toLatLng(map)
            val endOriginLatlng =
                originPoints[(i + vertexCount - 1) % vertexCount].toLatLng(map)

            val distance = startLatlng.distance(endLatlng) * 1000.0
            startOriginLatlng.distance(endOriginLatlng)
            if (distance < minRadius * 2 - 2) {
                return false
            }
            if (distance > maxRadius * 2 + 50) {
                return false
            }

        }

        return true
    }

    /**
     * Bounds are read from safetyZoneRange on each call, so changing that property changes at once
     * which edits are accepted.
     */
    private val minRadius get() = safetyZoneRange.first

    private val maxRadius get() = safetyZoneRange.second

    /**
     * Finds each interior angle from the dot product of the two edges leaving the corner. acos
     * never exceeds 180 degrees, so a reflex corner is measured as its smaller side and the total
     * drifts from 360. E.g. corners of 30, 200, 30 and 100 degrees read as 30, 160, 30 and 100 and
     * sum to 320, which is rejected; a square gives four 90s and passes.
     */
    private fun isValidAngles(points: Array<PointF>): Boolean {

        if (points.all { isZeroPoint(it) }) {
            // 所有点都未初始化时视为无效
            return false
        }

        var sumAngle = 0.0
        // 检查每个角的角度是否在合法范围内

        for (i in 0 until vertexCount) {
            val cornerPoint = points[i]

            val vectorFromCornerToPreviousPoint = PointF(
                points[(i + vertexCount - 1) % vertexCount].x - cornerPoint.x,
                points[(i + vertexCount - 1) % vertexCount].y - cornerPoint.y
            )

            val vectorFromCornerToNextPoint = PointF(
                points[(i + vertexCount + 1) % vertexCount].x - cornerPoint.x,
                points[(i + vertexCount + 1) % vertexCount].y - cornerPoint.y
            )
            val cosA =
                (vectorFromCornerToPreviousPoint.x * vectorFromCornerToNextPoint.x + vectorFromCornerToPreviousPoint.y * vectorFromCornerToNextPoint.y) /
                        (vectorLength(vectorFromCornerToPreviousPoint) * vectorLength(
                            vectorFromCornerToNextPoint
                        ))
            val angleA =
                Math.toDegrees(acos(cosA).toDouble())
            AppLog.debugWithTag(
                TAG,
                "angleA = $angleA, cosA = $cosA "
            )
            // Rejects needle and near-flat corners: anything at or below 10 degrees or at or above
            // 170.
            if (angleA <= 10 || angleA >= 170) {
                return false
            }
            sumAngle += angleA
        }

        AppLog.debugWithTag(
            TAG,
            "sumAngle = $sumAngle "
        )

        // A convex quadrilateral sums to 360; the tolerance of 5 absorbs rounding, while reflex
        // shapes and crossed shapes such as a bow tie fall outside it.
        if (abs(360 - sumAngle) > 5) {
            return false
        }
        return true
    }

    // 计算多边形质心
    private fun calcCentroid(points: Array<PointF>): PointF {
        // Shoelace centroid: factor is half the signed cross product of consecutive corners, so
        // factors sum to the signed area, and cx and cy sum the weighted edge terms. The sign
        // cancels in the division, so either winding works; a rectangle from (0, 0) to (4, 2)
        // gives (2, 1). Collinear corners give zero area and a non-finite result.
        val n = points.size
        var area = 0.0
        var cx = 0.0
        var cy = 0.0
        for (i in 0 until n) {
            val current = points[i]
            val previous = points[(i - 1 + points.size) % points.size]
            val factor =
                (current.x * previous.y - current.y * previous.x) / 2.0
            area += factor
            cx += (current.x + previous.x) * factor / 3.0
            cy += factor * (current.y + previous.y) / 3.0
        }
        return PointF((cx / area).toFloat(), (cy / area).toFloat())
    }

    /**
     * Writes one projected point into each slot of the given output; without a map the output is
     * left unchanged. Callers pass viewPoints, so each call overwrites the shared screen
     * positions.
     */
    fun latLngsToPoints(latlngs: Array<ILatLng>, outout: Array<PointF>) {
        val map = iMap ?: return
        for (i in 0 until vertexCount) {
            outout[i] = map.projection.toScreenLocation2(latlngs[i]).toPointF()
        }

    }

    /**
     * Reverse of latLngsToPoints, for screen positions supplied by the caller.
     */
    fun pointsToLatLngs(
        points: Array<PointF>,
        outout: Array<ILatLng>
    ) {
        val map = iMap ?: return
        for (i in 0 until vertexCount) {
            val point = points[i].toPoint()
            val latlng = map.projection.fromScreenLocation(point)
            outout[i] = latlng
        }

    }

    val realDistanceByKm: Double
        get() = realDistanceByM / 1000

    val realDistanceByM: Double
        get() {
            val shortDistance = (0 until vertexCount).map {
                zoneLatLngs[it].distance(zoneLatLngs[(it + 1) % vertexCount])
            }
                .minOrNull() ?: 0.0

            // Half the shortest edge, turned from kilometres to metres (times 1000, then halved);
            // a shortest edge of 0.3 km gives 150.
            return shortDistance * 500
        }

    fun isAllInsideZone(latLngList: List<ILatLng>): Boolean {
        // True only when every given coordinate passes the checker's polygon test against the
        // current corners; an empty list gives true.
        return latLngList.all { SafetyZoneWifiOutsizeChecker.isInPolygon(it, zoneLatLngs) }
    }

    private fun loadIcon() {
        // A snapshot of the inflated layout; later layout changes need another call before they
        // show.
        icon = iconViewBinding.root.toBitmap()
    }

    private fun getMinEdgeLength(points: Array<PointF>): Double? {
        if (points.all { isZeroPoint(it) }) {
            return null
        }
        val map = iMap ?: return null

        // The minimum starts at maxRadius divided by 1000, so the result, in kilometres, never
        // exceeds that even when every edge is longer.
        var minLength = maxRadius / 1000

        for (i in 0 until vertexCount) {
            val startPoint = points[i]
            val endPoint = points[(i + vertexCount - 1) % vertexCount]
            val startLatlng =
                map.projection.fromScreenLocation(startPoint.toPoint())
            val endLatlng =
                map.projection.fromScreenLocation(endPoint.toPoint())

            val distance = startLatlng.distance(endLatlng)
            minLength = min(minLength, distance)
        }

        return minLength
    }

    val warning: String?
        get() {
            // Projects first, then takes the shortest edge in metres. A warning is made only when
            // that edge is under twice the default safety zone radius, and it names that doubled
            // radius in the user's unit. E.g. with a default radius of 100, a 150 m shortest edge
            // warns about 200 m, while 250 m gives null.
            latLngsToPoints(zoneLatLngs, viewPoints)
            val minEdgeLength = getMinEdgeLength(viewPoints)
            val min = minEdgeLength?.times(1000)
            val max = ConstValue.getDefaultSafetyZoneRadius() * 2
            return min
                ?.takeIf { it < max }
                ?.let {
                    String.format(
                        getString2(R.string.warning_quad_zone_size),
                        UnitHolder.getUnit()
                            .formatLength(Length(max, LengthUnit.M), 0, true)
                    )
                }
        }

    /**
     * The allowed (min, max) radius read by isValidZone and getMinEdgeLength; edge limits are
     * derived as about twice these values.
     */
    var safetyZoneRange: Pair<Double, Double> = ConstValue.defaultSafetyZoneRange

    /**
     * Raised with the raw event on a corner-drag down, on each accepted corner move, and on every
     * up or cancel.
     */
    var onTouchingPointEvent: ((MotionEvent) -> Unit)? = null

    /**
     * Position of the current ACTION_DOWN; all drag offsets are measured from here.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Offset of the latest move from the down position.
     */
    private var deltaX = 0f
    private var deltaY = 0f

    /**
     * True when the down landed inside the zone but on no corner; moves then shift every corner
     * together.
     */
    private var dragWholeZone = false
}
