/*
 * Keeps a list of device location fixes per Wi-Fi ssid, persists it as JSON in an app file, and
 * picks a best fix from the points whose accuracy circles agree most with the others. getInstance
 * hands out one shared instance per ssid; the constructor migrates and loads the file, addLocation
 * appends a fix and reruns scoring and pruning in computeLocationInfo, and save writes the list
 * back. addLocation, reset, save and the snapshot in getLocationWeights all lock on the list
 * itself.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.reflect.TypeToken
import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.constant.StoreConstant
import com.orhanobut.logger.Logger
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.math.min

class WifiLocations(
    val ssid: String
) {
    private val locations = LinkedList<DeviceLocation>()
    /**
     * Colons in the ssid become underscores for the file name; oldFile is the raw-ssid name that
     * init migrates from.
     */
    private val file = StoreConstant.appFile(ssid.replace(":", "_"))
    private val oldFile = StoreConstant.appFile(ssid)
    private var bestLocation: DeviceLocation? = null

    companion object {
        const val DISTANCE_THRESHOLD = 15f
        const val MIN_POINTS = 10        // 初始有效数量
        const val MAX_POINTS = 80       // 最大缓存数量
        /**
         * Weak references let an instance be collected once no caller holds it; the next
         * getInstance then builds a fresh one that reloads from the file.
         */
        private val cache = HashMap<String, WeakReference<WifiLocations>>()

        fun getInstance(ssid: String): WifiLocations {
            synchronized(cache) {
                val weak = cache[ssid]
                // The lambda runs at once, so a missing or cleared reference creates, caches and
                // returns a new instance while the cache lock is still held.
                return weak?.get() ?: {
                    WifiLocations(ssid).also {
                        cache[ssid] = WeakReference(it)
                    }
                }()
            }
        }


        fun release(ssid: String) {
            synchronized(cache) {
                cache.remove(ssid)
            }
        }

    }

    init {
        try {
            if (oldFile.exists() && !file.exists()) {
                oldFile.copyTo(file)
            }
            // File equality compares paths, so when the ssid has no colon both names are the same
            // file and it is kept.
            if (oldFile != file) oldFile.delete()
            Logger.d("WifiLocations: ${file.exists()} ${file.name}")
            if (!file.exists()) {
                file.createNewFile()
            } else {
                val json = file.readText()
                if (json.isNotEmpty()) {
                    val convertor = GsonsHolder.getConvertor()
                    val typeLocationInfo = object : TypeToken<LocationInfo?>() {}.type
                    val info: LocationInfo? = convertor.fromJson<LocationInfo?>(json, typeLocationInfo)
                    bestLocation = info?.best
                    info?.locations?.let {
                        if (it.isNotEmpty()) {
                            locations += it
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // Failures in migrating, creating or parsing are reported, not thrown, so construction
            // always completes.
            App.instance.bugReportTools.pushErr(e)
        }
    }


    fun addLocation(location: DeviceLocation) {
        synchronized(locations) {
            Logger.t("HomeWifiService").d("$ssid current Location = ${getBestLocation()}")
            // The new fix is appended, then the list is replaced by the scored and possibly pruned
            // result, which keeps it bounded.
            locations.addLast(location)
            val info = computeLocationInfo(locations)
            locations.clear()
            info.locations?.let {
                locations.addAll(it)
            }
            bestLocation = info.best
            Logger.t("HomeWifiService").d("$ssid locations size = ${locations.size}")
            Logger.t("HomeWifiService").d("$ssid bestLocation = ${getBestLocation()}")
        }

    }

    fun reset() {
        synchronized(locations) {
            locations.clear()
            bestLocation = null
            if (file.exists()) file.delete()
        }
    }

    fun getBestLocation(): DeviceLocation? {
        return null
    }


    /**
     * 获取每个点的影响力
     */
    fun getLocationWeights(): List<Pair<DeviceLocation, Int>> {
        // The lock is held only for the copy; unlike computeLocationInfo there is no minimum
        // count, so any non-empty list gets weights.
        val points = synchronized(locations) { locations.toList() }
        if (points.isEmpty()) return emptyList()
        val scores = IntArray(points.size)
        for (i in points.indices) {
            val p0 = points[i]
            for (j in i + 1..<points.size) {
                val p1 = points[j]
                val distance = p0.distanceTo(p1) * 1000
                when {
                    distance < (p0.accuracy - p1.accuracy) -> scores[j]++
                    distance < (p1.accuracy - p0.accuracy) -> scores[i]++
                    distance < min(p0.accuracy + p1.accuracy, DISTANCE_THRESHOLD) -> { // p0,p1交集,且距离小于阈值
                        scores[i]++
                        scores[j]++
                    }
                }
            }
        }
        return points.withIndex().map { it.value to scores[it.index] }
    }


    fun save() = synchronized(locations) {
        try {
            val json = GsonsHolder.getConvertor().toJson(LocationInfo(getBestLocation(), locations))
            file.writeText(json)
        } catch (e: Exception) {
        }
        Unit
    }


    private fun computeLocationInfo(locations: List<DeviceLocation>): LocationInfo {
        val points = locations.toList()
        // With fewer than MIN_POINTS fixes no best point is chosen and the list comes back
        // unchanged.
        if (points.isEmpty() || points.size < MIN_POINTS) {
            return LocationInfo(null, points)
        }
        val scores = IntArray(points.size)
        for (i in points.indices) {
            val p0 = points[i]
            for (j in i + 1..<points.size) {
                val p1 = points[j]
                // The distance is scaled by 1000 before comparing with accuracy radii. Radii 20
                // and 5 at distance 10 give 10 < 15, so p1's circle lies inside p0's and only
                // scores[j] rises; circles that overlap and are closer than DISTANCE_THRESHOLD
                // credit both.
                val distance = p0.distanceTo(p1) * 1000
                when {
                    distance < (p0.accuracy - p1.accuracy) -> scores[j]++
                    distance < (p1.accuracy - p0.accuracy) -> scores[i]++
                    distance < min(p0.accuracy + p1.accuracy, DISTANCE_THRESHOLD) -> { // p0,p1交集,且距离小于阈值
                        scores[i]++
                        scores[j]++
                    }
                }
            }
        }
        var bestIndex = 0
        var bestScore = -1
        var bestRadius = 0f
        for (index in points.indices) {
            val point = points[index]
            val score = scores[index]
            // Highest score wins; a tie goes to an equal or smaller radius, so among equal scores
            // and radii the latest index wins. Starting bestScore at -1 makes index 0 the first
            // pick.
            if (score > bestScore || score == bestScore && point.accuracy <= bestRadius) {
                bestScore = scores[index]
                bestRadius = point.accuracy
                bestIndex = index
            }
        }
        val best = points[bestIndex]
        // Ranks by score descending, then accuracy ascending, then newest index first; only the
        // top MIN_POINTS of this order are shielded from pruning.
        val lasts = points.asSequence().withIndex().sortedWith(compareBy({
            -scores[it.index]
        }, {
            it.value.accuracy
        }, {
            -it.index
        })).toList()
        Logger.t("HomeWifiService")
            .d("max =  ${scores[lasts.first().index]}, min =  ${scores[lasts.last().index]},${lasts.last().value}")
        var last2 = points.withIndex().toMutableList()
        // At MAX_POINTS or more, the earliest point outside the shielded top MIN_POINTS is
        // dropped, so 80 points become 79; with one fix added per call the list settles at 79, and
        // the subList cut matters only for longer lists loaded from the file.
        if (last2.size >= MAX_POINTS) {
            val topPoints = lasts.take(MIN_POINTS)
            val topIndexes = topPoints.map { it.index }.toSet()
            val lastIterator = last2.iterator()
            while (lastIterator.hasNext()) {
                val next = lastIterator.next()
                if (next.index !in topIndexes) {
                    Logger.t("HomeWifiService")
                        .d("remove index = ${next.index}, value = ${next.value}, weight = ${scores[next.index]}")
                    lastIterator.remove()
                    break
                }
            }
            if (last2.size >= MAX_POINTS) {
                last2 = last2.subList(0, MAX_POINTS - 1)
            }

        }
        return LocationInfo(best, last2.map { it.value })
    }

    private class LocationInfo(val best: DeviceLocation?, val locations: List<DeviceLocation>?)

}
