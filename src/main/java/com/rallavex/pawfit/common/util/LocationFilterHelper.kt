/*
 * Removes spike points from a location track. A middle point is dropped when it is far from both
 * neighbours and makes a sharp angle with them, while the first and last points always stay.
 * filterLocations runs this pass twice over the list.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.imap.distance
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import kotlin.math.acos

/**
 * Location 坏点过滤
 */
object LocationFilterHelper {
    const val TAG = "LocationFilterHelper"

    /**
     * 去掉偏差过大的点
     * 中间点与前后两点的距离都 > maxDistance，且中间点处的夹角 < 55（或50）时，移除中间点
     */
    private fun removeSpikes(locations: List<LocationData>, maxDistance: Double): List<LocationData> {
        val result = arrayListOf<LocationData>()
        var lastDeleteIndex = -1
        // 第一个和最后一个不处理
        locations.forEachIndexed { index, _ ->
            if(index == 0 || index == locations.size - 1){
                result.add(locations[index])
            }else if(lastDeleteIndex + 1 == index){
                // 紧跟在被移除点之后的点直接保留
                result.add(locations[index])
            }else{
                val pre = locations[index - 1]
                val cur = locations[index]
                val next = locations[index + 1]

                // 三角形
                val a = pre.latLng.distance(cur.latLng)
                val b = next.latLng.distance(pre.latLng)
                val c = cur.latLng.distance(next.latLng)

                // 两段距离都 > maxDistance 且夹角 < 55（或50）时移除中间点
                val cos = (a * a + c * c - b * b) / (2 * a * c)
                val radian = acos(cos)
                val angle = Math.toDegrees(radian)
                if(a > maxDistance && c > maxDistance && angle < (if (cur.useNarrowAngle()) 50.0 else 55.0)){
                    // Neighbours are read from the input list, not from result, and the point
                    // right after a removed one is kept without a test.
                    lastDeleteIndex = index
                }else{
                    result.add(locations[index])
                }
            }
        }
        return result
    }


    fun filterLocations(locations: List<LocationData>, maxDistanceKm:Double):List<LocationData>{
        var result = locations
        result = removeSpikes(result, maxDistanceKm)
        // The second pass works on the thinned list, so points kept only because they followed a
        // removal are tested again.
        result = removeSpikes(result, maxDistanceKm)
        return result
    }

}
