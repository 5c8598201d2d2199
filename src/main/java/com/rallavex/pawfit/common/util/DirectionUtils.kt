/*
 * Sorts the heading from one map point to another into eight compass sectors and gives each one a
 * localized name. The index that computeDirectionIndex returns is the value that directionName
 * expects.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin

object DirectionUtils {

    const val NORTH = 0
    const val NORTH_EAST = 1
    const val EAST = 2
    const val SOUTH_EAST = 3
    const val SOUTH = 4
    const val SOUTH_WEST = 5
    const val WEST = 6
    const val NORTH_WEST = 7

    /**
     * 将上一点和当前点的位置，计算出方向(0-7),
     *
     * @return 方向，方向索引值 {[NORTH], [NORTH_EAST]...[NORTH_WEST]}
     * @see NORTH to [NORTH_WEST]
     */
    fun computeDirectionIndex(from: ILatLng, to: ILatLng): Int {
        // 将经纬度转换为弧度
        val lat1 = Math.toRadians(from.latitudeValue)
        val lon1 = Math.toRadians(from.longitudeValue)
        val lat2 = Math.toRadians(to.latitudeValue)
        val lon2 = Math.toRadians(to.longitudeValue)

        // 计算方位角
        val dLon = lon2 - lon1
        // These lines compute the initial great-circle bearing. atan2 gives a value from -180 to
        // 180 degrees, and two identical points give 0, which becomes NORTH.
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        val bearing = Math.toDegrees(atan2(y, x))

        // 调整方位角到[0, 360]范围内
        val normalizedBearing = (bearing + 360) % 360

        // 四舍五入到最近的45度
        val index = (round(normalizedBearing / 45) % 8).toInt()

        // Example: a bearing of -30 becomes 330, and 330/45 = 7.33 rounds to 7, NORTH_WEST. A
        // bearing of 350 gives 7.78, which rounds to 8, and % 8 wraps it to NORTH. round sends
        // exact halves to the even neighbour, so 22.5 degrees lands on NORTH.
        return index
    }

    /**
     * Any value outside 0 to 7 gives null.
     */
    fun directionName(direction: Int) = when (direction) {
        NORTH -> getString2(R.string.north)
        NORTH_EAST -> getString2(R.string.northeast)
        EAST -> getString2(R.string.east)
        SOUTH_EAST -> getString2(R.string.southeast)
        SOUTH -> getString2(R.string.south)
        SOUTH_WEST -> getString2(R.string.southwest)
        WEST -> getString2(R.string.west)
        NORTH_WEST -> getString2(R.string.northwest)
        else -> null
    }

}
