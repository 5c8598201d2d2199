package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Full-width panel that drops down under the pet menu; a touch outside closes it.
 */
class SelectPetPopupWindow(activity: Activity) : PopupWindow(activity) {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setContent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        contentView = view
    }
}
