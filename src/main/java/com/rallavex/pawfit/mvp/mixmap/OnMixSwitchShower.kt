/*
 * Lets a screen show its own map picker; onSwitch receives the chosen value.
 */
package com.rallavex.pawfit.mvp.mixmap

interface OnMixSwitchShower {
    fun showMapSwitch(
        currentMapType: Int,
        onSwitch: ((Int) -> Unit)
    )
}
