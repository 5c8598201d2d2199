/*
 * Formats and checks values in the imperial system: weights in pounds, speeds in miles per hour,
 * and lengths in miles or feet. Each length is first converted to kilometres, and that amount
 * decides between feet and miles before the second conversion. Speed converts the length to miles
 * and divides by the duration turned into hours. The output text comes from string resources
 * through getString2 and formatLocale.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.createDecimalFormat
import com.rallavex.pawfit.ext.formatLocale
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

class ImperialUnit : IUnit {
    override val unitType = UnitType.IMPERIAL
    override val weightUnit = WeightUnit.LB
    override val name: String
        get() = getString2(R.string.units_imperial)
    /**
     * The stored weight is already in pounds, so it is printed unchanged with at most two decimals
     * and no trailing zeros; for example 12.0 gives "12" and 12.3 gives "12.3".
     */
    override fun formatWeight(storeWeight: Double, withUnit: Boolean): String {
        val decimalFormat = createDecimalFormat("#.##")
        return if (withUnit){
            "${decimalFormat.format(storeWeight)} ${getString2(weightUnit.unitNameRes)}"
        }else{
            decimalFormat.format(storeWeight)
        }

    }

    // mi/h
    override fun formatSpeed(length: Length, time: Long, withUnit: Boolean, retain: Int): String {
        val miles =  BigDecimal(length.convertTo(LengthUnit.MI).amount)
        // The time is in milliseconds. Dividing by 3,600,000 at eight decimals, rounding toward
        // zero, gives hours: for example 1,800,000 ms is 0.5 h, so 3 mi in that time gives 6.00
        // mi/h.
        val hours = BigDecimal(time).divide(BigDecimal(3600000), 8, RoundingMode.DOWN)
        // Hours is zero only when time is 0, because 1 ms already gives 0.00000027. In that case
        // the speed is 0 instead of a BigDecimal division by zero, which would throw
        // ArithmeticException.
        val result = if (hours.compareTo(BigDecimal.ZERO) == 0) {
            0.0
        } else {
            miles.divide(hours, MathContext.DECIMAL64).toDouble()
        }
        // The retain value sets the digits after the decimal point; for example, retain 1 turns
        // 5.96 into 6.0.
        val formattedSpeed = formatLocale("%.${retain}f", result)
        if (!withUnit){
            return formattedSpeed
        }
        return formatLocale(getString2(R.string.format_speed_mi_h), formattedSpeed)
    }

    override fun formatLengthWithoutUnit(length: Length, retain: Int, fit: Boolean): Pair<String, LengthUnit> {
        val kl = length.convertTo(LengthUnit.KM)
        // The fit flag lets distances under 1 km show in feet. For example, 0.5 km is shown in
        // feet only when fit is true, while 1 km or more always shows in miles. The second element
        // of the pair tells the caller which unit the number is in.
        return if (kl.amount < 1 && fit) { // <1km 展示为英尺
            val ft = LengthUnit.FT
            Pair(kl.convertTo(ft).format(retain, false), ft)
        } else {
            val mi = LengthUnit.MI
            Pair(kl.convertTo(mi).format(retain, false),mi)
        }
    }

    override fun formatLength(length: Length, retain: Int, fit: Boolean): String {
        val kl = length.convertTo(LengthUnit.KM)
        return if (kl.amount < 1 && fit) { // <1km 展示为英尺
            kl.convertTo(LengthUnit.FT).format(retain, true)
        } else {
            kl.convertTo(LengthUnit.MI).format(retain, true)
        }
    }

    override val speedUnitLabel: String
        get() = getString2(R.string.unit_mi_h)

    override fun validateWeight(weight: Weight): String? {
        val lb = weight.convertTo(WeightUnit.LB)
        // Accepts 1 to 480 lb, both ends included, after converting any unit to pounds. Outside
        // that range the message receives the bounds as "1" and "480". A null return means the
        // weight is accepted.
        val min = 1.0
        val max = 480.0
        val value = lb.amount
        return if (value !in min..max) {
            val decimalFormat = createDecimalFormat("#.##")
            formatLocale(getString2(R.string.pet_register_weight_invalid),decimalFormat.format(min), decimalFormat.format(max))
        }else{
            null
        }
    }

    override fun convertWeight(weight: Weight): Weight {
        return weight.convertTo(WeightUnit.LB)
    }
}
