package com.rallavex.pawfit.ext

import android.util.Log
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun getLocaleDecimalSymbols(): DecimalFormatSymbols {
    return DecimalFormatSymbols(currentLanguage.locale)
}

fun getDecimalSeparator(): Char {
    var c: Char
    // Falls back to '.' if building the locale symbols throws.
    try {
        c = getLocaleDecimalSymbols().decimalSeparator
    } catch (throwable: Throwable) {
        c = '.'
    }
    return c
}

fun getDecimalSeparatorString(): String {
    return getDecimalSeparator().toString()
}

/**
 * Determines if a string is a valid json, whether it is a json object or an array.
 *
 * @return - true if the string is a valid json, false otherwise.
 */
fun String.isJson(): Boolean {
    // Only objects and arrays are tried, so a bare JSON number or string returns false.
    try {
        JSONObject(this)
    } catch (ex: JSONException) {
        try {
            JSONArray(this)
        } catch (ex1: JSONException) {
            return false
        }
    }
    return true
}

fun formatLocale(format: String, vararg args: Any?): String {
    // Digits and separators follow currentLanguage, not the device locale.
    return String.format(currentLanguage.locale, format, *args)
}

fun String.parseDouble(): Double? {
    var rValue: Double? = null
    try {
        // Uses the currentLanguage locale. parse reads only the leading number, so "12kg" gives
        // 12.0. The result is null when both attempts fail.
        rValue = NumberFormat.getInstance(currentLanguage.locale).parse(this)?.toDouble()
        StringBuilder().append("parse success ").append(rValue)
    } catch (e: ParseException) {
        Log.getStackTraceString(e)
        try {
            // Retried with commas turned into dots.
            rValue = replace(",", ".").toDoubleOrNull()
        } catch (e: Exception) {
        }
    } catch (e: Exception) {

    }
    return rValue
}

/**
 * Only the first character is uppercased. An empty string returns empty.
 */
fun String.capitalize(): String {
    val builder = StringBuilder()
    this.forEachIndexed { index, c ->
        if (index == 0) {
            builder.append(c.uppercaseChar())
        } else {
            builder.append(c)
        }
    }
    return builder.toString()
}

/**
 * Logs this text at debug level under the default tag.
 */
fun String.dLog() {
    com.rallavex.base.utils.AppLog.debug(this)
}
