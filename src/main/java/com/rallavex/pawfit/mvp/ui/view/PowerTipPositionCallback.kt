package com.rallavex.pawfit.mvp.ui.view

import android.view.View

/**
 * Places the power guide against the tracker's power view, then shows it and takes its bounds as
 * the touch target.
 */
internal class PowerTipPositionCallback(
    private val layout: NeoMainMapGuideLayout,
    private val guideView: View,
    private val trackerPowerView: TrackerPowerView
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.positionGuide(layout, guideView, trackerPowerView)
        guideView.visibility = View.VISIBLE
        layout.targetRectF = layout.getGuideBounds(guideView)
    }

}
