package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Root layout of screens drawn under a translucent status bar: of the window insets it takes
 * only the bottom one (the soft keyboard or navigation bar) as bottom padding, so the content
 * moves up with the keyboard while its top stays under the status bar.
 */
class FixConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        setPadding(paddingLeft, paddingTop, paddingRight, insets.systemWindowInsetBottom)
        return insets
    }
}
