/*
 * Turns a list of WiFi points into map markers, merging points that lie close together so that
 * their markers do not overlap. A map must be attached first. Without one, refresh only clears the
 * old markers. Each round of refresh picks the remaining point with the most neighbours and writes
 * the group's count and name into the one shared view. It snapshots that view as the marker icon
 * and places the marker at the group's average position. The markers list owns every added marker,
 * so clearMarkers and release can take them off the map again.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.PointF
import android.view.LayoutInflater
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.imap.distance
import com.rallavex.pawfit.databinding.ViewSafetyZoneWifiBinding
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

/**
 * 重叠wifi会重叠marker 需要适配处理
 */
class SafetyZoneWifiHolder() {

    /**
     * Inflated once and reused for every marker, so each marker's icon must be taken from root
     * right after its texts are set and before the next group overwrites them.
     */
    private val viewBinding: ViewSafetyZoneWifiBinding by lazy {
        ViewSafetyZoneWifiBinding.inflate(getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    }

    var map: IMap? = null

    private val markers = ArrayList<IMarker>()

    fun attachMap(iMap: IMap){
        this.map = iMap
    }

    fun clearMarkers(){
        // Goes through the iterator so that each marker is removed from the map and dropped from
        // the list in the same step, which leaves the list empty.
        markers.iterator().run {
            while (hasNext()){
                val mark = next()
                mark.remove()
                remove()
            }
        }
    }

    fun release(){
        clearMarkers()
        this.map = null
    }

    private fun withMap(callback: (IMap)->Unit){
        map?.let(callback)
    }

    fun refresh(wifis:List<WifiInfo>){
        clearMarkers()
        withMap { map ->
            val wifiLatLngValid = wifis.filter { it.latLng != null && it.latLng!!.isValid() }
            // Holding the points in a HashSet drops entries that compare equal, so two equal
            // WifiInfo objects yield a single marker.
            val nodes = wifiLatLngValid.toHashSet()
            // 每轮取25米内wifi最多的点，与其附近的wifi合并为一个marker
            while (nodes.isNotEmpty()) {
                // Starting at -1 means even a point with no neighbours is chosen. Each round then
                // removes at least one point, so the while loop ends.
                var count = -1
                var max: WifiInfo? = null
                var nearbyMax: Set<WifiInfo> = HashSet()
                // Every point is compared with every other point on each round. On a tie, the
                // first point met in HashSet order wins. Neighbourhood is not transitive: if A is
                // near B and C but B and C are far apart, A is chosen with 2 neighbours and all
                // three become one "(3)" marker.
                nodes.forEach { checkNode ->
                    val nearby: Set<WifiInfo> = nodes.filterTo(HashSet()) {
                        it != checkNode && it.latLng!!.distance(
                            checkNode.latLng!!
                        ) * 1000 < 25
                    }
                    if (nearby.size > count) {
                        count = nearby.size
                        max = checkNode
                        nearbyMax = nearby
                    }
                }
                val max1 = max
                if (max1 != null) {
                    val combine = ArrayList<WifiInfo>().apply {
                        add(max1)
                        addAll(nearbyMax)
                    }
                    viewBinding.apply {
                        // A lone point shows no count. A merged group of 3 shows "(3)".
                        tvWifiCount.text = if (combine.size > 1) "(${combine.size})" else ""
                        // The name comes from the chosen centre point, because it was added first.
                        tvWifiName.text = combine.first().ssid ?: ""
                        val latLngs = combine.map { it.latLng }
                        // The position is a plain mean. For latitudes 10.0 and 10.2, the marker
                        // sits at 10.1.
                        val lat = latLngs.map { it!!.latitudeValue }.average()
                        val lng = latLngs.map { it!!.longitudeValue }.average()
                        val op = IMarkerOptions()
                            .setPosition(ILatLng(lat, lng))
                            .setAnchorPoint(PointF(0.94375f, 0.8090909f))
                        val marker = map.addMarker(op.setIconWithScale(root.toBitmap()))
                        markers.add(marker)
                        // Removing the whole group keeps its points out of later rounds, so no
                        // WiFi point appears in two markers.
                        nodes.removeAll(combine)
                    }
                }
            }
        }
    }
}
