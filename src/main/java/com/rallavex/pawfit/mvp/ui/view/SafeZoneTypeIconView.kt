package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.rallavex.pawfit.R

/**
 * Icon of one safety-zone type: the icon is android:src, the type's colour its android:tint.
 * A checked icon is ringed.
 */
class SafeZoneTypeIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The type's colour. */
    val color: Int
        get() = imageTintList?.defaultColor ?: Color.BLACK

    /** The icon as shown, in the type's colour. */
    val drawableIcon: Drawable?
        get() = drawable

    fun setIsCheck(check: Boolean) {
        isSelected = check
        if (check) {
            setBackgroundResource(R.drawable.bg_safe_icon_circle)
        } else {
            background = null
        }
    }
}
