/*
 * Euclidean distance helpers for Point and PointF, a distance between two segments' midpoints, and
 * lossy conversions between integer and float points.
 */
package com.rallavex.base.ext

import android.graphics.Point
import android.graphics.PointF
import kotlin.math.sqrt

/**
 * 距离
 */
fun Point.distance(other: Point): Double {
    val dx = (x - other.x).toDouble()
    val dy = (y - other.y).toDouble()
    return sqrt(dx * dx + dy * dy)//计算出两点之间的距离
}

/**
 * 距离
 */
fun PointF.distanceToXY(otherX: Float, otherY: Float): Double {
    // Works on raw coordinates instead of a second PointF and still returns a Double.
    val dx = (x - otherX).toDouble()
    val dy = (y - otherY).toDouble()
    return sqrt(dx * dx + dy * dy)//计算出两点之间的距离
}

/**
 * 距离
 */
fun PointF.distanceF(other: PointF): Double {
    val dx = (x - other.x).toDouble()
    val dy = (y - other.y).toDouble()
    return sqrt(dx * dx + dy * dy)//计算出两点之间的距离
}

/**
 * Measures between midpoints, e.g. (0,0)-(2,0) and (0,2)-(2,2) have midpoints (1,0) and (1,2),
 * giving 2.0.
 */
fun Pair<PointF, PointF>.midpointDistance(line: Pair<PointF, PointF>): Double {
    return PointF(
        (second.x + first.x) / 2,
        (second.y + first.y) / 2
    ).distanceF(PointF((line.second.x + line.first.x) / 2, (line.second.y + line.first.y) / 2))
}

/**
 * 求线段的长度
 */
fun Pair<PointF, PointF>.lineDistance(): Double {
    return first.distanceF(second)
}

/**
 * 转换成point
 */
fun PointF.toPoint(): Point {
    // toInt truncates toward zero, so (1.9, -1.9) becomes (1, -1).
    return Point().apply {
        set(x.toInt(), y.toInt())
    }
}

/**
 * 转换成PointF
 */
fun Point.toPointF(): PointF {
    return PointF().apply {
        set(x.toFloat(), y.toFloat())
    }
}
