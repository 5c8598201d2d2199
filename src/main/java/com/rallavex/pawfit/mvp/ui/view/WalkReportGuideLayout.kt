package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit

/**
 * Guide overlay of the walk report screen; attach and dismissGuide come from [BaseGuideLayout].
 * It points first at the share button until the report has been shared once, then, when the
 * report has several pets, once at the pet list.
 */
class WalkReportGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : WalkGuideLayout(context, attr, defStyle) {

    private var shareView: View? = null

    private var shareGuideView: View? = null

    /**
     * Shows the share guide below [view] unless the user has already shared a report.
     */
    fun setShareView(view: View) {
        shareView = view
        val repository = walkGuideDataRepository ?: return
        if (repository.shareReportClick || guideView != null) {
            return
        }
        ViewGlobal.doOnGlobalLayout(this) {
            val guide = createGuideViewForResScaled(R.layout.view_walk_guide_3, -1f, R.string.tip_share_walk_report)
            ViewGlobal.doOnGlobalLayout(view) {
                val rootPoint = getScreenLocation()
                val point = view.getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guide) {
                    guide.x = point.x.toFloat() - rootPoint.x + view.width - guide.width
                    guide.y = point.y.toFloat() + view.height + viewDpToPxEdit(4f) - rootPoint.y
                    targetRectF = getGuideRect(guide)
                }
            }
            shareGuideView = guide
            setGuideView(guide)
        }
    }

    /**
     * Shows the guide above the pet list once, when the report has more than one pet and no other
     * guide is shown.
     */
    fun setPetListView(view: View, petCount: Int) {
        val repository = walkGuideDataRepository ?: return
        if (petCount <= 1 || repository.switchWalkReportPets) {
            return
        }
        if (!repository.shareReportClick && shareView != null) {
            return
        }
        // Saved when the guide is posted, so it is offered at most once.
        repository.switchWalkReportPets = true
        ViewGlobal.doOnGlobalLayout(this) {
            val guide = createGuideViewForResScaled(R.layout.view_walk_guide_6, 1f, R.string.tip_switch_pet, gravity = Gravity.START)
            ViewGlobal.doOnGlobalLayout(view) {
                val rootPoint = getScreenLocation()
                val point = view.getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guide) {
                    guide.x = point.x.toFloat() - rootPoint.x + viewDpToPxEdit(9f)
                    guide.y = point.y.toFloat() - guide.height - viewDpToPxEdit(8f) - rootPoint.y
                    targetRectF = getGuideRect(guide)
                }
            }
            setGuideView(guide)
        }
    }

    /**
     * The share button was used: the share guide is not shown again.
     */
    fun hideShareGuide() {
        walkGuideDataRepository?.shareReportClick = true
        if (shareGuideView != null && guideView == shareGuideView) {
            removeGuideView()
        }
        shareGuideView = null
    }

    /**
     * Removes the guide shown and forgets the views, when the screen stops.
     */
    fun detach() {
        dismissGuide()
        shareGuideView = null
        shareView = null
    }
}
