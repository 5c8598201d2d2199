/*
 * Queues the four card guides when cards go idle, but only while the holder reports visible cards.
 */
package com.rallavex.pawfit.mvp.ui.fragment

internal class OnCardIdleAction(
    private val fragment: BaseMainMapFragment
) : () -> Unit {
    override fun invoke() {
        if (fragment.selectPetHolder.hasVisibleCards()) {
            // GPS-found is queued before GPS-weak here, the reverse of CheckGuidesAction.
            fragment.binding.guideMain.enqueueGpsFoundGuide(fragment.selectPetHolder)
            fragment.binding.guideMain.enqueueGpsWeakGuide(fragment.selectPetHolder)
            fragment.binding.guideMain.enqueueNearByGuide(fragment.selectPetHolder)
            fragment.binding.guideMain.enqueueTimeGuide(fragment.selectPetHolder)
        }
    }
}
