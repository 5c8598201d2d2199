/*
 * Draws MockMap's overlays itself on a canvas, either through View.draw or through the surface
 * frame loop, and draws nothing while no map is set. Every coordinate is converted with the set
 * map's projection. The overlay list is read as a sorted copy, so drawing goes from lowest to
 * highest and hit tests take the last hit as the topmost. Info windows are kept per marker and
 * drawn after all overlays; their screen rectangles are recorded while drawing and used by
 * onTouchEvent.
 */
package com.rallavex.imap.mockmap

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IProjection
import com.rallavex.imap.SphericalUtil
import com.rallavex.imap.ViewUtils
import kotlin.math.hypot

/**
 * The cover laid over a provider's map: it keeps the overlays MockMap adds (markers, polylines,
 * polygons, circles) and draws them in z-index order through the projection of the map it is
 * attached or bound to. Info windows are drawn above their marker; a touch on one goes to the info
 * window click listener, any other touch to the next touch listener (the map beneath).
 */
class MockMapView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceViewTemplate(context, attrs, defStyleAttr) {

    /**
     * Every access here holds its monitor; callers only ever get sorted copies.
     */
    private val overlays = mutableListOf<MockCover>()
    /**
     * Linked, so windows draw in the order they were shown and later ones cover earlier ones.
     */
    private val infoWindows = linkedMapOf<MockMarker, View>()
    /**
     * Filled only by drawInfoWindow, so a window can't be tapped until it has been drawn once.
     */
    private val infoWindowRects = linkedMapOf<MockMarker, RectF>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var map: IMap? = null
    private var onMarkerInfoWindowsClickListener: ((IMarker) -> Unit)? = null
    private var onNextTouchListener: ((View, MotionEvent) -> Boolean)? = null
    private var onMarkerClickListener: ((IMarker) -> Boolean)? = null

    /**
     * Same as bindMap, but also requests a redraw.
     */
    fun attach(map: IMap) {
        this.map = map
        invalidate()
    }

    fun detach() {
        this.map = null
    }

    fun bindMap(map: IMap) {
        this.map = map
    }

    fun unbindMap() {
        this.map = null
    }

    fun getOverlays(): List<MockCover> {
        // Sorting relies on MockCover's natural order. A copy is returned so drawing and hit tests
        // run without holding the lock.
        return synchronized(overlays) { overlays.sorted() }
    }

    fun addOverlay(cover: MockCover): MockCover {
        // The list allows duplicates, so adding the same cover twice draws it twice.
        synchronized(overlays) { overlays.add(cover) }
        invalidate()
        return cover
    }

    fun hasOverlay(cover: MockCover): Boolean {
        return synchronized(overlays) { overlays.contains(cover) }
    }

    fun removeOverlay(cover: MockCover) {
        synchronized(overlays) { overlays.remove(cover) }
        invalidate()
    }

    fun clearOverlays() {
        synchronized(overlays) { overlays.clear() }
        // Info windows go too, since the markers they belong to are gone.
        infoWindows.clear()
        infoWindowRects.clear()
        invalidate()
    }

    fun showInfoWindow(marker: MockMarker, view: View) {
        infoWindows[marker] = view
        invalidate()
    }

    fun hideInfoWindow(marker: MockMarker) {
        infoWindows.remove(marker)
        infoWindowRects.remove(marker)
        invalidate()
    }

    fun setOnMarkerInfoWindowsClickListener(listener: ((IMarker) -> Unit)?) {
        onMarkerInfoWindowsClickListener = listener
    }

    fun setOnMarkerClickListener(listener: ((IMarker) -> Boolean)?) {
        onMarkerClickListener = listener
    }

    fun setOnNextTouchListener(listener: ((View, MotionEvent) -> Boolean)?) {
        onNextTouchListener = listener
    }

    private var canTouch = true

