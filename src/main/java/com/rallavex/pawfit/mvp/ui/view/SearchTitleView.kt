/*
 * A search bar made of an EditText, a search icon and a clear icon, with optional background and
 * hint read from XML attributes. The clear icon is visible only while there is text; tapping it
 * empties the field and hides the keyboard. The content property sets the text and puts the cursor
 * at its end.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewSearchTitleBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.moveCursorToEnd

class SearchTitleView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attr, defStyle) {


    private val binding = ViewSearchTitleBinding.inflate(LayoutInflater.from(context), this, true)

    val cleanEditIconView: ImageView
        get() = binding.ivClearEdit

    /**
     * Setting this replaces the text and moves the cursor to the end, so typing continues after
     * the new value.
     */
    var content: String
        get() = binding.etSearch.text.toString()
        set(value) {
            binding.etSearch.setText(value)
            binding.etSearch.moveCursorToEnd()
        }

    /**
     * edittext and inputView return the same EditText.
     */
    val edittext: EditText
        get() = binding.etSearch

    val iconView: ImageView
        get() = binding.ivSearch

    val inputView: EditText
        get() = binding.etSearch

    init {
        if (attr != null) {
            // Only the background and hint attributes are read. The loop visits just the
            // attributes present in XML, and the array is recycled afterwards.
            context.theme.obtainStyledAttributes(attr, R.styleable.SearchTitleView, defStyle, 0)
                .apply {
                    val count = indexCount
                    for (i in 0 until count) {
                        // 获取xml中属性名的值
                        when (val index = getIndex(i)) {
                            R.styleable.SearchTitleView_android_background -> binding.clRoot.background = this.getDrawable(index)
                            R.styleable.SearchTitleView_android_hint -> binding.etSearch.hint = this.getString(index)
                        }
                    }
                    recycle()
                }
        }
        // A null or empty text hides the icon with INVISIBLE rather than GONE, so the layout does
        // not shift when it appears.
        binding.etSearch.addTextChangedCallback { s, _, _, _ ->
            binding.ivClearEdit.setVisibility(if (s?.isEmpty() != false) View.INVISIBLE else View.VISIBLE)
        }

        binding.ivClearEdit.onClick {
            // Clearing through content fires the text callback above, which hides the clear icon.
            content = ""
            binding.etSearch.hideSoftInput()
        }
    }

    fun setBackgroundColorInt(color: Int) {
        binding.clRoot.setBackgroundColor(color)
    }

    fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        binding.clRoot.setBackgroundColor(getColorForView(colorRes))
    }

    fun setBackgroundRes(@DrawableRes res: Int) {
        binding.clRoot.setBackgroundResource(res)
    }

    fun setOnEditClickListener(listener: () -> Unit) {
        // The click goes to the vTouchScreen view, not to the EditText itself.
        binding.vTouchScreen.onClick {
            listener()
        }
    }


}
