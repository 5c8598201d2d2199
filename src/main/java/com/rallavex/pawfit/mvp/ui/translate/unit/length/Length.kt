/*
 * Holds a length amount with its unit, converts it by going through kilometres, and formats it
 * with a chosen number of decimals, optionally passed into the unit's format string resource.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.length

import com.rallavex.pawfit.ext.formatLocale
import com.rallavex.pawfit.ext.getString2

data class Length(private val value: Double, private val unit: LengthUnit) {

    fun convertTo(newUnit: LengthUnit): Length {
        if (newUnit == unit) {
            return Length(value, unit)
        }
        // Scales through kilometres: 5 MI becomes 5 × 1.609344 / 0.001 = 8046.72 M.
        return Length((value * unit.toKm) / newUnit.toKm, newUnit)
    }

    fun format(retain: Int, withUnit: Boolean): String {
        val format = formatLocale("%.${retain}f", value)
        return if (!withUnit) {
            format
        } else {
            formatLocale(unit.formatResource.getString2(), format)
        }
    }

    fun getUnitName() = unit.nameResource.getString2()

    fun getLengthUnit() = unit

    val amount get() = value
}
