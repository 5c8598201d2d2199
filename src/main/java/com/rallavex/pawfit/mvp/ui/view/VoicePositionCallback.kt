/*
 * Follow-up for the voice tip: it positions the guide against voiceView, shows it, then updates
 * layout.targetRectF from the placed guide's bounds.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View

internal class VoicePositionCallback(
    private val layout: NeoMainMapGuideLayout,
    private val guideView: View,
    private val voiceView: View
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.positionGuide(layout, guideView, voiceView)
        guideView.visibility = View.VISIBLE
        layout.targetRectF = layout.getGuideBounds(guideView)
    }

}
