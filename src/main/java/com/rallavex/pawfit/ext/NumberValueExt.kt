/*
 * Formats numbers with a fixed count of decimals, rounding toward negative infinity, through a
 * DecimalFormat built with the app's locale symbols.
 */
package com.rallavex.pawfit.ext

import java.math.RoundingMode
import java.text.DecimalFormat

fun Number.toFixedFloor(count: Int): String {
    if (count <= 0) {
        // toInt truncates toward zero, so -1.7 gives -1, unlike FLOOR.
        return this.toInt().toString()
    }
    val buffer = StringBuilder()
    // For count 2 the pattern becomes 0.00, so 3.789 formats as 3.78 and -1.231 as -1.24.
    buffer.append("0")
    repeat(count) {
        if (it == 0) {
            buffer.append(".")
        }
        buffer.append("0")
    }
    val formatText = buffer.toString()
    val df = createDecimalFormat(formatText)
    df.roundingMode = RoundingMode.FLOOR
    return df.format(this)
}

fun createDecimalFormat(pattern: String): DecimalFormat {
    return DecimalFormat(pattern, getLocaleDecimalSymbols())
}
