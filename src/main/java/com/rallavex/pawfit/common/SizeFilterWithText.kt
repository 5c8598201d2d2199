/*
 * Input filter that caps text at letterMaxLength characters and strips characters whose Character
 * type is OTHER_SYMBOL or SURROGATE. filter hands each edit to filterToMaxLength, which counts the
 * dest characters outside the replaced range, adds the incoming length, and when over the cap uses
 * findCutIndex to trim the incoming text from its end. Every character weighs 1 through
 * getUnitWeight. Stripping happens after measuring, so stripped characters still count toward the
 * cap for that edit.
 */
package com.rallavex.pawfit.common

import android.text.InputFilter
import android.text.Spanned
import com.orhanobut.logger.Logger

/**
 * 按字符数限制长度,每个字符计为1
 * 1.Emoji等符号字符会被移除
 */
class SizeFilterWithText(
    private val letterMaxLength: Int
) : InputFilter {

    companion object {

        /**
         * 计算字符长度
         * 用于计算 source 的实际长度
         */
        @JvmStatic
        fun measureLength(
            charSequence: CharSequence?
        ): Int {
            var length = 0
            if (charSequence == null || charSequence.isEmpty()) {
                return length
            }
            charSequence.forEach { char ->
                length += getUnitWeight()
            }
            return length
        }

        @JvmStatic
        fun countRetainedLength(
            source: CharSequence,
            dstart: Int,
            dend: Int
        ): Int {
            var retained = 0
            var index = 0

            source.forEach {
                // A dest character is dropped from the count only in a real replacement (dstart !=
                // dend) and only when its index lies in [dstart, dend); for a plain insertion
                // every character counts.
                val isOverwritten = dstart != dend && dstart <= index && index < dend
                if (!isOverwritten) {
                    retained += getUnitWeight()
                }
                index++
            }

            return retained
        }

        @JvmStatic
        fun getUnitWeight(): Int =1

        @JvmStatic
        fun findCutIndex(
            source: CharSequence,
            start: Int,
            end: Int,
            deleteCount: Int
        ): Int {
            var delete = deleteCount
            // Walks back from the end until the excess is used up; e.g. dest "abcd", cap 5,
            // inserting "xyz" gives excess 2, so i=2 leaves 1, i=1 leaves 0 and returns 1, keeping
            // "x". A result of 0 makes the caller reject the whole input.
            for (i in end - 1 downTo start) {
                delete -= getUnitWeight()
                if (delete <= 0) return i
            }
            return 0
        }
    }
    private fun filterToMaxLength(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        val srcLen = source.length
        val overwrite = countRetainedLength(dest, dstart, dend)
        val totalLen = overwrite + measureLength(source)
        val remaining = totalLen - letterMaxLength

        return if (remaining > 0) {
            val removeIndex = findCutIndex(source, 0, srcLen, remaining)
            if (removeIndex > 0) {
                source.subSequence(0, removeIndex).removeNotUtf8()
            } else {
                ""
            }
        } else {
            source.removeNotUtf8().also {
                Logger.d("SizeFilterWithTextAndLetter source = $source, source.removeNotUtf8 = $it")
            }
            source.removeNotUtf8()
        }
    }

    private fun isRemovedType(type: Int): Boolean {
        return when (type) {
            Character.OTHER_SYMBOL.toInt(), // 常见Emoji字符
            Character.SURROGATE.toInt() -> true // 代理字符(补充平面Emoji)

            else -> false
        }
    }

    private fun CharSequence.removeNotUtf8(): CharSequence {
        val sb = StringBuilder()
        for (i in indices) {
            val c = this[i]
            // Each half of a supplementary-plane character such as most emoji has type SURROGATE,
            // so both halves are removed together.
            val type = Character.getType(c)
            val isRemove = isRemovedType(type)
            if (!isRemove) {
                sb.append(c)
            }
        }
        return sb.toString()
    }


    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (source.isNullOrEmpty()) return ""
        val result = filterToMaxLength(
            source, start, end, dest, dstart, dend
        )
        // Handing back the original source when nothing changed keeps its spans; any change
        // returns a plain String.
        if (result == source.toString()) {
            return source
        } else {
            return result
        }
    }
}
