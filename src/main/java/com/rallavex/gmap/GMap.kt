/*
 * Turns provider-neutral overlay options into Google SDK options and wraps what the SDK returns in
 * the G* types. Every ILatLng is converted with the map type GMapAction holds at that moment, and
 * all camera calls are delegated to that same GMapAction. Click and info window callbacks wrap the
 * Google marker in a fresh GMarker on each call. A private TileProvider renders heat map tiles on
 * demand from an IHeatmapTileProvider's points, radius, gradient and opacity.
 */
package com.rallavex.gmap

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.rallavex.imap.BaseInfoWindowAdapter
import com.rallavex.imap.CircleOptions
import com.rallavex.imap.ICircle
import com.rallavex.imap.IHeatmapTileProvider
import com.rallavex.imap.IMap
import com.rallavex.imap.IMapAction
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.IOnMarkerClickListener
import com.rallavex.imap.IPolygon
import com.rallavex.imap.IPolygonOptions
import com.rallavex.imap.IPolyline
import com.rallavex.imap.IPolylineOptions
import com.rallavex.imap.ITileOverlay
import com.rallavex.imap.OnInfoWindowClickListener
import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * IMap drawn by the Google SDK itself, the Google counterpart of DMap: overlays become Google
 * circles, markers, polygons and polylines; the camera and listeners are GMapAction's.
 */
