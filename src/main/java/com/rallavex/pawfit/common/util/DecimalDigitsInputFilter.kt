package com.rallavex.pawfit.common.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the text after it is a number no larger than max with at most
 * digits places after the decimal point.
 */
class DecimalDigitsInputFilter(private val max: Double, private val digits: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty() || result == ".") {
            return null
        }
        val point = result.indexOf('.')
        if (point >= 0 && result.length - point - 1 > digits) {
            return ""
        }
        val value = result.toDoubleOrNull() ?: return ""
        return if (value <= max) null else ""
    }
}
