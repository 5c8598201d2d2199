/*
 * Badge text view drawn as a red oval behind centred white text; showText and hide switch it
 * between VISIBLE and GONE, so a hidden badge takes no room in the layout.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColor2

/**
 * The unread badge: a red dot carrying a short text (a blank text gives a plain dot).
 */
class MessageRedPointView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The oval fills the view's bounds, so it is round only when width and height match; a longer
     * text stretches it into an ellipse.
     */
    init {
        gravity = Gravity.CENTER
        setTextColor(getColor2(R.color.white))
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(getColor2(R.color.colorInfoError))
        }
    }

    fun showText(text: CharSequence) {
        this.text = text
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
