/*
 * Flips the rotation direction both ways with 720 minus the angle, so 30 becomes 690 and back.
 */
package com.rallavex.osmmap

object RotateConverter {

    fun toMapRotation(rotate: Float): Float {
        // 旋转方向取反
        return 720f - rotate
    }

    fun fromMapRotation(rotate: Float): Float {
        return 720f - rotate
    }

}
