/*
 * A composite row that inflates the edit layout into itself and manages a clear icon, an optional
 * extras label and an arrow tied to a transparent touch overlay. Typing toggles the clear icon,
 * and tapping the icon empties the field, which then hides the icon through the same watcher. The
 * arrow listener is kept in a field and read from the overlay's click handler, so it fires only
 * while setArrowShow leaves the overlay visible.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.LayoutProfileEditBinding

class ProfileEditLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private lateinit var binding: LayoutProfileEditBinding

    init {
        binding = LayoutProfileEditBinding.inflate(LayoutInflater.from(context), this, true)

        // onTextChanged also runs for the setText("") from the clear icon, so emptying the field
        // hides the icon again.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.ivClearEdit.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        binding.ivClearEdit.onClick {
            editText.setText("")
        }
        // The watcher only sees later edits, so the starting visibility is taken from whatever
        // text the field holds right after inflation.
        binding.ivClearEdit.visibility =
            if (editText.text.isNullOrEmpty()) GONE else VISIBLE

        binding.tvExtras.visibility = GONE

        // With the arrow INVISIBLE and the overlay GONE, the row starts out not tappable.
        binding.ivArrowRight.visibility = INVISIBLE

        binding.vTouchScreen.visibility = GONE

        // The handler reads arrowClickListener at click time, so a listener set later is still
        // picked up.
        binding.vTouchScreen.onClick {
            arrowClickListener?.invoke(it)
        }
    }

    private var arrowClickListener: ((View) -> Unit)? = null

    fun setOnArrowClickListener(listener: (View) -> Unit) {
        this.arrowClickListener = listener
        binding.vTouchScreen.onClick {
            arrowClickListener?.invoke(it)
        }
    }

    fun getArrowShow(): Int {
        return binding.ivArrowRight.visibility
    }

    /**
     * Right after init the arrow is INVISIBLE but the overlay is GONE; only after this call does
     * getArrowShow also describe the overlay.
     */
    fun setArrowShow(value: Int) {
        //没写错,隐藏箭头代表不可点击
        binding.ivArrowRight.visibility = value
        binding.vTouchScreen.visibility = value
    }

    fun getExtras(): String {
        return binding.tvExtras.text.toString()
    }

    /**
     * An empty value hides the label but keeps the old text: after setExtras("kg") and then
     * setExtras(""), getExtras still returns "kg".
     */
    fun setExtras(value: String) {
        if (value.isEmpty()) {
            binding.tvExtras.visibility = GONE
        } else {
            binding.tvExtras.visibility = VISIBLE
            binding.tvExtras.text = value
        }
    }

    fun getClearEditIcon(): ImageView {
        return binding.ivClearEdit
    }


    fun getExtrasText(): TextView {
        return binding.tvExtras
    }


    val editText: EditText get() = binding.etEdit

}
