/*
 * Draws one tracker function slot: an icon that switches between enableDrawable and
 * disableDrawable, and a progress bar filled from a seconds value.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.rallavex.pawfit.databinding.ViewTrakcerFunctioinStatusBinding

class TrackerFunctionStatusView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
): FrameLayout(context, attr, defStyle){

    /**
     * Set both before updateStatus; a null drawable leaves the image empty.
     */
    var enableDrawable: Drawable? = null
    var disableDrawable: Drawable? = null

    private val binding = ViewTrakcerFunctioinStatusBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Progress is second/600 clamped to 0..1, so 150 gives 0.25 and 600 or more gives a full bar.
     * Zero or a negative value shows the disabled icon and an empty bar.
     */
    fun updateStatus(second: Int){
        if (second > 0){
            binding.ivFunctionStatus.setImageDrawable(enableDrawable)
            binding.vFunctionProgress.progress = (second.toFloat() / 600).coerceAtMost(1F).coerceAtLeast(0F)
        } else {
            binding.ivFunctionStatus.setImageDrawable(disableDrawable)
            binding.vFunctionProgress.progress = 0F
        }

    }


}
