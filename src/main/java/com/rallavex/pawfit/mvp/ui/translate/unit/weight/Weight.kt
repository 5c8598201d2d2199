/*
 * Holds a parcelable weight in pounds or kilograms, converts it through pounds, and compares two
 * weights after putting both in pounds.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.weight

import android.os.Parcelable

import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.pawfit.ext.createDecimalFormat
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit.LB

import kotlinx.parcelize.Parcelize

@Parcelize
data class Weight(private val value: Double, private val unit: WeightUnit) : Parcelable {

    fun convertTo(newUnit: WeightUnit): Weight {
        if (newUnit == unit) {
            return Weight(value, unit)
        }
        // For example, 2 KG becomes 2 × 2.20462262 / 1.0 ≈ 4.409 LB.
        return Weight((value * unit.toLb) / newUnit.toLb, newUnit)
    }

    fun isSameWeight(other: Weight): Boolean {
        // Converting both to one unit lets 1 KG match 2.20462262 LB, and isNearlyEqual allows a
        // small tolerance.
        val weight1 = convertTo(LB).amount
        val weight2 = other.convertTo(LB).amount
        return weight1.isNearlyEqual(weight2)
    }

    fun formatValue(): String {
        return createDecimalFormat("#.##").format(value)
    }

    fun getWeightUnit() = unit

    val amount get() = value


}
