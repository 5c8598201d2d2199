/*
 * Extension helpers for Android Point and PointF: Euclidean distances computed in Double, the
 * distance between the midpoints of two segments given as point pairs, a segment's length, and
 * conversion between integer and float points. Callers use them inside with(PointUtils), as
 * LatlngUtilsKt does.
 */
package com.rallavex.imap

import android.graphics.Point
import android.graphics.PointF
import kotlin.math.sqrt

object PointUtils{

    /**
     * The subtraction happens in Int before widening, so coordinate gaps beyond the Int range wrap
     * first.
     */
    fun Point.distance(other: Point): Double{
        val dx = (this.x - other.x).toDouble()
        val dy = (this.y - other.y).toDouble()
        return sqrt(dx * dx + dy * dy)
    }

    fun PointF.distance(otherX: Float, otherY: Float): Double{
        val dx = (this.x - otherX).toDouble()
        val dy = (this.y - otherY).toDouble()
        return sqrt(dx * dx + dy * dy)
    }

    fun PointF.distance(other: PointF): Double{
        val dx = (this.x - other.x).toDouble()
        val dy = (this.y - other.y).toDouble()
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Example: segments (0,0)-(2,0) and (0,2)-(2,2) have midpoints (1,0) and (1,2), so the result
     * is 2.
     */
    fun Pair<PointF, PointF>.midpointDistance(line: Pair<PointF, PointF>): Double{
        val p1 = PointF((this.first.x + this.second.x)/2, (this.first.y + this.second.y)/2)
        val p2 = PointF((line.first.x + line.second.x)/2, (line.first.y + line.second.y)/2)
        return p1.distance(p2)
    }

    fun Pair<PointF, PointF>.lineDistance(): Double{
        return this.first.distance(this.second)
    }

    fun Point.toPointF(): PointF {
        val p = PointF()
        p.set(this.x.toFloat(), this.y.toFloat())
        return p
    }

    /**
     * toInt truncates toward zero, so (1.9, -1.9) becomes (1, -1).
     */
    fun PointF.toPoint(): Point{
        val p = Point()
        p.set(this.x.toInt(), this.y.toInt())
        return p
    }
}
