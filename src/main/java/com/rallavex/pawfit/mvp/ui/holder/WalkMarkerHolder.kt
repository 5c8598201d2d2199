package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerGroup
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRvData
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import java.util.AbstractMap
import kotlin.math.abs

/**
 * Draws the walk markers of the bound pets on the map. Records at the same spot are grouped under
 * one marker: photos and videos through a PhotoMarkerPool, the other types as their icon with a
 * count. A tap on a marker hands its records to onRecordsCleared; a selected record's group goes
 * to onRecordsChanged.
 */
class WalkMarkerHolder {

    companion object {
        private const val POOL_COUNT = 3
        private const val MARKER_Z_INDEX = 5000f
    }

    var onRecordsChanged: ((List<WalkMarkerRecord>) -> Unit)? = null
    var onRecordsCleared: ((List<WalkMarkerRecord>) -> Unit)? = null

    private var map: IMap? = null
    private var pets: List<IWalkPet> = emptyList()
    private val records = ArrayList<WalkMarkerRecord>()

    /** Every shown group, key record first, in drawing order. */
    private val groups = ArrayList<List<WalkMarkerRecord>>()
    private val iconMarkers = ArrayList<IMarker>()
    private val photoMarkerPool = PhotoMarkerPool(POOL_COUNT)

    private var touchDownX = 0f
    private var touchDownY = 0f
    private var tapping = false

    private val markerSize by lazy { appDpToPx(40f) }

    private val iconView: View by lazy {
        (getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_walk_marker, null)
    }

    fun markerCount(): Int = records.size

    fun setPets(pets: List<IWalkPet>) {
        this.pets = pets
        redraw()
    }

    fun clearPets() {
        pets = emptyList()
        records.clear()
        redraw()
    }

    fun addMarkers(list: List<WalkMarkerRecord>) {
        // A record already shown (same id) is not added twice.
        val ids = records.map { it.id }.toHashSet()
        list.forEach {
            if (ids.add(it.id)) {
                records.add(it)
            }
        }
        redraw()
    }

    fun removeMarkers(list: List<WalkMarkerRecord>) {
        val ids = list.map { it.id }.toHashSet()
        records.removeAll { ids.contains(it.id) }
        redraw()
    }

    fun clearMarkers() {
        records.clear()
        redraw()
    }

    /**
     * The group holding the record with this id is reported through onRecordsChanged; an unknown
     * id reports nothing.
     */
    fun selectMarker(tag: Long) {
        val group = groups.firstOrNull { group -> group.any { it.id == tag } } ?: return
        onRecordsChanged?.invoke(group)
    }

    fun attachMap(map: IMap) {
        this.map = map
        photoMarkerPool.attachMap(map)
        redraw()
    }

    /**
     * A down and up within the touch slop is a tap; the last drawn marker under the up point wins.
     */
    fun handleTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                tapping = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.x - touchDownX) > getTouchSlop() || abs(event.y - touchDownY) > getTouchSlop()) {
                    tapping = false
                }
            }
            MotionEvent.ACTION_UP -> {
                if (tapping) {
                    findGroupAt(event.x, event.y)?.let { onRecordsCleared?.invoke(it) }
                }
                tapping = false
            }
            MotionEvent.ACTION_CANCEL -> tapping = false
        }
    }

    private fun findGroupAt(x: Float, y: Float): List<WalkMarkerRecord>? {
        val map = this.map ?: return null
        val half = markerSize / 2f
        return groups.lastOrNull { group ->
            val point = map.projection.toScreenLocation2(group.first().postion)
            // A photo marker is anchored near its bottom centre, so its image lies above the point;
            // an icon marker is anchored at its centre.
            val media = group.first().type.group == PawfitWalkMarkerGroup.MEDIA
            val top = if (media) point.y - markerSize.toFloat() else point.y - half
            RectF(point.x - half, top, point.x + half, top + markerSize.toFloat())
                .contains(x, y)
        }
    }

    private fun shownRecords(): List<WalkMarkerRecord> {
        // With pets bound, only records of those pets' walk selections are shown.
        if (pets.isEmpty()) {
            return records
        }
        val selectedIds = pets.mapNotNull { it.walkExtras.selectedPetId }.toHashSet()
        return records.filter { it.selectedPetId == null || selectedIds.contains(it.selectedPetId) }
    }

    private fun redraw() {
        iconMarkers.forEach { it.remove() }
        iconMarkers.clear()
        groups.clear()
        val map = this.map ?: return
        photoMarkerPool.reset()
        // Media and the other kinds are grouped apart, so a tapped group is always of one kind.
        shownRecords()
            .groupBy { Triple(it.type.group == PawfitWalkMarkerGroup.MEDIA, Math.round(it.lat * 100000), Math.round(it.lng * 100000)) }
            .forEach { (key, group) ->
                groups.add(group)
                val first = group.first()
                if (key.first) {
                    photoMarkerPool.submit(AbstractMap.SimpleEntry(first, HashSet(group.drop(1))), MARKER_Z_INDEX)
                } else {
                    val option = IMarkerOptions().apply {
                        setZIndex(MARKER_Z_INDEX)
                        setAnchor(0.5f, 0.5f)
                        setIcon(createIconBitmap(first, group.size))
                        setPosition(first.postion)
                    }
                    iconMarkers.add(map.addMarker(option))
                }
            }
    }

    private fun createIconBitmap(record: WalkMarkerRecord, count: Int) = iconView.run {
        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(WalkMarkerRvData.forType(record.type)?.icon?.invoke())
        findViewById<TextView>(R.id.tv_count).apply {
            visibility = if (count < 2) View.GONE else View.VISIBLE
            text = "+$count"
        }
        toBitmap()
    }

    fun release() {
        photoMarkerPool.release()
        iconMarkers.forEach { it.remove() }
        iconMarkers.clear()
        groups.clear()
        records.clear()
        pets = emptyList()
        onRecordsChanged = null
        onRecordsCleared = null
        map = null
    }
}
