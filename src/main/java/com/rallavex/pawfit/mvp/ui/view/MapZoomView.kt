/*
 * Map control with zoom-in and zoom-out buttons that forwards taps to two optional callbacks set
 * by the owner. The icons, divider line and card background are tinted with getDarkUtils colours
 * in applyTheme. That method runs once at construction and again each time it is called.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.VMapZoomBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setTint

@StabilityInferred(parameters = MapZoomView.STABILITY_FLAGS)
class MapZoomView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0

) : FrameLayout(context, attr, defStyle), IThemeView, IThemeExclude {

    companion object {
        const val STABILITY_FLAGS = 8
    }

    private val binding = VMapZoomBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Read at tap time, so a listener can be set or replaced after construction; while it is null,
     * taps do nothing.
     */
    var onScaleUpListener: (() -> Unit)? = null
    var onScaleDownListener: (() -> Unit)? = null

    init {
        // isInit is ignored here, so the first call does the same tinting as any later theme
        // change.
        applyTheme(true)
        binding.apply {
            ivZoomScaleUp.onClick { onScaleUpListener?.invoke() }
            ivZoomScaleDown.onClick { onScaleDownListener?.invoke() }
        }
    }

    override fun applyTheme(isInit: Boolean) {
        binding.apply {
            ivZoomScaleUp.setTint(getDarkUtils().getTextPrimaryColor())
            ivZoomScaleDown.setTint(getDarkUtils().getTextPrimaryColor())

            vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())

            cvItem.setBackgroundTint(getDarkUtils().getCardColor())
        }
    }


}
