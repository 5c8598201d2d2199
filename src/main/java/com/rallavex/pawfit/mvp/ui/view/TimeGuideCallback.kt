/*
 * Runs the time guide step: it highlights timeView with showTargetRectStatic, calls showGuide with
 * a TimePositionCallback over the same views, then stores guideView on layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import android.widget.FrameLayout

internal class TimeGuideCallback(
    private val layout: NeoMainMapGuideLayout,
    private val timeView: FrameLayout,
    private val guideView: View,
    private val time: NeoMainMapGuideLayout.CheckType.TypeTime
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.showTargetRectStatic(layout, timeView)
        NeoMainMapGuideLayout.showGuide(layout, guideView, time, TimePositionCallback(layout, guideView, timeView))
        layout.guideView = guideView
    }

}
