/*
 * Starts the share-location guide as a no-arg function. showGuide receives a
 * ShareLocationOffsetCallback built from the same anchor, guide and layout, and guideView is then
 * stored on layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import com.rallavex.base.ext.getScreenLocation
internal class ShareLocationGuideCallback(
    private val anchorView: View,
    private val layout: NeoMainMapGuideLayout,
    private val guideView: AppGuideView,
    private val location: NeoMainMapGuideLayout.CheckType.TypeShareLocation
) : () -> Unit {
    override fun invoke() {
        anchorView.getScreenLocation()
        NeoMainMapGuideLayout.showGuide(layout, guideView, location, ShareLocationOffsetCallback(guideView, layout, anchorView))
        layout.guideView = guideView
    }
}
