package com.rallavex.imap

import kotlin.math.absoluteValue

/**
 * Tolerance comparisons: doubles within 1e-8 and floats within 1e-6. NaN never compares equal.
 */
object NumberUtils {
    fun Double.isEqualDouble(other: Double): Boolean {
        return (this - other).absoluteValue < 0.00000001
    }

    fun Float.isEqualFloat(other: Float): Boolean {
        return (this - other).absoluteValue < 0.000001
    }
}
