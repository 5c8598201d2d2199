/*
 * The two temperature units, each with a tag equal to its constant name and a display-name
 * resource.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.temperature

import androidx.annotation.StringRes

import com.rallavex.pawfit.R

enum class TemperatureUnit(val tag: String, @StringRes val nameResource: Int) {
    CELSIUS("CELSIUS", R.string.celsius), FAHRENHEIT("FAHRENHEIT", R.string.fahrenheit);

}
