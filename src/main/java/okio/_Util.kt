/*
 * Bit helpers for bytes, ints and longs: infix shift and mask overloads that widen the left
 * operand first, byte-order reversal, lowercase hex formatting, and comparison and bounds checks
 * for byte-array ranges. The hex formatters pick digits from HEX_DIGIT_CHARS by masking four bits
 * at a time.
 */
package okio

private val HEX_DIGIT_CHARS =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Widening with toInt sign-extends, so a negative byte shifted right keeps its high one bits;
 * callers mask afterwards, as toHexString does with and 0xf.
 */
internal inline infix fun Byte.shr(bitCount: Int): Int {
  return toInt() shr bitCount
}

internal inline infix fun Byte.shl(bitCount: Int): Int {
  return toInt() shl bitCount
}

internal inline infix fun Int.and(other: Long): Long {
  return toLong() and other
}

internal inline infix fun Byte.and(other: Long): Long {
  return toLong() and other
}

internal inline infix fun Byte.and(other: Int): Int {
  return toInt() and other
}

internal inline fun minOf(a: Int, b: Long): Long = minOf(a.toLong(), b)
internal inline fun minOf(a: Long, b: Int): Long = minOf(a, b.toLong())

internal inline fun Int.reverseBytes(): Int {
  // Each byte is masked and moved to its mirror position; ushr keeps the top byte's move free of
  // sign extension, so 0x11223344 becomes 0x44332211.
  return (
      this and -0x1000000 ushr 24 or
      (this and 0x00ff0000 ushr 8) or
      (this and 0x0000ff00 shl 8) or
      (this and 0x000000ff shl 24)
      )
}

internal inline fun Long.reverseBytes(): Long {
  return (
      (this and 0x00000000000000ffL shl 56) or
      (this and 0x000000000000ff00L shl 40) or
      (this and 0x0000000000ff0000L shl 24) or
      (this and 0x00000000ff000000L shl 8) or
      (this and 0x000000ff00000000L ushr 8) or
      (this and 0x0000ff0000000000L ushr 24) or
      (this and 0x00ff000000000000L ushr 40) or
      (this and -0x100000000000000L ushr 56)
      )
}

internal inline fun Short.reverseBytes(): Short {
  return (toInt() and 0xFF shl 8 or (toInt() and 0xFF00 ushr 8)).toShort()
}

/**
 * Always two characters: for byte -1, shr 4 gives -1, masked to 15, and the low nibble is also 15,
 * so the result is "ff".
 */
fun Byte.toHexString(): String {
  val result = charArrayOf(
      HEX_DIGIT_CHARS[this shr 4 and 0xf],
      HEX_DIGIT_CHARS[this and 0xf]
  )
  return String(result)
}

fun Int.toHexString(): String {
  // The leading-zero trimming below would leave nothing for zero
  if (this == 0) return "0"

  val result = charArrayOf(
      HEX_DIGIT_CHARS[this shr 28 and 0xf],
      HEX_DIGIT_CHARS[this shr 24 and 0xf],
      HEX_DIGIT_CHARS[this shr 20 and 0xf],
      HEX_DIGIT_CHARS[this shr 16 and 0xf],
      HEX_DIGIT_CHARS[this shr 12 and 0xf],
      HEX_DIGIT_CHARS[this shr 8 and 0xf],
      HEX_DIGIT_CHARS[this shr 4 and 0xf],
      HEX_DIGIT_CHARS[this and 0xf]
  )

  var i = 0
  // Skips leading zero digits; 255 yields "000000ff" and the loop stops at index 6, returning
  // "ff". Negative values keep all eight digits, so -1 gives "ffffffff".
  while (i < 8 && result[i] == '0') {
    i++
  }
  return String(result, i, 8 - i)
}

fun Long.toHexString(): String {
  // The leading-zero trimming below would leave nothing for zero
  if (this == 0L) return "0"

  val result = charArrayOf(
      HEX_DIGIT_CHARS[(this shr 60 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 56 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 52 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 48 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 44 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 40 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 36 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 32 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 28 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 24 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 20 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 16 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 12 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 8 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this shr 4 and 0xfL).toInt()],
      HEX_DIGIT_CHARS[(this and 0xfL).toInt()]
  )

  var i = 0
  while (i < 16 && result[i] == '0') {
    i++
  }
  return String(result, i, 16 - i)
}

internal fun rangeEquals(
  a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int
): Boolean {
  // There are no bounds checks here: callers must make sure both ranges fit, or the array access
  // throws; a byteCount of zero or less returns true.
  for (i in 0 until byteCount) {
    if (a[i + aOffset] != b[i + bOffset]) return false
  }
  return true
}

/**
 * Throws if `offset` or `byteCount` are negative, `offset` is greater than `size`, or `size -
 * offset < byteCount`.
 */
internal fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
  // offset or byteCount is negative exactly when either has its sign bit set, so one comparison
  // covers both; size=10, offset=4, byteCount=7 fails since 6 < 7.
  if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
    throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
  }
}
