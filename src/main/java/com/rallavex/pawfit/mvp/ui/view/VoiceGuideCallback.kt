/*
 * Starts the voice guide without a target highlight: showGuide gets a VoicePositionCallback over
 * the same views, then guideView is stored on layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View

internal class VoiceGuideCallback(
    private val layout: NeoMainMapGuideLayout,
    private val guideView: View,
    private val voice: NeoMainMapGuideLayout.CheckType.TypeVoice,
    private val voiceView: View
) : () -> Unit {

    override fun invoke() {
        NeoMainMapGuideLayout.showGuide(layout, guideView, voice, VoicePositionCallback(layout, guideView, voiceView))
        layout.guideView = guideView
    }

}
