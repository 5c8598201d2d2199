/*
 * Byte and integer helpers for hex display and for packing and unpacking multi-byte numbers.
 * intToBytes and toInt use little-endian order. toLong reads big-endian.
 */
package com.rallavex.pawfit.ext

/**
 * 字节转16进制
 */
fun Byte.toHex(prefix: String = "0x") = run {
    // toUByte makes negative bytes print as 80..ff rather than with a minus sign. For example, -1
    // prints as 0xff.
    val str = this.toUByte().toString(16)
    if (str.length < 2) {
        "$prefix" + "0" + str
    } else {
        prefix + str
    }
}

/**
 * 字节流转16进制格式显示, 以逗号分隔
 */
fun ByteArray.to16String(): String {
    return joinToString(",") { it.toHex() }
}

/**
 * 整形转字节数组
 * @param count 字节数
 */
fun Int.intToBytes(count: Int = 1): ByteArray {
    // Bytes are written lowest first. For example, 300 with count 2 gives [44, 1]: 300 % 256 = 44,
    // then 300 / 256 = 1.
    var n = this
    val bytes = ByteArray(count)
    for (i in 0 until count) {
        bytes[i] = (n % 256).toByte()
        n /= 256
    }
    return bytes
}

/**
 * 字节数组转整形
 */
fun ByteArray.toInt(start: Int, end: Int): Int {
    var number = 0
    // The bytes are read from end-1 down to start, so start holds the lowest byte. The range is
    // end-exclusive.
    for (i in (end - 1) downTo start) {
        // Only the highest byte keeps its sign. The others are mapped into 0..255. For example,
        // [44, 1] over 0..2 gives 1*256 + 44 = 300.
        val b = if (i == end - 1) this[i].toInt() else (this[i] + 256) % 256
        number = number * 256 + b
    }
    return number
}

/**
 * 字节数组转长整形
 */
fun ByteArray.toLong(start: Int, end: Int): Long {
    var number: Long = 0
    for (i in start until end) {
        // This is the opposite order to toInt: the first byte is the signed, most significant one.
        val b = if (i == start) this[i].toInt() else (this[i] + 256) % 256
        number = number * 256 + b
    }
    return number
}

fun String.toByteArray(): ByteArray {
    // Each char keeps only the low 8 bits of its code.
    return asIterable().mapTo(mutableListOf()) { it.code.toByte() }.toByteArray()
}
