/*
 * Input filter for code fields that accepts inserted text only when every character passes
 * isAsciiLetterOrDigit, rejecting the whole chunk otherwise, and upper-cases what it accepts.
 */
package com.rallavex.pawfit.common

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import com.rallavex.pawfit.common.util.isAsciiLetterOrDigit
import java.util.Locale

/**
 * 编码输入过滤器
 * 含非法字符时整体过滤,否则转为大写
 */
class CodeInputFilter : InputFilter {

    fun normalizeCode(source: CharSequence): String {
        if (source == "") return ""
        source.toString().forEach {
            if (!it.isAsciiLetterOrDigit()) {
                return ""
            }
        }
        return source.toString().uppercase(Locale.ROOT)
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        if (source.isNullOrEmpty()) {
            return ""
        }
        // normalizeCode reads the whole source rather than start..end; e.g. "a1b" becomes "A1B",
        // while "a-b" becomes "", so nothing is inserted.
        val result = normalizeCode(source)
        if (source is Spanned) {
            return SpannableString(result)
                .apply {
                    try {
                        TextUtils.copySpansFrom(source, start, end, null, this, 0)
                    } catch (ignored: Throwable) {

                    }
                }
        } else {
            return result
        }
    }
}
