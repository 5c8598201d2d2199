/*
 * Follow-up for the signal tip: positionGuide places the guide against signalView, the guide is
 * shown, and layout.targetRectF is then read from the guide's bounds.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import android.widget.ImageView

internal class SignalTipPositionCallback(
    private val layout: NeoMainMapGuideLayout,
    private val guideView: View,
    private val signalView: ImageView
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.positionGuide(layout, guideView, signalView)
        guideView.visibility = View.VISIBLE
        layout.targetRectF = layout.getGuideBounds(guideView)
    }

}
