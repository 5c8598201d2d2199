/*
 * Extension helpers convert between integer Point and float PointF and measure straight-line
 * distances, treating a Pair<PointF, PointF> as a line segment.
 */
package com.rallavex.osmmap

import android.graphics.Point
import android.graphics.PointF
import kotlin.math.sqrt

fun Point.toPointF(): PointF {
    return PointF().apply {
        set(x.toFloat(), y.toFloat())
    }
}

fun PointF.pointFDistance(other: PointF): Double {
    return sqrt((x - other.x).toDouble() * (x - other.x) + (y - other.y).toDouble() * (y - other.y))
}

fun PointF.pointDistanceTo(otherX: Float, otherY: Float): Double {
    return sqrt((x - otherX).toDouble() * (x - otherX) + (y - otherY).toDouble() * (y - otherY))
}

/**
 * Truncates toward zero, so (2.7, -2.7) becomes (2, -2).
 */
fun PointF.toPoint(): Point {
    return Point().apply {
        set(x.toInt(), y.toInt())
    }
}

fun Point.pointDistance(other: Point): Double {
    return sqrt((x - other.x).toDouble() * (x - other.x) + (y - other.y).toDouble() * (y - other.y))
}

/**
 * Distance between the midpoints of the two segments. For example, (0,0)-(2,0) and (0,2)-(2,2)
 * have midpoints (1,0) and (1,2), giving 2.0.
 */
fun Pair<PointF, PointF>.midpointDistance(line: Pair<PointF, PointF>): Double {
    val midPoint1 = PointF((this.first.x + this.second.x) / 2, (this.first.y + this.second.y) / 2)
    val midPoint2 = PointF((line.first.x + line.second.x) / 2, (line.first.y + line.second.y) / 2)
    return midPoint1.pointFDistance(midPoint2)
}

fun Pair<PointF, PointF>.segmentLength(): Double {
    return this.first.pointFDistance(this.second)
}
