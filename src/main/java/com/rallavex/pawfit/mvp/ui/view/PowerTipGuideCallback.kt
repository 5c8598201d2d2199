/*
 * Runs the power-tip guide step as a no-arg function: it highlights trackerPowerView with
 * showTargetRectStatic, passes a PowerTipPositionCallback for the same views to showGuide, then
 * stores guideView on layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View

internal class PowerTipGuideCallback(
    private val layout: NeoMainMapGuideLayout,
    private val trackerPowerView: TrackerPowerView,
    private val guideView: View,
    private val power: NeoMainMapGuideLayout.CheckType.TypePower
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.showTargetRectStatic(layout, trackerPowerView)
        NeoMainMapGuideLayout.showGuide(layout, guideView, power, PowerTipPositionCallback(layout, guideView, trackerPowerView))
        layout.guideView = guideView
    }

}
