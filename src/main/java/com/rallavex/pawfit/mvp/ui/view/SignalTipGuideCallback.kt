/*
 * Runs the signal-tip guide step: it highlights signalView with showTargetRectStatic, calls
 * showGuide with a SignalTipPositionCallback for the same views, then records guideView on layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import android.widget.ImageView

internal class SignalTipGuideCallback(
    private val layout: NeoMainMapGuideLayout,
    private val signalView: ImageView,
    private val guideView: View,
    private val signal: NeoMainMapGuideLayout.CheckType.TypeSignal
) : () -> Unit {
    override fun invoke() {
        NeoMainMapGuideLayout.showTargetRectStatic(layout, signalView)
        NeoMainMapGuideLayout.showGuide(layout, guideView, signal, SignalTipPositionCallback(layout, guideView, signalView))
        layout.guideView = guideView
    }

}
