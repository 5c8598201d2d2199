package com.rallavex.pawfit.mvp.ui.view

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

/**
 * Spring interpolator: overshoots 1 and settles back in decaying swings; a smaller factor gives
 * more and quicker swings.
 */
class MyScaleInterpolator(private val factor: Float) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        return (2.0.pow(-10.0 * input) *
                sin((input - factor / 4.0) * (2 * Math.PI) / factor) + 1).toFloat()
    }
}
