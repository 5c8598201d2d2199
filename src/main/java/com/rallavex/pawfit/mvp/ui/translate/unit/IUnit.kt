/*
 * Defines what each measurement system provides: weight, speed and length formatting, a weight
 * range check and a weight conversion. UnitHolder.getUnit returns the implementation for the
 * active system.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit

import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight
import com.rallavex.pawfit.mvp.ui.translate.unit.weight.WeightUnit

interface IUnit {
    val unitType: UnitType
    val weightUnit: WeightUnit
    val name: String
    /**
     * storeWeight is in pounds. MetricUnit converts it from LB, and ImperialUnit prints it
     * unchanged.
     */
    fun formatWeight(storeWeight: Double, withUnit: Boolean): String
    fun formatSpeed(length: Length, time: Long, withUnit: Boolean, retain: Int = 2): String
    fun formatLengthWithoutUnit(length: Length, retain: Int, fit: Boolean = false): Pair<String, LengthUnit>
    fun formatLength(length: Length, retain: Int, fit: Boolean = false): String
    val speedUnitLabel: String
    fun validateWeight(weight: Weight): String?
    fun convertWeight(weight: Weight): Weight
}
