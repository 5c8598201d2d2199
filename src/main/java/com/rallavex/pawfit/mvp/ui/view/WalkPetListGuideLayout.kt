/*
 * Shows a one-time hint asking the user to add a walk pet, placed next to a target view, when
 * there are no pets. showGuideIfNeeded checks and sets a flag in the walk guide repository so the
 * hint appears once. showGuide waits for three layout passes, on this layout, the target and then
 * the guide view. Only then does it compute the guide's position in this layout's coordinates and
 * the highlight rect from it.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class WalkPetListGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) :
    BaseGuideLayout(context, attr, defStyle) {

    /**
     * @return true if show first tip
     */
    fun showGuideIfNeeded(pets: List<IWalkPet>? = null): Boolean {
        // Without a repository nothing can be recorded, so no guide is shown.
        val guideDataRepository = this.walkGuideDataRepository ?: return false
        if (!guideDataRepository.addWalkPetTip && (pets == null || pets.isEmpty())) {
            showGuide()
            // The flag is set as soon as showing starts, so the tip is not offered again even if
            // positioning never completes.
            guideDataRepository.addWalkPetTip = true
            return true
        }

        return false
    }

    private fun showGuide() {
        ViewGlobal.doOnGlobalLayout(this) {
            val targetView = this.targetView ?: return@doOnGlobalLayout
            val guideView = createGuideViewForResScaled(
                R.layout.view_walk_guide_2,
                1f,
                R.string.tip_add_walk_pet
            )
            //place the guide relative to the target once both are laid out
            ViewGlobal.doOnGlobalLayout(targetView) {
                val realObtainTarget = targetView.getScreenLocation()
                val realObtainWalkGuide = this.getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    // Puts the guide's right edge on the target's horizontal centre, converted
                    // from screen to layout coordinates. Example: target at screen x 300 and width
                    // 100, guide width 200 and layout at x 0 give x = 150, with the right edge at
                    // 350.
                    guideView.x = (realObtainTarget.x.toFloat() + (targetView.width / 2)) - guideView.width - realObtainWalkGuide.x
                    // Top sits 52 dp below the target's top, again made relative to this layout.
                    guideView.y =
                        realObtainTarget.y.toFloat() + (this.viewDpToPxEdit(52f)) - realObtainWalkGuide.y
                    // The rect is taken only after x and y are set, since it depends on the
                    // guide's final position.
                    this.targetRectF = getGuideRect(guideView)
                }
                this.guideView = guideView
            }
        }

    }

}
