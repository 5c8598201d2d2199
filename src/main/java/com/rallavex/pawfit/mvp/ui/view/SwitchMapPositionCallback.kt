/*
 * Vertically centers the guide on the anchor using a precomputed screen point, makes it visible,
 * then refreshes layout.targetRectF from its bounds.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.graphics.Point
import android.view.View

internal class SwitchMapPositionCallback(
    private val guideView: AppGuideView,
    private val point: Point,
    private val anchorView: View,
    private val layout: NeoMainMapGuideLayout
) : () -> Unit {

    override fun invoke() {
        // The math is done in integers before toFloat. For example, y 500, anchor 41 and guide 100
        // give 500 + 20 - 50 = 470.
        guideView.y = (point.y + anchorView.height / 2 - guideView.height / 2).toFloat()
        guideView.visibility = View.VISIBLE

        layout.targetRectF = layout.getGuideBounds(guideView)
    }

}
