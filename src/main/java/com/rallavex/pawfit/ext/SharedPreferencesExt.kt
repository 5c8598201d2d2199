/*
 * Stores doubles as longs holding their raw bits, so getDouble reads back exactly what putDouble
 * wrote, NaN included.
 */
package com.rallavex.pawfit.ext

import android.content.SharedPreferences

fun SharedPreferences.getDouble(key: String, defaultValue: Double): Double =
    java.lang.Double.longBitsToDouble(
        getLong(key, java.lang.Double.doubleToRawLongBits(defaultValue))
    )

fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor =
    putLong(key, java.lang.Double.doubleToRawLongBits(value))
