/*
 * Queues just the help guide, anchored on the help icon view.
 */
package com.rallavex.pawfit.mvp.ui.fragment

internal class IconHelpGuideAction(
    private val fragment: BaseMainMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.binding.guideMain.enqueueHelpGuide(fragment.binding.ivIconHelp)
    }
}
