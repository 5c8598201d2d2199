/*
 * Shows a heat map tip beside a target view on the trip page, once. showGuide attaches the target,
 * raises the stored visit count and lets showTripGuide decide whether to show the tip.
 * postShowGuide then waits on layout of this view, then the target, then the tip, before placing
 * the tip.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.ComponentCallbacks
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit

class TripGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : BaseGuideLayout(context, attr, defStyle) {

    private var mTouchTargetDismiss = true

    override var touchTargetDismiss: Boolean
        get() = mTouchTargetDismiss
        set(value) {
            mTouchTargetDismiss = value
        }

    fun showTripGuide(callOnClick: Boolean) {
        val dataRepository = walkGuideDataRepository ?: return
        val showed = dataRepository.heatMapTip
        if (showed) {
            return
        }
        // Automatic calls skip the earliest visit. From a count of 0, the first showGuide makes it
        // 1 and stops here, and the second makes it 2 and shows the tip. Passing callOnClick true
        // skips this check.
        if (!callOnClick && dataRepository.enterTripCount <= 1) {
            return
        }
        // Set before display, so later calls stop at the check above even if the tip is never
        // placed.
        dataRepository.heatMapTip = true
        postShowGuide()
    }

    private fun postShowGuide() {
        ViewGlobal.doOnGlobalLayout(this) {
            val target = targetView
            if (target == null) {
                return@doOnGlobalLayout
            }
            val guide = createGuideViewForResScaled(
                R.layout.view_walk_guide_8,
                -1f,
                R.string.heat_map_tip,
                0.7f,
                Gravity.START
            )
            ViewGlobal.doOnGlobalLayout(target) {
                val point = target.getScreenLocation()
                val point1 = this.getScreenLocation()
                // Place the tip to the right of the target, vertically centered on it
                ViewGlobal.doOnGlobalLayout(guide) {
                    // Screen positions minus this view's own screen position give coordinates
                    // inside this view, 8dp right of the target and centred on it. For example, a
                    // target at y 300 with height 100, a tip of height 40 and this view at y 0
                    // give a tip y of 300 + 50 - 20 = 330.
                    guide.x =
                        (point.x + target.width + viewDpToPxEdit(8f) - point1.x).toFloat()
                    guide.y =
                        (point.y + target.height / 2 - guide.height / 2 - point1.y).toFloat()
                    targetRectF = getGuideRect(guide)
                }
                guideView = guide
            }
        }
    }

    /**
     * Points the guide at target, counts this visit to the trip page and offers the tip.
     */
    fun showGuide(component: ComponentCallbacks, target: View) {
        attach(component, target)
        advanceGuideStep()
        showTripGuide(false)
    }

    fun advanceGuideStep() {
        val dataRepository = walkGuideDataRepository ?: return
        val old = dataRepository.enterTripCount
        dataRepository.enterTripCount = old + 1
    }
}
