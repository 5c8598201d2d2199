/*
 * Shows a set of text messages, each keyed by a tag, inside the flipper from the inflated layout,
 * and cycles through them only while more than one is present. showMessage reuses or creates the
 * TextView for a tag and then tries to start flipping, while removeMessage drops the view for a
 * tag and stops flipping once a single child is left.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutMessageBarBinding

class MessageBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {
    private var binding = LayoutMessageBarBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The TextView is looked up by tag first, so calling again with the same tag only replaces its
     * text and never adds a second child for that tag.
     */
    fun showMessage(msg: String, tag: Any) {
        var tv = binding.flipper.findViewWithTag<View?>(tag) as? TextView
        if (null == tv) {
            tv = LayoutInflater.from(context)
                .inflate(R.layout.tv_message, binding.flipper, false) as TextView
            tv.tag = tag
            binding.flipper.addView(tv)
        }
        tv.text = msg
        startFlipping()
    }

    fun removeMessage(tag: Any, removeSuccess: (() -> Unit)? = null) {
        val view = binding.flipper.findViewWithTag<View?>(tag)
        // The callback runs only when a view with this tag was found, and it runs before that view
        // is removed from the flipper.
        if (view != null && removeSuccess != null) {
            removeSuccess()
        }
        binding.flipper.removeView(view)
        if (binding.flipper.childCount == 1) {
            stopFlipping()
        }
    }

    fun startFlipping() {
        if (binding.flipper.childCount > 1 && !binding.flipper.isFlipping) {
            binding.flipper.startFlipping()
        }
    }

    fun stopFlipping() {
        if (binding.flipper.isFlipping) {
            binding.flipper.stopFlipping()
        }
    }

    val firstText: String?
        get() = (binding.flipper.getChildAt(0) as? TextView)?.text?.toString()

    val messageSize:Int
        get() = binding.flipper.childCount

}
