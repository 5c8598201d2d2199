/*
 * ASCII-only letter checks plus a fixed code-point range check for CJK ideographs.
 */
package com.rallavex.pawfit.common.util

fun Char.isAsciiLetter(): Boolean = this in 'A'..'Z' || this in 'a'..'z'
/**
 * isDigit accepts any Unicode digit, not only 0 to 9.
 */
fun Char.isAsciiLetterOrDigit(): Boolean = isAsciiLetter() || this.isDigit()
fun Char.isCjkChar(): Boolean = this in 0x4E00.toChar()..0x9FA5.toChar()
