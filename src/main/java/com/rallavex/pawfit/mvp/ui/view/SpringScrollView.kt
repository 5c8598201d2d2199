/*
 * Adds elastic overscroll to a NestedScrollView. While a move event arrives with the content at
 * its top or bottom, the finger's travel since the first such event is scaled by persent, capped,
 * and applied as translationY instead of scrolling. On up or cancel, springAnimation pulls
 * translationY back to 0. Header pulls report their offset to the listener set through
 * setOnScrollChangeListener, both while dragging and during the spring-back.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import kotlin.jvm.JvmOverloads
import kotlin.math.max
import kotlin.math.min

/**
 * 弹性 ScrollView
 */
class SpringScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    NestedScrollView(context, attrs, defStyleAttr) {
    /**
     * 最大回弹距离
     */
    var maxHeaderOffset = 1000f
    /**
     * Cap on the upward shift for a bottom pull; applied as a negative translationY.
     */
    var maxFooterOffset = 1000f

    /**
     * Share of finger travel turned into shift: with 0.5, a 300 px drag moves the view 150 px,
     * still under the 1000 px cap.
     */
    var persent = 0.5f
    // 手机按下时的屏幕坐标
    private var touchStartY = 0f
    // 是否为顶部下拉
    private var headerPulled = true
    // 阻尼动画
    private val springAnimation = SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0f).apply {
        // Reports spring-back positions only after a header pull, so the listener sees the offset
        // fall back toward 0.
        addUpdateListener { _, value, _ ->
            if (headerPulled) {
                scrollListener?.invoke(value, maxHeaderOffset)
            }
        }
    }
    // 监听滑动的回调
    private var scrollListener: ((value: Float, outerHeight: Float) -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (scrollY <= 0) {
                    //当列表滑动偏移量为0的时候

                    if (touchStartY == 0f) { // 记录手指按下瞬间的纵坐标
                        touchStartY = ev.rawY
                    }

                    // 按住下拉对应的dy
                    val dy = ev.rawY - touchStartY
                    if (dy >= 0) { // 下拉
                        val translationY = min((persent * dy), maxHeaderOffset)
                        this.translationY = translationY
                        scrollListener?.invoke(translationY, maxHeaderOffset)
                        headerPulled = true
                        // Consuming the event keeps NestedScrollView from also scrolling while the
                        // view is shifted.
                        return true // 不再交给父类处理
                    } else { //上拉
                        // Once the finger reverses past the start, the reference is cleared and
                        // any shift is dropped, so normal scrolling resumes.
                        touchStartY = 0f
                        springAnimation.cancel()
                        translationY = 0f
                    }
                }
                //到底部
                else if (scrollY + height >= getChildAt(0).measuredHeight) {
                    if (touchStartY == 0f) { // 记录手指按下瞬间的纵坐标
                        touchStartY = ev.rawY
                    }

                    // 按住上拉对应的dy
                    val dy = ev.rawY - touchStartY
                    if (dy <= 0.0f) { // 上拉
                        val translationY = max((persent * dy), -maxFooterOffset)
                        this.translationY = translationY
                        // The listener is not called for footer pulls, and this flag keeps the
                        // spring updates from reporting them either.
                        headerPulled = false
                        return true // 不再交给父类处理
                    } else { //下拉
                        touchStartY = 0f
                        springAnimation.cancel()
                        translationY = 0f
                    }
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // The spring starts only when the view was actually shifted.
                if (translationY != 0f) {
                    springAnimation.start()
                }
                // 清除touchStartY的值
                touchStartY = 0f
            }

        }
        return super.onTouchEvent(ev)
    }

    fun setOnScrollChangeListener(listener: (value: Float, outerHeight: Float) -> Unit) {
        this.scrollListener = listener
    }

    init {
        // Set after the property initialisers, so these stiffness and damping values apply to
        // every spring-back.
        springAnimation.spring.setStiffness(800f)
        springAnimation.spring.setDampingRatio(0.7f)
    }

    companion object {
        const val TAG = "SpringScrollView"
    }

}
