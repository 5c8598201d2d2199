/*
 * Tolerance comparisons for Double and Float, and digit truncation of a Double's plain decimal
 * text.
 */
package com.rallavex.base.ext

import java.math.BigDecimal
import kotlin.math.abs

infix fun Double.isNearlyEqual(other: Double): Boolean {
    return abs(this - other) < 1e-8
}

// float 的精度使用 1e-5 或 1e-6
fun Float.isNearlyEqualFloat(other: Float): Boolean {
    return abs(this - other) < 1e-6
}

/**
 * Takes the first [count] digits of the plain decimal form, keeping '.' and '-' and padding with '0'.
 */
fun Double.truncateDigits(count: Int): String {
    // Going through BigDecimal avoids exponent notation and drops trailing zeros, so 1.50 becomes
    // 1.5.
    var str = BigDecimal(toString()).stripTrailingZeros().toPlainString()
    return buildString {
        var i = 0
        // Only digits and padding zeros advance i, so '.' and '-' are copied without counting:
        // -1.5 with count 4 gives -1.500, and 3.14159 with count 3 gives 3.14.
        while (i in 0 until count) {
            if (str.isNotEmpty()) {
                when (val char = str[0]) {
                    '.', '-' -> {
                        append(char)
                    }

                    else -> {
                        if (char.isDigit()) {
                            append(char)
                            i++
                        }
                    }
                }
                str = str.substring(1)
            } else {
                append('0')
                i++
            }
        }
    }
}
