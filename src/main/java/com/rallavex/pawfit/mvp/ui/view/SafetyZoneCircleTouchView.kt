/*
 * Draws a draggable safety-zone circle over a map and turns touch gestures into a centre and
 * radius that callers read back as a coordinate and a distance in metres. Touch handling either
 * moves the centre or resizes the radius by the handle drawn at the circle's right edge, and it
 * switches between a screen mode and a map mode. In screen mode the circle is kept in pixels and
 * measured through the map projection. In map mode a stored coordinate and a metre distance are
 * projected back to pixels on every draw, so the circle follows the map as it pans or zooms.
 * Listeners are told when a drag starts and when it ends, and the end call carries an optional
 * size warning.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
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
import com.rallavex.base.ext.toPoint
import com.rallavex.base.ext.toPointF
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.ISphericalUtil
import com.rallavex.imap.distance
import com.rallavex.imap.toScreenPoint
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewSafeZoneIconBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.ext.toBitmap
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.value.ConstValue
import com.orhanobut.logger.Logger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class SafetyZoneCircleTouchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle), ISafetyZoneTouchView {

    /**
     * Called on ACTION_UP or ACTION_CANCEL after a drag, with the result of getWarning(), which is
     * null when the zone is big enough.
     */
    var onChangeFinishListener: ((String?) -> Unit)? = null
    var onChangeStartListener: (() -> Unit)? = null
    /**
     * Only one of these two flags is set per gesture. ACTION_DOWN chooses one and ACTION_UP clears
     * both.
     */
    private var movingCenter = false
    private var draggingRadius = false
    var radius: Float = 0F
        set(value) {
            field = value
            // onDraw sets ignore while it writes radius, so that writing it during a draw does not
            // queue a further invalidate.
            if (!ignore) {
                invalidate()
            }
        }
    var ignore: Boolean = false
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    var isShowMode = false
    var centerLatLng: ILatLng? = null
    var distance: Double = 0.0
    /**
     * The outline uses the opaque colour and the fill uses the same colour with alpha 51 out of
     * 255. setIconDrawable also reads it through paint.color.
     */
    var color: Int = 0
        set(value) {
            field = value
            paint.color = value
            circlePaint.color = ColorUtils.setAlphaComponent(value, 51)
        }
    var mapMode: Boolean = false
        set(value) {
            // Entering map mode snapshots the current on-screen circle as a coordinate plus a
            // metre distance. onDraw needs both to re-project the circle. Leaving map mode keeps
            // the last projected centre and radius in pixels.
            val lastValue = field
            field = value
            if (lastValue != value) {
                if (value) {
                    centerLatLng = iMap?.projection?.fromScreenLocation(center.toPoint())
                    distance = measureRadius() * 1000
                }
                invalidate()
            }
        }
    var icon: Bitmap? = null
        private set

    /**
     * Minimum and maximum radius in metres, because they are compared with measureRadius() * 1000.
     */
    var safetyZoneRange: Pair<Double, Double> = ConstValue.defaultSafetyZoneRange

    private val minRadius: Double get() = safetyZoneRange.first
    private val maxRadius: Double get() = safetyZoneRange.second

    /**
     * measureRadius returns kilometres, so the km change over 1000 extra pixels equals metres per
     * pixel. For example, if 1000 more pixels add 0.25 km, this gives 0.25 m per pixel.
     */
    private val metersPerPixel: Double
        get() =
            abs(measureRadius(radius + 1000) - measureRadius(radius))

    var iMap: IMap? = null
        set(value) {
            field = value
            invalidate()
        }

    val center = PointF(0F, 0F)
    private val touchPoint = PointF(0F, 0F)
    private val cursorLazy =
        lazy {
            getDrawableRes(R.drawable.ic_home_cursor)
                ?.toBitmap(cursorWidth, cursorHeight)
        }
    private val iconViewBindingLazy = lazy {
        ViewSafeZoneIconBinding.inflate(LayoutInflater.from(context))
    }
    private val cursorWidthLazy = lazy { viewDpToPxEdit(42f) }
    private val cursorHeightLazy = lazy { viewDpToPxEdit(17f) }

    // cursor
    private val cursor get() = cursorLazy.value
    private val cursorWidth get() = cursorWidthLazy.value
    private val cursorHeight get() = cursorHeightLazy.value
    private val iconViewBinding by iconViewBindingLazy
    private val textBounds: Rect = Rect()
    /**
     * Set in onDraw and hit-tested in ACTION_DOWN, so the handle cannot be grabbed before the
     * first draw or when isShowMode is set.
     */
    private val cursorRect: RectF = RectF()
    private val paintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = viewDpToPxEdit(1F).toFloat()
        }
    }

    private val dottedPaintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = viewDpToPxEdit(1F).toFloat()
            style = Paint.Style.STROKE
            color = Color.WHITE
            pathEffect = DashPathEffect(floatArrayOf(10F, 5F), 0F);
        }
    }
    private val circlePaintLazy = lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val cursorPaintLazy = lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val textPaintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = spToPx(14).toFloat()
        }
    }
    private val textBgPaintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = viewDpToPxEdit(1.2F).toFloat()
            color = getColorForView(R.color.colorTextPrimaryBlack)
            textSize = viewDpToPxEdit(14F).toFloat()
        }
    }

    private val paint by paintLazy
    private val dottedPaint by dottedPaintLazy
    private val circlePaint by circlePaintLazy
    private val cursorPaint by cursorPaintLazy
    private val textPaint by textPaintLazy
    private val textBgPaint by textBgPaintLazy

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Touches go through handleTouch. A false return leaves the event unconsumed for other
        // handlers.
        setOnTouchListener { _, event -> handleTouch(event) }
    }

    private val distanceStringFormat: String
        get() {
            // Map mode shows the stored metre distance in km. Screen mode measures the pixel
            // radius live.
            val distance = if (mapMode) this.distance / 1000 else measureRadius()
            return UnitHolder.getUnit().formatLength(Length(distance, LengthUnit.KM), 2, true)
        }


    private fun handleTouch(event: MotionEvent): Boolean {
        // Returning false on ACTION_DOWN means no later events of that gesture arrive here. A
        // touch outside the circle therefore drops into map mode and leaves the gesture to the
        // map.
        if (visibility != View.VISIBLE) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 手柄位置
                if (cursorRect.contains(event.x, event.y)) {
                    onChangeStartListener?.invoke()
                    mapMode = false
                    touchPoint.x = event.x
                    touchPoint.y = event.y
                    draggingRadius = true
                } // 圆形内触摸 也触发 移动中心点
                else if (isInsideCircle(event.x, event.y)) {
                    onChangeStartListener?.invoke()
                    mapMode = false
                    touchPoint.x = event.x
                    touchPoint.y = event.y
                    movingCenter = true
                } // 其他地方触摸 触发地图模式 检查 centerLatLng
                else {
                    mapMode = true
                    return false
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // 拖动中
                when {
                    draggingRadius -> {
                        // Only horizontal movement changes the radius, because the handle sits on
                        // the circle's right edge.
                        val dx = event.x - touchPoint.x
                        // 根据移动方向调整半径
                        val maxRadiusPx = maxRadius / metersPerPixel
                        val minRadiusPx = minRadius / metersPerPixel
                        val newRadius =
                            min(max(radius + dx, minRadiusPx.toFloat()), maxRadiusPx.toFloat())
                        val distance = measureRadius(newRadius) * 1000
                        val distanceNow = lazy { measureRadius() * 1000 }
                        // A step is accepted if it lands within the range. It is also accepted if
                        // the circle is already out of range and the step moves it back toward the
                        // range, so a zone below the minimum can still grow and one above the
                        // maximum can still shrink.
                        if (distance <= maxRadius && minRadius <= distance ||
                            distanceNow.value < minRadius && distance > distanceNow.value ||
                            distanceNow.value > maxRadius && distance < distanceNow.value
                        ) {
                            radius = newRadius
                            invalidate()
                        }
                        touchPoint.x = event.x
                        touchPoint.y = event.y
                    }
                    movingCenter -> {
                        // The centre moves by the change since the last event, not since
                        // ACTION_DOWN, so touchPoint has to be updated on every move.
                        center.x += event.x - touchPoint.x
                        center.y += event.y - touchPoint.y
                        touchPoint.x = event.x
                        touchPoint.y = event.y
                        invalidate()
                    }
                    else -> return false
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 拖动结束
                if (movingCenter || draggingRadius) {
                    movingCenter = false
                    draggingRadius = false
                    onChangeFinishListener?.invoke(getWarning())
                    return true
                } else {
                    return false
                }
            }
        }
        return false
    }

    private fun isInsideCircle(x: Float, y: Float): Boolean {
        val distance =
            sqrt((x - center.x).toDouble().pow(2) + (y - center.y).toDouble().pow(2))
        // A zero-size circle never captures touches, even at its exact centre.
        return abs(radius) > 0.000001 && distance <= radius
    }

    /**
     * 将 pixel 半径转换为 千米 半径
     * 默认 radius
     */
    fun measureRadius(r: Float? = null): Double {
        // Returns 0 until a map is attached. The result is the ground distance between the
        // projected centre and a point r pixels to its right, which callers treat as kilometres.
        // The end pixel is truncated to an Int.
        val iMap = this.iMap ?: return 0.0
        val pointCenter = center.toPoint()
        val pointRadius = Point((center.x + (r ?: radius)).toInt(), pointCenter.y)
        val distance = iMap.projection.fromScreenLocation(pointCenter).distance(
            iMap.projection.fromScreenLocation(pointRadius)
        )
        return distance
    }

    private fun updateIcon() {
        icon = iconViewBinding.root.getCachedViewBitmap()
    }

    fun getRealDistanceByM(): Double {
        // Map mode returns the stored snapshot. Screen mode measures the pixel radius at the
        // current map scale.
        val distance = if (mapMode) this.distance
        else measureRadius() * 1000
        return distance
    }

    fun getRealLatlng(): ILatLng? {
        // In map mode the stored coordinate wins, and it falls back to projecting the screen
        // centre only when none was stored.
        return if (mapMode) centerLatLng ?: iMap?.projection?.fromScreenLocation(center.toPoint())
        else iMap?.projection?.fromScreenLocation(center.toPoint())
    }

    fun getWarning(): String? {
        // 小于[ConstValue.defaultSafetyZoneRadius]米时提示
        val distance = getRealDistanceByM() + 0.5
        return if (distance < ConstValue.defaultSafetyZoneRadius) {
            String.format(
                getString2(R.string.warning_zone_size),
                UnitHolder.getUnit().formatLength(Length(ConstValue.defaultSafetyZoneRadius, LengthUnit.M), 0, true)
            )
        } else null
    }


    override fun onDraw(canvas: Canvas) {
        val centerLatLng = this.centerLatLng
        val iMap = this.iMap ?: return
        // Nothing is drawn until the map has loaded, because the projection is needed for both
        // modes.
        if (!iMap.isMapLoaded()) return
        if (mapMode && centerLatLng != null) {
            val point = iMap.projection.toScreenLocation2(centerLatLng).toPointF()
            center.x = point.x
            center.y = point.y
            // Offsetting at bearing + 90 puts the edge point to the screen-right of the centre on
            // a rotated map, so its x difference is the pixel radius.
            val gps = ISphericalUtil.computeOffset(
                centerLatLng, distance,
                iMap.cameraPosition.bearing + 90.0
            )
            val rightPoint = gps.toScreenPoint(iMap)
            ignore = true
            // This overwrites center and radius, so later screen-mode drags start from the
            // projected circle.
            radius = rightPoint.x - center.x
            ignore = false
        }
        val x = center.x
        val y = center.y
        val radius = this.radius
        canvas.drawLine(x, y, x + radius, y, dottedPaint)
        icon?.let {
            // The icon is centred on the circle's centre. Half its width is used for both the left
            // and top offsets.
            val bitmapWidth = it.width / 2
            paint.style = Paint.Style.FILL_AND_STROKE
            val left = x - bitmapWidth
            val top = y - bitmapWidth
            canvas.drawBitmap(it, left, top, cursorPaint)
        }
        canvas.drawCircle(x, y, radius, circlePaint)
        // Map mode draws only the translucent fill. Screen mode adds the opaque outline while the
        // user edits.
        if (!mapMode) {
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(x, y, radius, paint)
        }
        if (!isShowMode) {
            // 半径处绘制手柄
            cursorRect.set(
                x + radius - cursorWidth / 2,
                y - cursorHeight / 2,
                x + radius + cursorWidth / 2,
                y + cursorHeight / 2
            )
            cursor?.let {
                canvas.drawBitmap(it, cursorRect.left, cursorRect.top, cursorPaint)
                Logger.d("cursor_width = ${cursorRect.width()}, cursor_height = ${cursorRect.height()}")
            }
        }
        // 绘制中间半径长度文字
        val text = distanceStringFormat
        // Bounds come from textPaint and centre the label on the radius line, just above it.
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // The text is drawn twice: first with the dark fill-and-stroke paint as an outline, then
        // in white on top, so it stays readable on any map.
        canvas.drawText(
            text,
            center.x + radius / 2 - textBounds.width() / 2,
            y - textBounds.height() / 2,
            textBgPaint
        )
        canvas.drawText(
            text,
            center.x + radius / 2 - textBounds.width() / 2,
            y - textBounds.height() / 2,
            textPaint
        )
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // Every size change recentres the circle, replacing any point given through
        // setCenterPoint.
        center.x = w / 2F
        center.y = h / 2F
    }


    fun setCenterPoint(point: PointF) {
        center.set(point)
    }

    fun setIconDrawable(drawable: Drawable) {
        val background = getDrawableRes(R.drawable.bg_pet_header) as GradientDrawable
        // The badge background takes the zone colour at call time, so set color first. The
        // rendered view is then cached as the bitmap drawn at the centre.
        background.setColor(paint.color)
        iconViewBinding.ivIcon.background = background
        iconViewBinding.ivIcon.setImageDrawable(drawable)
        updateIcon()
    }

}
