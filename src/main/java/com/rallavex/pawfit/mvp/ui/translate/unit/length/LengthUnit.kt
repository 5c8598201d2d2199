/*
 * Lists the supported length units. toKm is how many kilometres one unit equals, and the two
 * string resources give its value pattern and its name.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.length

import androidx.annotation.StringRes

import com.rallavex.pawfit.R

enum class LengthUnit(val toKm: Double, @StringRes val formatResource: Int, @StringRes val nameResource: Int) {
    KM(1.0, R.string.unit_distance_km, R.string.unit_km),
    M(0.001, R.string.unit_distance_m, R.string.unit_m),
    FT(0.0003048, R.string.unit_distance_ft, R.string.unit_ft),
    MI(1.609344, R.string.unit_distance_mi, R.string.unit_mi);

}
