/*
 * Base overlay that shows guide bubbles and decides which touches reach its children. Each touch
 * first goes through onInnerTouchEventListener. While a target rect is set, a gesture whose down
 * lands inside it is consumed here. Any other touch hides the guide, clears the rect, and is then
 * passed on normally. Subclasses build bubbles through the inflate helpers, call attachWithTarget
 * to get the repository, and end with dismissGuide, which also disposes the subscriptions.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.mvp.model.source.guide.walk.WalkGuideDataRepository
import io.reactivex.disposables.Disposable
import me.jessyan.autosize.utils.ScreenUtils
import org.koin.android.ext.android.inject
import kotlin.math.abs

open class NeoBaseGuideLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * When true, even a down inside the target is not consumed, so every touch dismisses the
     * guide.
     */
    protected open var touchTargetDismiss = false

    /**
     * Coordinates of the previous event, so each move is measured against the last event rather
     * than the down point.
     */
    protected var lastTouchX = 0f
    protected var lastTouchY = 0f
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture; it alone decides whether later events
     * are consumed.
     */
    protected var actionDownDispatch = false
    protected var touchIcon = false
    protected var disposables: Disposable? = null
    protected var walkGuideDataRepository: WalkGuideDataRepository? = null
    var targetRectF: RectF? = null
    protected var targetView: View? = null
    var guideView: View? = null
    /**
     * Resolved on first use, when a width is computed; the cast throws if the context is not an
     * Activity.
     */
    private val actLazy = lazy { context as Activity }

    // Consumes touches that start inside the target; any other touch removes the guide.
    protected open var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = fun(e: MotionEvent?): Boolean? {
        // With no target set, returns null, so nothing is removed and normal dispatch runs. This
        // includes the time after removeGuideView.
        val content = targetRectF ?: return null
        e ?: return null
        val x = e.x
        val y = e.y
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                touchIcon = !touchTargetDismiss && content.contains(x, y)
                actionDownDispatch = touchIcon
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = x - lastTouchX
                val moveY = y - lastTouchY
                if (abs(moveX) > getTouchSlop() || abs(moveY) > getTouchSlop()) {
                    touchIcon = false
                }
            }
        }
        lastTouchX = x
        lastTouchY = y
        if (actionDownDispatch) {
            return true
        } else {
            removeGuideView()
        }
        return null
    }

    private val act: Activity
        get() = actLazy.value

    /**
     * The factor is min(1, w*16/(h*9)). For example, 1080x2400 gives 0.8, so 0.8*0.92*18 = 13.248.
     * If the screen size lookup fails, the factor stays 1, giving 16.56.
     */
    private val scaleTextSize: Float
        get() {
            var nScreenScale = 1.0f
            runCatching {
                val actualSize = ScreenUtils.getRawScreenSize(context)
                val realNiubiScale = minOf(1.0f, (actualSize[0] * 16).toFloat() / (actualSize[1] * 9))
                nScreenScale = realNiubiScale
            }
            return nScreenScale * 0.92f * 18f
        }

    private fun clearDisposables() {
        disposables = disposables?.disposeAndNull()
    }

    fun getGuideBounds(guideView: View): RectF {
        // Returns cl_guide's bounds when present, otherwise the whole view's bounds. cl_guide's x
        // and y are relative to its own parent.
        val cl = guideView.findViewById<View>(R.id.cl_guide) ?: return RectF(
            guideView.x, guideView.y, guideView.x + guideView.width, guideView.y + guideView.height
        )
        return RectF(cl.x, cl.y, cl.x + cl.width, cl.y + cl.height)
    }

    protected open fun removeGuideView() {
        runSafely {
            // The view stays added but GONE. Clearing targetRectF makes later touches pass through
            // untouched.
            guideView?.visibility = View.GONE
        }
        targetRectF = null
        guideView = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A non-null result ends dispatch with that value, and children never see the event.
        val golden = onInnerTouchEventListener?.invoke(ev)
        if (golden != null) {
            return golden
        }
        return super.dispatchTouchEvent(ev)
    }

    fun attach(component: ComponentCallbacks) {
        attachWithTarget(component)
    }

    open fun attachWithTarget(component: ComponentCallbacks, targetView: View? = null) {
        this.targetView = targetView
        val lazyRepo = component.inject<WalkGuideDataRepository>()
        // The elvis evaluates the lazy only when no repository is held yet, so the first one is
        // kept.
        walkGuideDataRepository = walkGuideDataRepository ?: lazyRepo.value
    }

    protected fun createGuideView(
        @LayoutRes layout: Int,
        scale: Float,
        @StringRes text: Int,
        widthRatio: Float = 0.8f,
        gravity: Int = Gravity.END
    ): View {
        // The width is truncated to whole pixels; for example, 1080*0.8 = 864.
        val width = act.deviceWidth * widthRatio
        return createGuideViewFromResId(layout, scale, text, width.toInt(), gravity)
    }

    protected fun createGuideViewFromResId(
        @LayoutRes layout: Int,
        scale: Float,
        @StringRes text: Int,
        width: Int,
        gravity: Int
    ): View {
        return inflateGuideView(layout, scale, getString2(text), width, gravity)
    }

    protected fun createGuideViewWithText(
        @LayoutRes layout: Int,
        scale: Float,
        text: String,
        widthRatio: Float = 0.8f,
        gravity: Int = Gravity.END
    ): View {
        val width = act.deviceWidth * widthRatio
        return inflateGuideView(layout, scale, text, width.toInt(), gravity)
    }

    protected fun inflateGuideView(
        @LayoutRes layout: Int,
        scale: Float,
        text: String,
        guideWidth: Int,
        guideGravity: Int
    ): View {
        AppLog.debug("createGuideView $text")
        // The view is inflated without attaching, then added with ConstraintLayout params of the
        // given width and wrap_content height.
        val view = LayoutInflater.from(context).inflate(layout, this, false)
        addView(view, LayoutParams(guideWidth, LayoutParams.WRAP_CONTENT))

        // The layout must contain cl_guide, tv_guide_tip and v_bg. cl_guide's parent must be a
        // FrameLayout, or this cast throws.
        view.findViewById<View>(R.id.cl_guide).apply {
            val lp = layoutParams as FrameLayout.LayoutParams
            lp.gravity = guideGravity
            layoutParams = lp
        }
        view.findViewById<TextView>(R.id.tv_guide_tip).apply {
            this.text = text
        }
        view.findViewById<View>(R.id.v_bg).apply {
            // Stretches only the background horizontally; the text is unaffected.
            scaleX = scale
        }
        return view
    }

    open fun dismissGuide() {
        removeGuideView()
        clearDisposables()
    }
}
