/*
 * Image view that shows the map provider's logo, picking the ic_gmap_logo or ic_amap_logo drawable
 * and matching padding from App.instance.mapType. During measuring a parent can still impose an
 * exact size. Any dimension given as AT_MOST or UNSPECIFIED is replaced by a fixed dp size for the
 * chosen logo, so wrap_content gives the same size every time.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.MapType

@StabilityInferred(parameters = MapLogoView.STABILITY_FLAGS)
class MapLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    companion object {
        const val STABILITY_FLAGS = 8
    }

    /**
     * Evaluated once, on first use in init, so a later change of mapType does not affect a view
     * that already exists.
     */
    private val isGmap by lazy {
        App.instance.mapType == MapType.GMAP
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        StringBuilder().apply {
            append("heightSize = $heightSize heightMode = $heightMode")
            append(", widthSize = $widthSize widthMode = $widthMode")
            append(", ")
        }
        // Without an exact size, fall back to the logo's fixed size for the current map type
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            // Example: with wrap_content and the GMAP type, the width becomes 63dp converted to
            // pixels, otherwise 67dp; the height below uses 26dp or 17dp.
            widthSize = if (isGmap) this.viewDpToPxEdit(63F) else this.viewDpToPxEdit(67F)
            widthMode = MeasureSpec.EXACTLY
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = if (isGmap) this.viewDpToPxEdit(26F) else this.viewDpToPxEdit(17F)
            heightMode = MeasureSpec.EXACTLY
        }
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(widthSize, widthMode),
            MeasureSpec.makeMeasureSpec(heightSize, heightMode)
        )
    }

    init {
        // Padding is applied only on the left and bottom, and its values differ per map type to
        // fit each drawable.
        if (!isGmap) {
            setImageResource(R.drawable.ic_amap_logo)
            setPadding(this.viewDpToPxEdit(4F), 0, 0, this.viewDpToPxEdit(2F))
        } else {
            setImageResource(R.drawable.ic_gmap_logo)
            setPadding(this.viewDpToPxEdit(5F), 0, 0, this.viewDpToPxEdit(4F))
        }
    }
}
