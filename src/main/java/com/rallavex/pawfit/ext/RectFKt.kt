/*
 * RectF geometry helpers for overlap tests and areas. intersects and intersectionArea both rely on
 * isDisjoint, so rectangles that only touch count as not overlapping.
 */
package com.rallavex.pawfit.ext

import android.graphics.Point
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

/**
 * Clamped at zero so a rectangle with one inverted side reports no area.
 */
fun RectF.area() = max(0f, width() * height())

/**
 * Both ranges are inclusive, so points on any edge count as inside.
 */
fun RectF.contains(point: Point): Boolean {
    return point.x.toFloat() in left..right && point.y.toFloat() in top..bottom
}

fun RectF.intersects(rectF: RectF): Boolean {
    return !isDisjoint(rectF)
}

fun RectF.intersectionArea(rectF: RectF): Float {
    if (isDisjoint(rectF)) {
        return 0f
    }
    val left = max(left, rectF.left)
    val right = min(right, rectF.right)
    val width = right - left
    val top = max(top, rectF.top)
    val bottom = min(bottom, rectF.bottom)
    val height = bottom - top
    return max(width, 0f) * max(height, 0f)
}

/**
 * Edges that merely meet, e.g. right 10 and other left 10, count as disjoint.
 */
fun RectF.isDisjoint(rectF: RectF): Boolean {
    return right <= rectF.left
            || left >= rectF.right
            || top >= rectF.bottom
            || bottom <= rectF.top
}
