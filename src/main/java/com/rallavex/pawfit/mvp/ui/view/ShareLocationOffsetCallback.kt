/*
 * Moves the guide relative to its center using both view heights, makes it visible, and then
 * refreshes layout.targetRectF from the guide's bounds.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.view.View
import com.rallavex.pawfit.ext.viewDpToPxEdit

internal class ShareLocationOffsetCallback(
    private val guideView: AppGuideView,
    private val layout: NeoMainMapGuideLayout,
    private val anchorView: View
) : () -> Unit {

    override fun invoke() {
        // The guide height is halved as a float, while the anchor height is halved with integer
        // division. For example, heights 200 and 41 give -100 + 20, plus the net
        // viewDpToPxEdit(24f) minus viewDpToPxEdit(12f).
        guideView.setOffsetOfCenter(-guideView.height / 2f - layout.viewDpToPxEdit(12f) + layout.viewDpToPxEdit(24f) +
                anchorView.height / 2)
        guideView.visibility = View.VISIBLE
        layout.targetRectF = layout.getGuideBounds(guideView)
    }
}
