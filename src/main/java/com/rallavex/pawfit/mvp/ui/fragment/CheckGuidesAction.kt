/*
 * Queues the main map's guides in a fixed order: signal, P3 Wifi and power first, then the card
 * guides, share-location, map switch and help.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.view.View

internal class CheckGuidesAction(
    private val fragment: BaseMainMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.binding.guideMain.enqueueSignalGuide(fragment.selectPetHolder)
        fragment.binding.guideMain.enqueueP3WifiGuide(fragment.selectPetHolder)
        fragment.binding.guideMain.enqueuePowerGuide(fragment.selectPetHolder)
        // The GPS, nearby and time guides get the holder and are queued only while it reports
        // visible cards, the same check OnCardIdleAction uses.
        if (fragment.selectPetHolder.hasVisibleCards()) {
            fragment.binding.guideMain.enqueueGpsWeakGuide(fragment.selectPetHolder)
            fragment.binding.guideMain.enqueueGpsFoundGuide(fragment.selectPetHolder)
            fragment.binding.guideMain.enqueueNearByGuide(fragment.selectPetHolder)
            fragment.binding.guideMain.enqueueTimeGuide(fragment.selectPetHolder)
        }
        // The share-location guide gets the icon view itself, so it is skipped whenever that icon
        // is invisible or gone.
        if (fragment.binding.ivShareLocation.visibility == View.VISIBLE) {
            fragment.binding.guideMain.enqueueShareLocationGuide(fragment.binding.ivShareLocation)
        }
        fragment.binding.guideMain.enqueueSwitchMapGuide(fragment.binding.ivIconMap)
        fragment.binding.guideMain.enqueueHelpGuide(fragment.binding.ivIconHelp)
    }
}