    /**
     * False leaves every touch to the views beneath (the map), info windows included.
     */
    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the event reach the views beneath.
        if (!canTouch) return false
        // Only the finger lift is tested for hits; down and move events go straight to the next
        // touch listener.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // The last recorded rectangle that holds the point wins, matching draw order.
            val hit = infoWindowRects.entries.lastOrNull { it.value.contains(event.x, event.y) }
            if (hit != null) {
                onMarkerInfoWindowsClickListener?.invoke(hit.key)
                return true
            }
            // The topmost drawn marker whose icon holds the point gets the click.
            val projection = map?.projection
            val clicked = projection?.let { pr ->
                getOverlays().lastOrNull { cover ->
                    cover is MockMarker && cover.isReadyToDraw() && markerRect(pr, cover)?.contains(event.x, event.y) == true
                } as? MockMarker
            }
            // A marker listener that returns false, or no listener at all, passes the lift on to
            // the next touch listener.
            if (clicked != null && onMarkerClickListener?.invoke(clicked) == true) {
                return true
            }
        }
        // Without a next listener the event is not consumed.
        return onNextTouchListener?.invoke(this, event) ?: false
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Overlays are drawn after the view's own content so they sit on top.
        drawOverlays(canvas)
    }

    override suspend fun drawFrame(canvas: Canvas?) {
        canvas?.let { drawOverlays(it) }
    }

    private fun drawOverlays(canvas: Canvas) {
        // Nothing is drawn until attach or bindMap has set a map.
        val projection = map?.projection ?: return
        for (cover in getOverlays()) {
            // Covers that are not ready are skipped here, as in the marker hit test.
            if (!cover.isReadyToDraw()) continue
            when (cover) {
                is MockPolyline -> drawPolyline(canvas, projection, cover)
                is MockPolygon -> drawPolygon(canvas, projection, cover)
                is MockCircle -> drawCircle(canvas, projection, cover)
                is MockMarker -> drawMarker(canvas, projection, cover)
            }
        }
        // Info windows come after all overlays so no marker or line covers them.
        for ((marker, view) in infoWindows) {
            drawInfoWindow(canvas, projection, marker, view)
        }
    }

    private fun pathOf(projection: IProjection, points: List<com.rallavex.imap.ILatLng>): Path {
        val path = Path()
        // One Point is reused for every vertex; toScreenLocationInto writes into it.
        val point = Point()
        points.forEachIndexed { index, latLng ->
            val p = projection.toScreenLocationInto(latLng, point)
            if (index == 0) {
                path.moveTo(p.x.toFloat(), p.y.toFloat())
            } else {
                path.lineTo(p.x.toFloat(), p.y.toFloat())
            }
        }
        return path
    }

    private fun drawPolyline(canvas: Canvas, projection: IProjection, polyline: MockPolyline) {
        // The paint is shared by all draws, so each one resets it first.
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = polyline.getColor()
        paint.strokeWidth = polyline.getWidth()
        canvas.drawPath(pathOf(projection, polyline.getPointList()), paint)
    }

    private fun drawPolygon(canvas: Canvas, projection: IProjection, polygon: MockPolygon) {
        val path = pathOf(projection, polygon.getPoints())
        // Closing joins the last vertex back to the first before the fill and the stroke.
        path.close()
        paint.reset()
        paint.isAntiAlias = true
        polygon.getFillColor()?.let {
            paint.style = Paint.Style.FILL
            paint.color = it
            canvas.drawPath(path, paint)
        }
        polygon.getStrokeColor()?.let {
            paint.style = Paint.Style.STROKE
            paint.color = it
            // The stroke width falls back to 1 px when unset.
            paint.strokeWidth = polygon.getStrokeWidth() ?: 1f
            canvas.drawPath(path, paint)
        }
    }

    /**
     * The radius in metres becomes pixels through the point that far east of the centre.
     */
    private fun drawCircle(canvas: Canvas, projection: IProjection, circle: MockCircle) {
        val center = circle.getCenter() ?: return
        val c = projection.toScreenLocation2(center)
        val e = projection.toScreenLocation2(
            SphericalUtil.computeOffset(center, circle.getRadius().toDouble(), 90.0)
        )
        // Example: if the east point lands 40 px right and 30 px down of the centre, the radius is
        // 50 px; hypot gives the right length however the map is rotated.
        val radius = hypot((e.x - c.x).toFloat(), (e.y - c.y).toFloat())
        paint.reset()
        paint.isAntiAlias = true
        circle.getFillColor()?.let {
            paint.style = Paint.Style.FILL
            paint.color = it
            canvas.drawCircle(c.x.toFloat(), c.y.toFloat(), radius, paint)
        }
        circle.getStrokeColor()?.let {
            paint.style = Paint.Style.STROKE
            paint.color = it
            paint.strokeWidth = circle.getStrokeWidth() ?: 1f
            canvas.drawCircle(c.x.toFloat(), c.y.toFloat(), radius, paint)
        }
    }

    private fun drawMarker(canvas: Canvas, projection: IProjection, marker: MockMarker) {
        // Markers without a bitmap icon are not drawn.
        val icon: Bitmap = marker.getIcon() ?: return
        val p = projection.toScreenLocation2(marker.position)
        val anchor = marker.getAnchor()
        paint.reset()
        paint.isAntiAlias = true
        // Example: a marker alpha of 0.5 gives a paint alpha of 127.
        paint.alpha = (marker.getAlpha() * 255).toInt().coerceIn(0, 255)
        canvas.save()
        // Rotates around the marker's screen position, not the icon's centre.
        canvas.rotate(marker.getRotateAngle(), p.x.toFloat(), p.y.toFloat())
        // Example: a 40×60 icon anchored at (0.5, 1) at screen point (200, 300) is drawn from
        // (180, 240), so its bottom centre sits on the position.
        canvas.drawBitmap(icon, p.x - icon.width * anchor.x, p.y - icon.height * anchor.y, paint)
        canvas.restore()
    }

    /**
     * The screen area of the marker's icon as drawn (before rotation), or null without an icon.
     */
    private fun markerRect(projection: IProjection, marker: MockMarker): RectF? {
        val icon: Bitmap = marker.getIcon() ?: return null
        val p = projection.toScreenLocation2(marker.position)
        val anchor = marker.getAnchor()
        val left = p.x - icon.width * anchor.x
        val top = p.y - icon.height * anchor.y
        // Uses the same offset as drawMarker but ignores rotation, so for a rotated icon the hit
        // area is the unrotated box.
        return RectF(left, top, left + icon.width, top + icon.height)
    }

    /**
     * The window sits centred above the marker's icon.
     */
    private fun drawInfoWindow(canvas: Canvas, projection: IProjection, marker: MockMarker, view: View) {
        // The view is rendered to a fresh bitmap on each draw.
        val bitmap = with(ViewUtils) { view.getViewBitmap() }
        val p = projection.toScreenLocation2(marker.position)
        val iconHeight = marker.getIcon()?.height ?: 0
        val left = p.x - bitmap.width / 2f
        // Example: a 120×50 window over a marker at (200, 300) with a 60 px icon anchored at y = 1
        // gets left 140 and top 190.
        val top = p.y - iconHeight * marker.getAnchor().y - bitmap.height
        // Stored for onTouchEvent's hit test on the next tap.
        infoWindowRects[marker] = RectF(left, top, left + bitmap.width, top + bitmap.height)
        paint.reset()
        canvas.drawBitmap(bitmap, left, top, paint)
    }
}
