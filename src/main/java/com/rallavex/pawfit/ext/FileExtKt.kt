/*
 * Formats a file's byte length with two decimals in B, KB, MB or GB, dividing by 1024 per step;
 * for example, 1536 bytes gives "1.50KB".
 */
package com.rallavex.pawfit.ext

import java.io.File

fun File.sizeStr(): String {
    val fileSize = length().toDouble()
    return when {
        fileSize < 1024 -> "${String.format("%.2f", fileSize)}B" // 转成B
        fileSize / 1024 < 1024 -> "${String.format("%.2f", fileSize / 1024)}KB" // 转成KB
        fileSize / 1024 / 1024 < 1024 -> "${String.format("%.2f", fileSize / 1024 / 1024)}MB" // 转成MB
        else -> "${String.format("%.2f", fileSize / 1024 / 1024 / 1024)}GB" // 转成GB
    }
}
