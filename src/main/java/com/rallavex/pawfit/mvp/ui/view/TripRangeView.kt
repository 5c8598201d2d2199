/*
 * Vertical slider for picking an index from 0 to pawCount - 1 by dragging a tinted dot (vTouch)
 * along a bar, with a floating label (flFloatText) that fades in while touched. The dot's y is the
 * shared state: touch handling moves it through moveDotBy, which maps y to the nearest index and
 * reports changes to onCountSelectListener. On release, snapToNearestIndex slides the dot onto
 * that index's exact position. Index 0 sits at the top of the track and the last index at the
 * bottom. Geometry is only valid after onSizeChanged, and each size change resets pawCount to 0
 * through resetSelection.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutTripRangeBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.decodeBitmap
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.holder.PawDrawHolder
import com.rallavex.pawfit.point.recordPoint
import com.orhanobut.logger.Logger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TripRangeView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private var binding: LayoutTripRangeBinding
    private var viewWidth = 0
    /**
     * Decoded only for its size: width and height bound the dot's hit box, and half its height
     * offsets the track range.
     */
    private val touchBm by lazy { decodeBitmap(R.drawable.ic_trip_range_normal) }

    private val touchPoint = PointF(0f, 0f)

    private var dotTrackLength = 0
    private var trackSpan = 0
    var pawCount = 0
    private var viewHeight = 0
    private var touching = false
    private var selectedIndex = 0
    private var moveAnimator: Animator? = null
    var onCountSelectListener: ((Int) -> Unit)? = null
    var onTouchFinishListenr: (() -> Unit)? = null
    private var floatAnimator: Animator? = null
    private var touchEnabled = false
    /**
     * Hit width of the bar; getBarTouchY widens it by barMargin on each side.
     */
    private val barInsideWidth by lazy {
        viewDpToPxEdit(
            11f
        )
    }
    private val barMargin by lazy {
        viewDpToPxEdit(
            3f
        )
    }
    private val floatWidth by lazy {
        viewDpToPxEdit(
            29f
        )
    }
    private var floatAreaHeight: Int = 0

    private fun getMarginParams(view: View): ViewGroup.MarginLayoutParams {
        return view.layoutParams as ViewGroup.MarginLayoutParams
    }

    /**
     * Returns the y to give the dot so that its centre lands on the touch, or null when the touch
     * is outside the bar column or the track band. The band starts (viewHeight - dotTrackLength) /
     * 2 from the top, which is clampTouchY's top plus half the dot height, so a returned value
     * already lies in the clamp range.
     */
    private fun getBarTouchY(touchX: Float, touchY: Float) : Float? {
        val extraTrack = (viewHeight - dotTrackLength) / 2f
        val extraMargin = touchBm.height / 2
        if (touchX >= binding.vBar.x -barMargin
            && touchX <= binding.vBar.x +barInsideWidth +barMargin){
            if (touchY >= extraTrack && touchY <= extraTrack + dotTrackLength){
                return  touchY - extraMargin
            }
        }
        return null
    }

    private fun isTouchOnDot(touchX: Float, touchY: Float): Boolean =
        touchX >= binding.vTouch.x && touchX <= binding.vTouch.x + touchBm.width &&
            touchY >= binding.vTouch.y && touchY <= binding.vTouch.y + touchBm.height

    /**
     * Drag step: clamps the new y, notifies only when the nearest index changes, then moves the
     * dot. Passing 0 just re-evaluates the index at the current y.
     */
    private fun moveDotBy(dy: Float) {
        val oldIndex = selectedIndex
        val newY = clampTouchY(binding.vTouch.y + dy)
        val newIndex = touchYToNearestIndex(newY)
        if (newIndex != oldIndex) {
            selectedIndex = newIndex
            refreshTouchImage()
            onCountSelectListener?.invoke(newIndex)
        }
        setDotTouchY(newY)
    }

    private fun refreshTouchImage() {
        if (touchEnabled) {
            binding.vTouch.setTint(PawDrawHolder.progressColor(selectedIndex, pawCount))
        } else {
            binding.vTouch.setTintRes(R.color.colorTripDisableEnd)
        }
    }

    /**
     * Fades the label out after an 800ms pause, over 300ms scaled by the current alpha, so alpha
     * 0.5 gives 150ms. Cancelling floatAnimator first stops a running fade-in from overriding
     * this.
     */
    private fun hideFloatText() {
        floatAnimator?.cancel()
        if (binding.flFloatText.alpha != 0f) {
            val animator =
                ValueAnimator.ofFloat(binding.flFloatText.alpha, 0f)
            animator.startDelay = 800
            animator.interpolator = LinearInterpolator()
            animator.duration = (abs(binding.flFloatText.alpha) * 300).toLong()
            animator.addUpdateListener { fadeOutAnimator ->
                binding.flFloatText.alpha = fadeOutAnimator.animatedValue as Float
            }
            animator.addOnEndCallback {
                binding.flFloatText.alpha = 0f
            }
            animator.start()
            floatAnimator = animator
        }
    }

    /**
     * Duration scales with the share of the track covered, 600ms for the full length, so with
     * dotTrackLength 346 a 173px move takes 300ms. A distance under about 0.58px at that length
     * gives duration 0. In that case no animation runs and only onTouchFinishListenr fires, not
     * onCountSelectListener.
     */
    private fun smoothMoveDot(endY: Float, finishCallback: Boolean = true) {
        val startY = binding.vTouch.y
        val distance = abs(startY - endY)
        val duration: Long = (distance / dotTrackLength * 600).toLong()
        // Only one slide runs at a time; the previous one is cancelled before a new one starts.
        moveAnimator?.cancel()
        moveAnimator = null
        if (duration != 0L) {
            val animator = ValueAnimator.ofFloat(startY, endY)
            animator.duration = duration
            animator.interpolator = LinearInterpolator()
            // Each frame is clamped, so a target beyond the track, as setToIndex gives for an
            // out-of-range index, still leaves the dot at the track end.
            animator.addUpdateListener { slideAnimator ->
                setDotTouchY(clampTouchY(slideAnimator.animatedValue as Float))
            }
            // Reports lastCount, which is the selectedIndex the caller set before the slide, not
            // an index recomputed from the final y.
            animator.addOnEndCallback {
                if (finishCallback) {
                    onCountSelectListener?.invoke(lastCount)
                    onTouchFinishListenr?.invoke()
                }
            }
            animator.start()
            this.moveAnimator = animator
        } else if (finishCallback) {
            onTouchFinishListenr?.invoke()
        }
    }

    /**
     * Release step: picks the nearest index, commits it at once, and slides the dot to that
     * index's exact y.
     */
    private fun snapToNearestIndex() {
        val nearestIndex = touchYToNearestIndex(binding.vTouch.y)
        val nearestY = indexToY(nearestIndex)
        selectedIndex = nearestIndex
        smoothMoveDot(nearestY)
    }

    /**
     * Top is the centred track start raised by half the dot height, so the clamp bounds the dot's
     * top edge, not its centre, to [top, top + dotTrackLength].
     */
    private fun clampTouchY(touchY: Float): Float {
        val top = (viewHeight - dotTrackLength) / 2f - touchBm.height / 2
        val bottom = top + dotTrackLength
        return min(max(touchY, top), bottom)
    }

    /**
     * Maps y to a fractional index. With pawCount 5, dotTrackLength 346 and y = top + 130, (130 /
     * 346) * 4 gives about 1.50. For 0 or 1 items every y maps to 0.
     */
    private fun touchYToPosition(touchY: Float): Float {
        val top = (viewHeight - dotTrackLength) / 2f - touchBm.height / 2
        if (pawCount == 1 || pawCount == 0) {
            return 0f
        }
        val norm = (clampTouchY(touchY) - top) * 1.0 / dotTrackLength
        return (norm * (pawCount - 1)).toFloat()
    }

    private fun touchYToIndexFloor(touchY: Float): Int = touchYToPosition(touchY).toInt()

    /**
     * Adds 0.5 before truncating to round, so 1.50 becomes 2 and 1.49 becomes 1. Clamped positions
     * are never negative, so truncation acts as a floor.
     */
    private fun touchYToNearestIndex(touchY: Float): Int = (touchYToPosition(touchY) + 0.5f).toInt()

    private fun setDotTouchY(touchY: Float) {
        binding.vTouch.y = touchY
        // Keeps the label's y 5dp above the dot's (half of 38dp minus half of 48dp) so that the
        // two move together.
        binding.flFloatText.y = touchY + viewDpToPxEdit(38f) / 2 - viewDpToPxEdit(48f) / 2
    }

    /**
     * Fades the label in over 300ms scaled by the missing alpha. The cancel also aborts a pending
     * delayed fade-out, so an already visible label stays visible. With pressed true, it calls
     * hideFloatText once the label is fully shown.
     */
    private fun setPressState(pressed: Boolean) {
        floatAnimator?.cancel()
        if (binding.flFloatText.alpha != 1f) {
            val animator = ValueAnimator.ofFloat(binding.flFloatText.alpha, 1f)
            animator.interpolator = LinearInterpolator()
            animator.duration = (abs(1f - binding.flFloatText.alpha) * 300).toLong()
            animator.addUpdateListener { fadeInAnimator ->
                binding.flFloatText.alpha = fadeInAnimator.animatedValue as Float
            }
            animator.addOnEndCallback {
                binding.flFloatText.alpha = 1f
                if (pressed) {
                    hideFloatText()
                }
            }
            animator.start()
            floatAnimator = animator
        }
    }

    /**
     * Inverse of touchYToPosition: index 0 is the top and pawCount - 1 is the bottom, so with
     * pawCount 5 and a track of 346, index 2 is top + 173. For 0 or 1 items it returns the bottom.
     */
    private fun indexToY(index: Int): Float {
        val top = (viewHeight - dotTrackLength) / 2f - touchBm.height / 2
        val bottom = top + dotTrackLength
        if (pawCount == 1 || pawCount == 0) {
            return bottom
        }
        val norm = index * 1f / (pawCount - 1)
        return top + dotTrackLength * norm
    }

    /**
     * Puts the dot at the bottom of the track and, when a count is given, selects the last index.
     * A count of 0 leaves selectedIndex at 0 through max.
     */
    fun setSelectedCount(count: Int? = null) {
        setDotTouchY((viewHeight - dotTrackLength) / 2f - touchBm.height / 2 + dotTrackLength)
        if (count != null) {
            pawCount = count
            selectedIndex = max(pawCount - 1, 0)
        }
        refreshTouchImage()
    }

    fun resetSelection() {
        setSelectedCount(0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        layoutTrack()
    }

    /**
     * If viewHeight is 500 and the 6dp radius is 18px, the float area is 400, trackSpan is 400 -
     * 36 = 364, and dotTrackLength is 364 - 18 = 346.
     */
    private fun layoutTrack() {
        if (viewWidth == 0 || viewHeight == 0) {
            return
        }
        floatAreaHeight = (viewHeight * 0.8).toInt()
        val radius = viewDpToPxEdit(6f)
        ShadowDrawable.setShadowDrawable(
            binding.vFloat,
            this.getColorForView(R.color.white),
            viewDpToPxEdit(17f),
            this.getColorForView(R.color.colorTripDay),
            radius,
            0,
            0
        )
        trackSpan = floatAreaHeight - 2 * radius
        dotTrackLength = trackSpan - radius
        indexToY(pawCount)
        binding.flFloatText.alpha = 0f
        resetSelection()
    }

    fun setFloatText(text: CharSequence?) {
        binding.tvFloatText.text = text
    }

    /**
     * Lets a caller set the dragging flag directly; clearing it mid-gesture makes later MOVE and
     * UP events return false.
     */
    fun setLastTouch(k: Boolean) {
        touching = k
    }

    val lastCount: Int
        get() = selectedIndex

    val isTouching: Boolean
        get() = touching

    /**
     * Moves the dot without firing the finish listeners. An index outside 0 until pawCount selects
     * the last index and aims past the end of the track, where per-frame clamping stops the dot at
     * the bottom.
     */
    fun setToIndex(index: Int) {
        if (index in 0 until pawCount) {
            selectedIndex = index
            val targetY = indexToY(index)
            smoothMoveDot(targetY, finishCallback = false)
        } else {
            selectedIndex = pawCount - 1
            smoothMoveDot(indexToY(pawCount), finishCallback = false)
        }
        refreshTouchImage()
    }

    /**
     * Returning false on ACTION_DOWN declines the gesture, so this listener gets no further events
     * for it; returning true keeps the stream coming.
     */
    private fun handleTouch(touchedView: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!touchEnabled) {
                    // Touch disabled: only consume touches on the dot or the bar
                    if (!isTouchOnDot(event.x, event.y) && getBarTouchY(event.x, event.y) == null) {
                        return false
                    }
                } else {
                    // Pressing the dot starts a drag from its current position, stops any slide,
                    // shows the label and reports the current index right away.
                    if (isTouchOnDot(event.x, event.y)) {
                        moveAnimator?.cancel()
                        moveAnimator = null
                        setPressState(pressed = false)
                        touching = true
                        touchPoint.x = event.x
                        touchPoint.y = event.y
                        onCountSelectListener?.invoke(selectedIndex)
                    } else {
                        // Touch on the bar: jump the dot to the touched position
                        val extraTouchY = getBarTouchY(event.x, event.y) ?: return false
                        setPressState(pressed = false)
                        moveAnimator?.cancel()
                        moveAnimator = null
                        // Jumps the dot to the touch, then moveDotBy(0f) updates selectedIndex and
                        // notifies if the index changed.
                        setDotTouchY(extraTouchY)
                        moveDotBy(0f)
                        touching = true
                        touchPoint.x = event.x
                        touchPoint.y = event.y
                        Logger.d("TouchBar")
                    }
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Only drags begun on the dot or bar while enabled set touching, so MOVE events
                // from a disabled-state press are ignored.
                if (!touching) {
                    return false
                }
                // Moves by the change since the previous event, not since the press, so after the
                // dot is clamped at an end it moves again as soon as the finger turns back.
                moveDotBy(event.y - touchPoint.y)
                touchPoint.x = event.x
                touchPoint.y = event.y
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!touching) {
                    return false
                }
                // Only a real lift is recorded; a cancelled gesture still hides the label and
                // snaps.
                if (event.action == MotionEvent.ACTION_UP) recordPoint("clk_trip_scrollbar")
                hideFloatText()
                touching = false
                snapToNearestIndex()
                return true
            }
        }
        return false
    }

    fun setTouchEnable(enable: Boolean) {
        touchEnabled = enable
        binding.vBar.isEnabled = enable
    }

    init {
        // Inflates with this view as parent, so the binding's views sit under this
        // ConstraintLayout and handleTouch can compare event coordinates with their x and y.
        binding = LayoutTripRangeBinding.inflate(LayoutInflater.from(context), this)

        setOnTouchListener { v: View, event: MotionEvent -> handleTouch(v, event) }
    }

}
