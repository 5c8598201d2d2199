/*
 * toLb is the number of pounds in one unit, and unitNameRes is its display-name string.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.weight

import androidx.annotation.StringRes

import com.rallavex.pawfit.R

enum class WeightUnit(val toLb: Double, @StringRes val unitNameRes: Int) {
    LB(1.0, R.string.weight_lbs),
    KG(2.20462262, R.string.weight_kg);
}
