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

/**
 * Formats and checks values in the metric system: weights in kilograms, speeds in kilometres per
 * hour, and lengths in kilometres or metres. Stored weights are taken as pounds and converted to
 * kilograms. Each length is converted to kilometres, which decides between metres and kilometres.
 * Speed divides the kilometres by the millisecond duration turned into hours. The output text
 * comes from string resources through getString2 and formatLocale.
 */
class MetricUnit : IUnit {
    override val unitType = UnitType.METRIC
    override val weightUnit = WeightUnit.KG
    override val name: String get() = getString2(R.string.units_metric)
    override fun formatWeight(storeWeight: Double, withUnit: Boolean): String {
        val decimalFormat = createDecimalFormat("#.##")
        // The stored number is in pounds and is converted to kilograms before formatting, so one
        // stored value serves both systems.
        val kg = Weight(storeWeight, WeightUnit.LB).convertTo(WeightUnit.KG).amount
        return if (withUnit){
            "${decimalFormat.format(kg)} ${getString2(weightUnit.unitNameRes)}"
        }else{
            decimalFormat.format(kg)
        }
    }

    override fun formatSpeed(length: Length,time: Long, withUnit: Boolean, retain: Int): String {
        val kilometers =  BigDecimal(length.convertTo(LengthUnit.KM).amount)
        // Milliseconds over 3,600,000 at eight decimals, rounding toward zero, give hours; for
        // example 5 km in 1,800,000 ms gives 10.00 km/h.
        val hours = BigDecimal(time).divide(BigDecimal(3600000), 8, RoundingMode.DOWN)
        // A time of 0 is the only way hours becomes zero. It yields speed 0 instead of an
        // ArithmeticException from dividing by zero.
        val result = if (hours.compareTo(BigDecimal.ZERO) == 0) {
            0.0
        } else {
            kilometers.divide(hours, MathContext.DECIMAL64).toDouble()
        }
        val formatSpeed = formatLocale("%.${retain}f", result)
        if (!withUnit){
            return formatSpeed
        }
        return formatLocale(getString2(R.string.format_speed_km_h), formatSpeed)
    }

    override fun formatLengthWithoutUnit(length: Length, retain: Int, fit: Boolean): Pair<String, LengthUnit> {
        val kl = length.convertTo(LengthUnit.KM)
        // Below 1 km with fit set, the value shows in metres; for example 0.4 km becomes metres.
        // At 1 km or more, or without fit, it stays in kilometres. The returned unit says which
        // one was chosen.
        return if (kl.amount < 1 && fit) { // <1km 展示为米
            val m = LengthUnit.M
            Pair(kl.convertTo(m).format(retain, false), m)
        } else {
            val km = LengthUnit.KM
            // The length was already converted to kilometres, so no second conversion is needed
            // here.
            Pair(kl.format(retain, false), km)
        }
    }

    override fun formatLength(length: Length, retain: Int, fit: Boolean): String {
        val kl = length.convertTo(LengthUnit.KM)
        return if (kl.amount < 1 && fit) { // <1km 展示为米
            kl.convertTo(LengthUnit.M).format(retain, true)
        } else {
            kl.format(retain, true)
        }
    }

    override val speedUnitLabel: String
        get() = getString2(R.string.unit_km_h)

    override fun validateWeight(weight: Weight): String? {
        val kg = weight.convertTo(WeightUnit.KG)
        // Accepts 0.5 to 200 kg, both ends included, after converting any unit to kilograms. An
        // out-of-range weight gets the message with bounds "0.5" and "200"; null means it is
        // accepted.
        val min = 0.5
        val max = 200.0
        val value = kg.amount
        return if (value !in min..max) {
            val decimalFormat = createDecimalFormat("#.##")
            formatLocale(getString2(R.string.pet_register_weight_invalid),decimalFormat.format(min), decimalFormat.format(max))
        }else{
            null
        }
    }

    override fun convertWeight(weight: Weight): Weight {
        return weight.convertTo(WeightUnit.KG)
    }
}