class GMap private constructor(
    private val googleMap: GoogleMap,
    private val action: GMapAction
) : IMap, IMapAction by action {

    companion object {
        @JvmStatic
        fun create(googleMap: GoogleMap): IMap {
            // The map always starts as IMap.MAP_TYPE_NORMAL. The action is shared with every
            // GMarker and GPolyline made here, so they all see the same current type.
            return GMap(googleMap, GMapAction(googleMap, IMap.MAP_TYPE_NORMAL))
        }
    }

    /**
     * Read on each use rather than stored, so a setMapType between two adds changes how later
     * points are converted.
     */
    private val type: Int
        get() = action.currentGmapType

    override fun addCircle(options: CircleOptions): ICircle {
        val gOptions = com.google.android.gms.maps.model.CircleOptions()
        // Only options that are set are copied; unset ones keep the SDK defaults.
        options.getCenter()?.let { gOptions.center(it.toGLatLng(type)) }
        options.getRadius()?.let { gOptions.radius(it) }
        options.getStrokeWidth()?.let { gOptions.strokeWidth(it) }
        options.getStrokeColor()?.let { gOptions.strokeColor(it) }
        options.getFillColor()?.let { gOptions.fillColor(it) }
        options.getZIndex()?.let { gOptions.zIndex(it) }
        return GCircle(googleMap.addCircle(gOptions))
    }

    override fun addMarker(options: IMarkerOptions): IMarker {
        val gOptions = MarkerOptions().visible(options.isVisible())
        options.getPosition()?.let { gOptions.position(it.toGLatLng(type)) }
        options.getAnchor()?.let { gOptions.anchor(it.x, it.y) }
        options.getZIndex()?.let { gOptions.zIndex(it) }
        options.getAlpha()?.let { gOptions.alpha(it) }
        options.getFlat()?.let { gOptions.flat(it) }
        options.getDraggable()?.let { gOptions.draggable(it) }
        // GMarker reads rotation the other way round, see GMarker.getRotateAngle.
        options.getRotateAngle()?.let { gOptions.rotation(360f - it) }
        options.getIcon()?.let { gOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
        // When both a bitmap and a resource are given, this later call wins and the resource icon
        // is used.
        options.getIconRes()?.let { gOptions.icon(BitmapDescriptorFactory.fromResource(it)) }
        // A null from the SDK becomes an exception, so callers never get a null IMarker.
        val marker = googleMap.addMarker(gOptions) ?: throw IllegalStateException("marker not added")
        return GMarker(action, marker)
    }

    override fun addPolygon(options: IPolygonOptions): IPolygon {
        // Z-index, stroke width and stroke colour are always applied here; only the fill colour is
        // optional.
        val gOptions = PolygonOptions()
            .addAll(options.getPoints().map { it.toGLatLng(type) })
            .zIndex(options.getZIndex())
            .strokeWidth(options.getStrokeWidth())
            .strokeColor(options.getStrokeColor())
        options.getFillColor()?.let { gOptions.fillColor(it) }
        return GPolygon(googleMap.addPolygon(gOptions))
    }

    override fun addPolyline(options: IPolylineOptions): IPolyline {
        val gOptions = PolylineOptions().addAll(options.getPoints().map { it.toGLatLng(type) })
        options.getColor()?.let { gOptions.color(it) }
        options.getWidth()?.let { gOptions.width(it) }
        options.getZIndex()?.let { gOptions.zIndex(it) }
        options.isGeodesic()?.let { gOptions.geodesic(it) }
        return GPolyline(action, googleMap.addPolyline(gOptions))
    }

    override fun addTileOverlay(provider: IHeatmapTileProvider): ITileOverlay {
        // The SDK asks HeatmapTiles for tiles lazily as they come into view; a null overlay
        // throws, as for markers.
        val overlay = googleMap.addTileOverlay(TileOverlayOptions().tileProvider(HeatmapTiles(provider)))
            ?: throw IllegalStateException("tile overlay not added")
        return GTileOverlay(overlay)
    }

    override fun clear() {
        // Removes everything the SDK drew on this map, including overlays not added through this
        // class.
        googleMap.clear()
    }

    override fun setInfoWindowAdapter(infoWindowAdapter: BaseInfoWindowAdapter?) {
        // Null removes any adapter set before.
        if (infoWindowAdapter == null) {
            googleMap.setInfoWindowAdapter(null)
            return
        }
        googleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                // A new GMarker wraps the same Google marker on every call, so the adapter can't
                // rely on getting the same wrapper twice.
                return infoWindowAdapter.getInfoWindow(GMarker(action, marker))
            }

            override fun getInfoContents(marker: Marker): View? {
                return infoWindowAdapter.getInfoContents(GMarker(action, marker))
            }
        })
    }

    override fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        if (listener == null) {
            googleMap.setOnInfoWindowClickListener(null)
            return
        }
        googleMap.setOnInfoWindowClickListener {
            listener.onInfoWindowClick(GMarker(action, it))
        }
    }

    override fun setOnMarkerClickListener(listener: IOnMarkerClickListener?) {
        if (listener == null) {
            googleMap.setOnMarkerClickListener(null)
            return
        }
        googleMap.setOnMarkerClickListener {
            // The listener's Boolean goes back to the SDK, where true consumes the click.
            listener.onMarkerClick(GMarker(action, it))
        }
    }

    /**
     * Renders the heat map tile by tile: each point adds a Gaussian of the provider's radius (in
     * pixels) to an intensity grid, which is then coloured through the gradient (green to red
     * without one) at the provider's opacity.
     */
    private class HeatmapTiles(private val provider: IHeatmapTileProvider) : TileProvider {

        /**
         * Edge length of every rendered tile in pixels, and the world width at zoom 0.
         */
        private val size = 256

        /**
         * Example: at zoom 0 (scale 256), longitude 0 maps to 128 and longitude 90 maps to 192.
         */
        private fun worldX(lng: Double, scale: Double) = (lng + 180.0) / 360.0 * scale

        private fun worldY(lat: Double, scale: Double): Double {
            // Latitude is clamped to the Web Mercator limit so tan and 1/cos stay finite near the
            // poles.
            val rad = Math.toRadians(lat.coerceIn(-85.0511, 85.0511))
            // Example: latitude 0 gives ln(1) = 0, so y is half the scale (128 at zoom 0);
            // northern latitudes give smaller y.
            return (1.0 - ln(tan(rad) + 1.0 / kotlin.math.cos(rad)) / PI) / 2.0 * scale
        }

        private fun colorAt(value: Float): Int {
            val gradient = provider.getGradient()
            // Colours and start points are read as parallel arrays with starts ascending, so
            // colors needs an entry at each index that starts has.
            val colors = gradient?.intArray ?: intArrayOf(Color.rgb(102, 225, 0), Color.rgb(255, 0, 0))
            val starts = gradient?.floatArray ?: floatArrayOf(0.2f, 1f)
            // Picks the last start the value has reached; below the first start the pixel stays
            // empty.
            var index = starts.indexOfLast { value >= it }
            if (index < 0) {
                return Color.TRANSPARENT
            }
            val color = colors[index]
            if (index < starts.size - 1) {
                // Example with the default gradient: 0.6 gives index 0 and t = (0.6 − 0.2) / 0.8 =
                // 0.5, which yields rgb(178, 112, 0).
                val t = (value - starts[index]) / (starts[index + 1] - starts[index])
                val next = colors[index + 1]
                return Color.rgb(
                    (Color.red(color) + (Color.red(next) - Color.red(color)) * t).toInt(),
                    (Color.green(color) + (Color.green(next) - Color.green(color)) * t).toInt(),
                    (Color.blue(color) + (Color.blue(next) - Color.blue(color)) * t).toInt()
                )
            }
            // At or beyond the last start the last colour is used as it is, so 1.0 with the
            // default gradient is plain red.
            return color
        }

        override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
            val radius = provider.getRadius()
            // World width in pixels at this zoom, for example 1024 at zoom 2.
            val scale = size.toDouble() * (1 shl zoom)
            val grid = FloatArray(size * size)
            var any = false
            for (point in provider.getPoints()) {
                // Shifting by x * size turns the world pixel into a pixel local to this tile.
                val px = worldX(point.longitudeValue, scale) - x * size
                val py = worldY(point.latitudeValue, scale) - y * size
                // A point more than one radius outside the tile can't reach any of its pixels, so
                // it is skipped.
                if (px < -radius || py < -radius || px > size + radius || py > size + radius) continue
                any = true
                for (gy in (py - radius).toInt().coerceAtLeast(0) until (py + radius).toInt().coerceAtMost(size)) {
                    for (gx in (px - radius).toInt().coerceAtLeast(0) until (px + radius).toInt().coerceAtMost(size)) {
                        val d2 = (gx - px) * (gx - px) + (gy - py) * (gy - py)
                        // Sigma is a third of the radius, so a pixel at the full radius gets
                        // exp(−4.5), about 0.011, and the kernel is cut off there.
                        grid[gy * size + gx] += exp(-d2 / (2.0 * (radius / 3.0) * (radius / 3.0))).toFloat()
                    }
                }
            }
            // NO_TILE tells the SDK this tile is empty, which skips the bitmap and PNG work.
            if (!any) {
                return TileProvider.NO_TILE
            }
            // Each tile is scaled by its own peak, so its densest pixel maps to 1.0. The fallback
            // of 1 avoids dividing by zero when nearby points reached no pixel of the tile.
            val max = grid.maxOrNull()?.takeIf { it > 0f } ?: 1f
            // Example: opacity 0.7 gives alpha 178; opacities outside 0 to 1 are clamped.
            val alpha = (provider.getOpacity() * 255).toInt().coerceIn(0, 255)
            val pixels = IntArray(size * size) {
                val color = colorAt(grid[it] / max)
                // The gradient colour's alpha byte is replaced by the provider's, and empty cells
                // stay fully transparent.
                if (color == Color.TRANSPARENT) color else (color and 0x00FFFFFF) or (alpha shl 24)
            }
            val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
            val out = ByteArrayOutputStream()
            // PNG keeps the alpha channel; the quality argument has no effect for this lossless
            // format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            return Tile(size, size, out.toByteArray())
        }
    }
}
