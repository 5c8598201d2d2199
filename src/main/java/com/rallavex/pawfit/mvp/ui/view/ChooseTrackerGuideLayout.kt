/*
 * Shows a one-time hint bubble below the inherited targetView, then records in the repository that
 * the hint was shown. Placement waits for three layout passes in turn: this layout, then the
 * target, then the inflated guide. This way screen positions and widths are measured before use.
 * The final rectangle goes into the inherited targetRectF.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit

/**
 * 选择追踪器提示
 */
class ChooseTrackerGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : BaseGuideLayout(context, attr, defStyle) {

    private fun postShowGuide() {
        ViewGlobal.doOnGlobalLayout(this) {
            showGuideAtTarget()
        }
    }

    private fun showGuideAtTarget() {
        val target = this.targetView ?: return
        val guide = createGuideViewForResScaled(
            layoutId = R.layout.view_walk_guide_4,
            scaleX = 1f,
            textId = R.string.tip_choose_tracker,
            gravity = 17
        )
        ViewGlobal.doOnGlobalLayout(target) {
            val targetPoint = target.getScreenLocation()
            val parentPoint = this.getScreenLocation()
            ViewGlobal.doOnGlobalLayout(guide) {
                // Centres the guide under the target with a 4dp gap. Subtracting the parent's
                // screen position gives this layout's coordinates. Example: target x 100, width 80
                // and guide width 200 give guide.x = 100 + 40 - 100 = 40.
                guide.x =
                    targetPoint.x.toFloat() + target.width / 2 - guide.width / 2 - parentPoint.x
                guide.y =
                    targetPoint.y.toFloat() + target.height + viewDpToPxEdit(4f) - parentPoint.y
                targetRectF = getGuideRect(guide)
            }
            // Lifts the guide above its siblings.
            guide.z = 100f
            this.guideView = guide
        }
    }

    fun tryShowGuide(): Boolean {
        val walkGuideDataRepository = walkGuideDataRepository ?: return false
        // The flag is set as soon as the hint is scheduled, before it appears. Returns true only
        // on that first scheduling.
        if (!walkGuideDataRepository.chooseTrackerTip) {
            postShowGuide()
            walkGuideDataRepository.chooseTrackerTip = true
            return true
        }
        return false
    }

}
