/*
 * Follow-up for the time tip: positionGuide places the guide against timeView, the guide is shown,
 * and layout.targetRectF is read from its bounds afterwards.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import android.widget.FrameLayout

internal class TimePositionCallback(
    private val layout: NeoMainMapGuideLayout,
    private val guideView: View,
    private val timeView: FrameLayout
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.positionGuide(layout, guideView, timeView)
        guideView.visibility = View.VISIBLE
        layout.targetRectF = layout.getGuideBounds(guideView)
    }
}
