/*
 * A speech-bubble view: a text view on top of a background view, vBg, that draws the bubble's
 * pointer. The direction attribute (1 to 4, see the constants) is passed to vBg. It also gives the
 * text an 8dp margin on the pointer's side and 0dp on the other sides. offsetOfCenter is passed
 * straight through to vBg, and direction can only be set from XML.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutAppBubbleBinding
import com.rallavex.pawfit.ext.viewDpToPx

class AppBubbleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These are the integer values expected from the direction XML attribute and forwarded to
     * vBg.direction.
     */
    companion object {
        const val DIRECTION_LEFT = 1
        const val DIRECTION_TOP = 2
        const val DIRECTION_RIGHT = 3
        const val DIRECTION_BOTTOM = 4
    }

    private val binding: LayoutAppBubbleBinding =
        LayoutAppBubbleBinding.inflate(LayoutInflater.from(context), this)

    /**
     * These are pixel values converted once from dp: 0dp for the sides away from the pointer and
     * 8dp for the pointer side.
     */
    private var horizontalMargin = viewDpToPx(0f)
    private var verticalMargin = viewDpToPx(8f)

    init {
        val root = binding.root
        attrs?.run {
            val array: TypedArray = context.theme.obtainStyledAttributes(
                this, R.styleable.AppBubbleLayout, defStyleAttr, 0
            )
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.AppBubbleLayout_content -> {
                        binding.tvContent.text = array.getString(index)
                    }

                    R.styleable.AppBubbleLayout_direction -> {
                        // The fallback 4 is DIRECTION_BOTTOM.
                        val direction = array.getInt(index, 4)
                        binding.vBg.direction = direction
                        // The side the pointer faces gets the larger margin
                        var start = horizontalMargin
                        var top = horizontalMargin
                        var end = horizontalMargin
                        var bottom = horizontalMargin
                        // A value outside 1 to 4 leaves all four margins at horizontalMargin. For
                        // example, DIRECTION_TOP gives top = 8dp and start, end and bottom = 0dp.
                        when (direction) {
                            DIRECTION_LEFT -> {
                                start = verticalMargin
                                top = horizontalMargin
                                end = horizontalMargin
                                bottom = horizontalMargin
                            }

                            DIRECTION_TOP -> {
                                start = horizontalMargin
                                top = verticalMargin
                                end = horizontalMargin
                                bottom = horizontalMargin
                            }

                            DIRECTION_RIGHT -> {
                                start = horizontalMargin
                                top = horizontalMargin
                                end = verticalMargin
                                bottom = horizontalMargin
                            }

                            DIRECTION_BOTTOM -> {
                                start = horizontalMargin
                                top = horizontalMargin
                                end = horizontalMargin
                                bottom = verticalMargin
                            }
                        }
                        val params = binding.tvContent.layoutParams
                        // The margins are applied only when the text's layout params support
                        // margins; otherwise the direction changes the pointer alone.
                        if (params is ViewGroup.MarginLayoutParams) {
                            params.setMargins(start, top, end, bottom)
                        }
                        // The params were changed in place, so a new layout pass is needed for the
                        // margins to take effect.
                        root.requestLayout()
                    }

                    R.styleable.AppBubbleLayout_offsetOfCenter -> {
                        // The dimension is read in pixels and defaults to 0 when it cannot be
                        // read.
                        binding.vBg.offsetOfCenter = array.getDimension(index, 0f)
                    }

                    else -> {}
                }
            }
            array.recycle()
        }
    }

    /**
     * The text is not stored separately; it always reflects the text view.
     */
    var content: CharSequence?
        get() = binding.tvContent.text
        set(value) {
            binding.tvContent.text = value
        }

    /**
     * This passes straight through to the background view, which owns the value.
     */
    fun getOffsetOfCenter(): Float {
        return binding.vBg.offsetOfCenter
    }

    fun setOffsetOfCenter(offsetOfCenter: Float) {
        binding.vBg.offsetOfCenter = offsetOfCenter
    }
}
