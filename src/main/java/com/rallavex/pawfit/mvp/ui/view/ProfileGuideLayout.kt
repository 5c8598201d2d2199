package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit

/**
 * The guides of the profile tab: scan code, share QR code and Pawfit ID. Each is offered once
 * (its flag in WalkGuideDataRepository), one at a time; onShowFinish runs when a shown guide goes.
 */
class ProfileGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : BaseGuideLayout(context, attr, defStyle) {

    private var onShowFinish: (() -> Unit)? = null

    /**
     * True from the moment a guide is scheduled until it is removed.
     */
    var showing = false
        private set

    fun setOnShowFinish(listener: () -> Unit) {
        onShowFinish = listener
    }

    fun showScanCodeGuide(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (showing || repository.scanCodeTip) return
        repository.scanCodeTip = true
        showGuideAt(view, R.string.tip_scan_code)
    }

    fun showShareQrCodeGuide(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (showing || repository.sharePetTip) return
        repository.sharePetTip = true
        showGuideAt(view, R.string.tip_share_qr_code)
    }

    fun showPawfitIdGuide(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (showing || repository.pawfitIdTip) return
        repository.pawfitIdTip = true
        showGuideAt(view, R.string.tip_pawfit_id)
    }

    /**
     * True when every profile guide has been offered; without a repository there is nothing to
     * show, so it counts as finished.
     */
    fun isGuideFinished(): Boolean {
        val repository = walkGuideDataRepository ?: return true
        return repository.scanCodeTip && repository.sharePetTip && repository.pawfitIdTip
    }

    private fun showGuideAt(target: View, @StringRes textId: Int) {
        showing = true
        targetView = target
        ViewGlobal.doOnGlobalLayout(target) {
            val guide = createGuideViewForResScaled(
                layoutId = R.layout.view_walk_guide_4,
                scaleX = 1f,
                textId = textId,
                gravity = 17
            )
            val targetPoint = target.getScreenLocation()
            val parentPoint = this.getScreenLocation()
            ViewGlobal.doOnGlobalLayout(guide) {
                // Centred under the target, 4dp below it, in this layout's coordinates.
                guide.x =
                    targetPoint.x.toFloat() + target.width / 2 - guide.width / 2 - parentPoint.x
                guide.y =
                    targetPoint.y.toFloat() + target.height + viewDpToPxEdit(4f) - parentPoint.y
                targetRectF = getGuideRect(guide)
            }
            guide.z = 100f
            this.guideView = guide
        }
    }

    override fun removeGuideView() {
        super.removeGuideView()
        if (showing) {
            showing = false
            onShowFinish?.invoke()
        }
    }
}
