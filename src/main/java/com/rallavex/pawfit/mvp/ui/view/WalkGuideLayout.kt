package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * Guide overlay of the walk screens: shows one guide view at a time, placed by the subclass,
 * and takes the touches inside it.
 */
open class WalkGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : BaseGuideLayout(context, attr, defStyle) {

    /**
     * A guide from a layout and a text resource, [widthScale] of the device width wide.
     */
    protected fun createGuideView(
        @LayoutRes layoutId: Int,
        scaleX: Float,
        @StringRes textId: Int,
        widthScale: Float,
        gravity: Int
    ): View {
        return createGuideViewForResScaled(layoutId, scaleX, textId, widthScale, gravity)
    }

    /**
     * Makes [view] (already added by createGuideView) the guide shown, which dismiss removes.
     */
    @JvmName("setGuideViewOf")
    protected fun setGuideView(view: View) {
        guideView = view
    }

    /**
     * Bounds of [view] in this layout's coordinates, as placed by x and y.
     */
    protected fun getViewRectF(view: View): RectF {
        return RectF(view.x, view.y, view.x + view.width, view.y + view.height)
    }

    /**
     * Takes the touch area again from where the guide now is.
     */
    open fun update() {
        targetRectF = guideView?.let { getViewRectF(it) }
    }

    /**
     * Removes the guide shown; the repository and subscriptions stay.
     */
    open fun dismiss() {
        removeGuideView()
    }
}
