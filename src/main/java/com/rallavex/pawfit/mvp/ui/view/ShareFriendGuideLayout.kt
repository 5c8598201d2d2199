/*
 * Shows a one-time hint, drawn over this layout, that prompts the user to turn on live location
 * sharing when the first pet in the list has no friends yet. tryShowGuide decides whether to show
 * it and sets the repository flag. The display then runs through three nested
 * ViewGlobal.doOnGlobalLayout callbacks: this layout, then targetView, then the inflated guide
 * view. The guide's size is read only in the last callback, and its screen position is converted
 * into this layout's coordinates there. The guide relies on state inherited from BaseGuideLayout:
 * targetView, guideView, targetRectF and walkGuideDataRepository.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry

/**
 * 第一个宠物还没有好友时, 提示开启实时位置分享的引导
 */
class ShareFriendGuideLayout
@JvmOverloads
constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    BaseGuideLayout(context, attr, defStyle) {

    private fun postShowGuide() {
        ViewGlobal.doOnGlobalLayout(this) {
            showGuide(this)
        }
    }

    private fun showGuide(layout: ShareFriendGuideLayout) {
        // If no target view is set, nothing is inflated and no guide appears.
        val targetView = targetView ?: return

        val guideView = layout.createGuideViewForResScaled(
            R.layout.view_walk_guide_4,
            1f,
            textId = R.string.tip_add_live_share,
            widthScale = 0.7f
        )

        ViewGlobal.doOnGlobalLayout(targetView) {
            attachGuide(targetView, layout, guideView)
        }
    }

    private fun attachGuide(
        targetView: View,
        layout: ShareFriendGuideLayout,
        guideView: View
    ) {
        // Subtracting this layout's screen location from the target's converts screen coordinates
        // into coordinates local to this layout.
        val targetPoint = targetView.getScreenLocation()
        val offsetPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView) {
            placeGuideView(
                guideView,
                targetPoint,
                offsetPoint,
                layout
            )
        }
        // guideView is assigned at once, before the placement callback has set x and y.
        layout.guideView = guideView
    }

    // 以目标视图在屏幕上的位置为基准, 换算到本布局内的坐标
    private fun placeGuideView(
        guideView: View,
        targetPoint: Point,
        offsetPoint: Point,
        layout: ShareFriendGuideLayout
    ) {
        // Example: target at screen x 500, guide width 300, layout at screen x 0, and 140 dp
        // converting to 420 px give x = 500 - 150 - 0 + 420 = 770.
        guideView.x = (targetPoint.x - guideView.width / 2 - offsetPoint.x + layout.viewDpToPxEdit(
            140f
        )).toFloat()
        guideView.y =
            (targetPoint.y + layout.viewDpToPxEdit(62f) - offsetPoint.y).toFloat()
        // Must run after x and y are set, because the rect is derived from the placed guide view.
        targetRectF = layout.getGuideRect(guideView)
    }

    /**
     * 引导未显示过, 且第一项的好友列表为空时显示引导
     */
    fun tryShowGuide(pair: List<NormalItemEntry<out Pair<IWalkPet, List<WalkFriendRecord>?>>>): Boolean {
        // With no repository the method returns false and shows nothing.
        val repository = walkGuideDataRepository ?: return false
        if (repository.liveShareTip) {
            return false
        } else {
            // Only the first entry is checked, so an empty list or an entry with null data returns
            // false.
            val first = pair.getOrNull(0)
            val it = first?.data ?: return false
            // A null friend list does not count as empty; only a non-null empty list triggers the
            // guide.
            if (it.second?.isEmpty() == true) {
                postShowGuide()
                // The flag is set before the deferred display runs, so later calls return false
                // even if the guide has not appeared yet.
                repository.liveShareTip = true
                return true
            }
        }
        return false
    }

}
