/*
 * A guide tip: a text label inside a background view, vBg, with a directional pointer, plus a
 * method that moves the whole view beside a target rectangle. The pointDirection attribute is
 * passed to vBg.guideDirection. It also gives vGuideInfo a 10dp margin on the pointer's side and
 * 1dp elsewhere. updatePosition later reads guideDirection and the measured width and height, so
 * it only gives correct placement after layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewAppGuideBinding
import com.rallavex.pawfit.ext.viewDpToPx

class AppGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewAppGuideBinding =
        ViewAppGuideBinding.inflate(LayoutInflater.from(context), this)

    /**
     * These are pixel values converted once from dp: 1dp on the sides away from the pointer and
     * 10dp on the pointer side.
     */
    private var horizontalMargin = viewDpToPx(1f)
    private var verticalMargin = viewDpToPx(10f)

    init {
        val root = binding.root
        attrs?.run {
            val array: TypedArray = context.theme.obtainStyledAttributes(
                this, R.styleable.AppGuideView, defStyleAttr, 0
            )
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.AppGuideView_tip -> {
                        binding.tvGuideTip.text = array.getString(index)
                    }

                    R.styleable.AppGuideView_pointDirection -> {
                        // The fallback 3 means a right-facing pointer.
                        val direction = array.getInt(index, 3)
                        binding.vBg.guideDirection = direction
                        // 1 = left, 2 = top, 3 = right, 4 = bottom; that side gets the larger margin
                        var start = horizontalMargin
                        var top = horizontalMargin
                        var end = horizontalMargin
                        var bottom = horizontalMargin
                        // Any other value keeps 1dp on every side. For example, 4 gives bottom =
                        // 10dp and start, top and end = 1dp.
                        when (direction) {
                            1 -> {
                                start = verticalMargin
                                top = horizontalMargin
                                end = horizontalMargin
                                bottom = horizontalMargin
                            }

                            2 -> {
                                start = horizontalMargin
                                top = verticalMargin
                                end = horizontalMargin
                                bottom = horizontalMargin
                            }

                            3 -> {
                                start = horizontalMargin
                                top = horizontalMargin
                                end = verticalMargin
                                bottom = horizontalMargin
                            }

                            4 -> {
                                start = horizontalMargin
                                top = horizontalMargin
                                end = horizontalMargin
                                bottom = verticalMargin
                            }
                        }
                        // The margins go on the vGuideInfo container, not on the tip text itself.
                        val params = binding.vGuideInfo.layoutParams
                        if (params is ViewGroup.MarginLayoutParams) {
                            params.setMargins(start, top, end, bottom)
                        }
                        // The params were changed in place, so a new layout pass is needed.
                        root.requestLayout()
                    }

                    R.styleable.AppGuideView_offsetOfCenter -> {
                        // The dimension is read in pixels and defaults to 0.
                        binding.vBg.offsetOfCenter = array.getDimension(index, 0f)
                    }

                    else -> {}
                }
            }
            array.recycle()
        }
    }

    /**
     * This reads and writes the tip text directly; no copy is kept.
     */
    var content: CharSequence?
        get() = binding.tvGuideTip.text
        set(value) {
            binding.tvGuideTip.text = value
        }

    /**
     * This passes straight through to the background view.
     */
    fun getOffsetOfCenter(): Float {
        return binding.vBg.offsetOfCenter
    }

    fun setOffsetOfCenter(offsetOfCenter: Float) {
        binding.vBg.offsetOfCenter = offsetOfCenter
    }

    /**
     * Places the tip beside [target] (in the parent's coordinates) on the side its pointer faces:
     * a bottom pointer puts it above the target, a top one below, a left one to the right and a
     * right one to the left, centred on the target along that side.
     */
    fun updatePosition(target: RectF) {
        // This uses width and height, which are 0 before the first layout, so calling it too early
        // places the view's corner on the target's edge. Example with TOP, target (100, 200, 200,
        // 260) and width 80: x = 150 - 40 = 110 and y = 260.
        when (binding.vBg.guideDirection) {
            GuideBackgroundView.TOP -> {
                x = target.centerX() - width / 2f
                y = target.bottom
            }

            GuideBackgroundView.LEFT -> {
                x = target.right
                y = target.centerY() - height / 2f
            }

            GuideBackgroundView.RIGHT -> {
                // This puts the view's right edge on the target's left edge.
                x = target.left - width
                y = target.centerY() - height / 2f
            }

            else -> {
                // The bottom pointer and any unrecognised direction both end here, placing the
                // view just above the target.
                x = target.centerX() - width / 2f
                y = target.top - height
            }
        }
    }
}
