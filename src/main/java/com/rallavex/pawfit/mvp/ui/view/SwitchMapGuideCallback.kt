/*
 * Starts the switch-map guide: it reads anchorView's screen location once, hands that point to
 * showGuide inside a SwitchMapPositionCallback, and stores guideView on layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import com.rallavex.base.ext.getScreenLocation
internal class SwitchMapGuideCallback(
    private val anchorView: View,
    private val layout: NeoMainMapGuideLayout,
    private val guideView: AppGuideView,
    private val map: NeoMainMapGuideLayout.CheckType.TypeSwitchMap
) : () -> Unit {

    override fun invoke() {
        // The point is captured here, so the callback uses this position even if the anchor moves
        // later.
        val point = anchorView.getScreenLocation()
        NeoMainMapGuideLayout.showGuide(layout, guideView, map, SwitchMapPositionCallback(guideView, point, anchorView, layout))
        layout.guideView = guideView
    }

}
