/*
 * A row view that inflates ItemTextEditerBinding with a title, an extras text and a right arrow,
 * and applies its XML attributes once in init. setEnable is the single switch for the enabled
 * look: title, extras and arrow move between colorTextPrimaryBlack and
 * colorTextPrimaryBlackAlpha60, and clicks on the vTouchScreen overlay are allowed or blocked.
 * isEnable reports the last value given to setEnable, or true when setEnable was never called.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemTextEditerBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.setTintRes
import kotlin.jvm.JvmOverloads

/**
 * 左标题右额外字段
 */
class TextEditerItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val binding: ItemTextEditerBinding =
        ItemTextEditerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set to true in init; if the textEnable attribute is absent, setEnable never runs and the
     * colors stay as the layout defines them.
     */
    private var mEnable = false

    init {
        mEnable = true
        binding.root
        attr?.let {
            val array = context.theme.obtainStyledAttributes(
                it,
                R.styleable.TextEditerItemView,
                defStyle,
                0
            )
            // indexCount and getIndex cover only the attributes actually present, so each branch
            // runs only for attributes set in XML; the boolean defaults of true apply only when
            // getBoolean cannot read a value.
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.TextEditerItemView_textEnable -> {
                        setEnable(array.getBoolean(index, true))
                    }
                    R.styleable.TextEditerItemView_textExtras -> {
                        setExtras(array.getString(index))
                    }
                    R.styleable.TextEditerItemView_textArrowRightVisible -> {
                        // INVISIBLE rather than GONE, so the arrow's space stays in the layout.
                        binding.ivArrowRight.visibility =
                            if (array.getBoolean(index, true)) View.VISIBLE else View.INVISIBLE
                    }
                    R.styleable.TextEditerItemView_textTitle -> {
                        binding.tvTitle.text = array.getString(index)
                    }
                }
            }
            // The TypedArray must be recycled once it has been read.
            array.recycle()
        }
    }

    fun getExtras(): String {
        return binding.tvExtras.text.toString()
    }

    val isEnable: Boolean
        get() = mEnable

    fun setEnable(enable: Boolean) {
        mEnable = enable
        val color =
            if (enable) this.getColorForView(R.color.colorTextPrimaryBlack) else this.getColorForView(R.color.colorTextPrimaryBlackAlpha60
            )
        binding.tvTitle.setTextColor(color)
        binding.tvExtras.setTextColor(color)
        binding.ivArrowRight.setTintRes(if (enable) R.color.colorTextPrimaryBlack else R.color.colorTextPrimaryBlackAlpha60)
        // Clickability is switched on the overlay view rather than on this layout, so a disabled
        // row ignores taps on vTouchScreen.
        binding.vTouchScreen.isClickable = enable
    }

    fun setExtras(extras: String?) {
        binding.tvExtras.text = extras
    }
}
