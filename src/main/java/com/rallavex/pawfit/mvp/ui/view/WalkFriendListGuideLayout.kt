/*
 * A guide overlay that points at the add-friend control when there are no walk friends, shown at
 * most once per repository flag. showIfNoFriends checks the flag and the list, schedules the guide
 * and sets the flag. Display waits on three nested global-layout callbacks, for this layout, then
 * the target, then the guide view, so that sizes and screen positions are measured before the
 * guide is placed.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

@SuppressLint("ViewConstructor")
class WalkFriendListGuideLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : BaseGuideLayout(context, attr, defStyle) {

    private fun showGuideWhenLaidOut() {
        ViewGlobal.doOnGlobalLayout(this) {
            inflateGuide()
        }
    }

    private fun inflateGuide() {
        // Without a target view no guide is inflated.
        val targetView = targetView ?: return
        val guideView = createGuideViewForResScaled(
            R.layout.view_walk_guide_2,
            1f,
            R.string.tip_add_walk_friend
        )

        ViewGlobal.doOnGlobalLayout(targetView) {
            alignGuide(targetView, guideView)
        }
    }

    private fun alignGuide(targetView: View, guideView: View) {
        val targetLocation = targetView.getScreenLocation()
        val parentLocation = getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView) {
            moveGuide(guideView, targetLocation, targetView, parentLocation)
        }
        this.guideView = guideView
    }

    private fun moveGuide(
        guideView: View, targetLocation: Point, targetView: View, parentLocation: Point
    ) {
        guideView.apply {
            // Right edge of the guide at the target's horizontal centre, relative to this layout;
            // target at 300 with width 80, guide width 200, parent at 0 gives 140.
            x = targetLocation.x.toFloat() + targetView.width / 2 - width - parentLocation.x
            y =
                targetLocation.y.toFloat() + this@WalkFriendListGuideLayout.viewDpToPxEdit(52f) - parentLocation.y
            targetRectF = getGuideRect(this)
        }

    }

    /**
     * Returns true only when the guide was scheduled; a null or empty list counts as no friends,
     * and the flag is set before the guide actually appears.
     */
    fun showIfNoFriends(friends: List<WalkFriendRecord>? = null): Boolean {
        val lr = this.walkGuideDataRepository ?: return false
        if (lr.addFriendTip || !friends.isNullOrEmpty()) {
            return false
        }
        showGuideWhenLaidOut()
        lr.addFriendTip = true
        return true
    }
}
