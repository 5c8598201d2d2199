/*
 * Shows the compress icon centered inside its bounds. When the parent gives only an upper bound on
 * an axis, such as for wrap_content, it sizes itself to exactly 48 dp on that axis.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit

class CompressView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attr, defStyle) {
    init {
        setImageResource(R.drawable.ic_compress)
        scaleType = ScaleType.CENTER_INSIDE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var widthMeasure = MeasureSpec.getMode(widthMeasureSpec)
        var widthValue = MeasureSpec.getSize(widthMeasureSpec)
        var heightMeasure = MeasureSpec.getMode(heightMeasureSpec)
        var heightValue = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST replaces the offered size with 48 dp. Other modes keep the spec's own size, and
        // the superclass's measurement is replaced either way.
        if(widthMeasure == MeasureSpec.AT_MOST){
            widthValue = viewDpToPxEdit(48F)
            widthMeasure = MeasureSpec.EXACTLY
        }

        if(heightMeasure == MeasureSpec.AT_MOST){
            heightValue = viewDpToPxEdit(48F)
            heightMeasure = MeasureSpec.EXACTLY
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthValue, widthMeasure), MeasureSpec.makeMeasureSpec(heightValue, heightMeasure))
    }
}
