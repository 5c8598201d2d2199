/*
 * Hosts guide overlays on a screen and decides, for each touch, whether the overlay keeps the
 * event or lets it through. dispatchTouchEvent asks onInnerTouchEventListener first. While
 * targetRectF is set, a press inside it is swallowed; any other press removes the guide and lets
 * the children handle the touch. Subclasses build guide bubbles through the createGuideView
 * helpers and store the result in guideView and targetRectF. attach sets the walk guide repository
 * and the target view, and dismissGuide clears the guide and disposes the held subscription.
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
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.mvp.model.source.guide.walk.WalkGuideDataRepository
import io.reactivex.disposables.Disposable
import me.jessyan.autosize.utils.ScreenUtils
import org.koin.android.ext.android.inject
import kotlin.math.abs
import kotlin.math.min

open class BaseGuideLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attr, defStyle) {

    protected var lastTouchX: Float = 0f
    protected var lastTouchY: Float = 0f
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture; while it is true, every event
     * of the gesture is consumed here.
     */
    protected var actionDownDispatch: Boolean = false
    /**
     * True when the down landed on the target; a move beyond touch slop from the previous point
     * clears it.
     */
    protected var touchIcon: Boolean = false

    protected var disposables: Disposable? = null

    protected var walkGuideDataRepository: WalkGuideDataRepository? = null
    protected var targetRectF: RectF? = null
    protected var targetView: View? = null
    protected var guideView: View? = null

    /**
     * 强制点击后消失 只在 [onInnerTouchEventListener] 中生效
     */
    protected open var touchTargetDismiss = false

    /**
     * The cast is lazy, so a context that is not an Activity only fails when getAct is first
     * called.
     */
    private val act: Lazy<Activity> = lazy { context as Activity }

    /**
     * 完全处理事件
     */
    protected open var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = fun(event: MotionEvent?): Boolean? {
        // With no target there is no guide logic, and returning null hands the event to the normal
        // FrameLayout dispatch.
        val targetRectF = targetRectF ?: return null
        event ?: return null
        val lastX = event.x
        val lastY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // With touchTargetDismiss set, even a press on the target counts as outside, so
                // the guide is removed.
                touchIcon = !touchTargetDismiss && targetRectF.contains(lastX, lastY)
                actionDownDispatch = touchIcon
            }

            MotionEvent.ACTION_MOVE -> {
                // Distance is measured from the previous event, not from the down point, so a slow
                // drag in small steps never clears touchIcon.
                val dx = lastX - lastTouchX
                val dy = lastY - lastTouchY
                if (abs(dx) > getTouchSlop() || abs(dy) > getTouchSlop()) {
                    // This is a scroll, not a touch event
                    touchIcon = false
                }

            }
        }
        lastTouchX = lastX
        lastTouchY = lastY
        // Example: a down inside the rect returns true for the down, the moves and the up, so
        // children never see that gesture. A down outside removes the guide and returns null, and
        // because targetRectF is then null, later events skip this logic.
        if (actionDownDispatch) {
            return true
        }
        removeGuideView()
        return null
    }

    private fun getAct(): Activity {
        return act.value
    }

    /**
     * Base text size 18 scaled by 0.92 and by the screen's width/height ratio relative to 9:16, capped at 1.
     */
    private val scaleTextSize: Float
        get() {
            var widthRatio: Float = 1f
            try {
                val windowSize: IntArray = ScreenUtils.getRawScreenSize(context)
                val screenWidth: Int = windowSize[0]
                val screenHeight: Int = windowSize[1]
                // Example: 1080x2340 gives 17280/21060 ≈ 0.82, so the text size is about 0.82 ×
                // 0.92 × 18 ≈ 13.6. A 9:16 screen, a wider one, or any failure gives 16.56.
                val aspectRatio: Float = (screenWidth * 16).toFloat() / (screenHeight * 9)
                widthRatio = min(1f, aspectRatio)
            } catch (_: Throwable) {

            }
            val base = 18f
            return widthRatio * 0.92f * base
        }


    private fun disposeSubscriptions() {
        disposables = disposables?.let { it.disposeAndNull() }
    }

    @JvmOverloads
    open fun attach(component: ComponentCallbacks, targetView: View? = null) {
        this.targetView = targetView
        // The delegated injection resolves lazily, so the repository is only fetched when none was
        // set before. A repeated attach keeps the first repository but replaces targetView.
        val repository: WalkGuideDataRepository by component.inject()
        walkGuideDataRepository = walkGuideDataRepository ?: run {
            repository
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        onInnerTouchEventListener?.let {
            (it(ev) ?: return@let).let {
                return it
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    protected fun createGuideViewForResScaled(@LayoutRes layoutId: Int, scaleX: Float, @StringRes textId: Int, widthScale: Float = 0.8f, gravity: Int = Gravity.END): View {
        // Example: a device 1080 px wide with the default 0.8 gives a guide 864 px wide.
        return createGuideViewForRes(layoutId, scaleX, textId, (getAct().deviceWidth * widthScale).toInt(), gravity)
    }

    protected fun createGuideViewForRes(@LayoutRes layoutId: Int, scaleX: Float, @StringRes textId: Int, width: Int, gravity: Int): View {
        val guideText = getString2(textId)
        return createGuideView(layoutId, scaleX, guideText, width, gravity)
    }

    protected fun createGuideViewForText(@LayoutRes layoutId: Int, scaleX: Float, text: String, widthScale: Float = 0.8f, gravity: Int = Gravity.END): View {
        val guideWidth = (getAct().deviceWidth * widthScale).toInt()
        return createGuideView(layoutId, scaleX, text, guideWidth, gravity)
    }

    protected fun createGuideView(@LayoutRes layoutId: Int, scaleX: Float, text: String, guideWidth: Int, guideGravity: Int): View {
        AppLog.debug("createGuideView $text")
        // The parent is passed only to resolve the inflated layout params; addView then replaces
        // them with the explicit width and WRAP_CONTENT height.
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        addView(view, LayoutParams(guideWidth, LayoutParams.WRAP_CONTENT))
        val clGuide: View = view.findViewById(R.id.cl_guide)
        // cl_guide must have FrameLayout params, meaning its parent in the layout is a
        // FrameLayout, or this cast throws.
        val layoutParams = clGuide.layoutParams as LayoutParams
        layoutParams.gravity = guideGravity
        clGuide.layoutParams = layoutParams
        val ivGuide: TextView = view.findViewById(R.id.tv_guide_tip)
        ivGuide.text = text
        val guideBackground: View = view.findViewById(R.id.v_bg)
        guideBackground.scaleX = scaleX
        // The view is added but not stored in guideView; the caller must assign it so
        // removeGuideView can take it out.
        return view
    }


    open fun dismissGuide() {
        removeGuideView()
        disposeSubscriptions()
    }

    /**
     * 指向 GuideView 中 的某个坐标
     */
    protected fun getGuideRect(guideView: View): RectF {
        // cl_guide's x and y are relative to its direct parent and include translation; without
        // that view, the whole guideView's bounds in this layout are used.
        val guideScopeView: View? = guideView.findViewById<View>(R.id.cl_guide)
        return guideScopeView?.run {
            RectF(x, y, x + width, y + height)
        } ?: kotlin.run {
            RectF(guideView.x, guideView.y, guideView.x + guideView.width, guideView.y + guideView.height)
        }
    }

    protected open fun removeGuideView() {
        runSafely {
            guideView?.let(::removeView)
        }
        // Clearing targetRectF switches the touch listener off until a subclass sets a new target.
        targetRectF = null
        guideView = null
    }
}
