package com.rallavex.base.view

import android.view.View

/**
 * Passes one click per window on to onMultiClick; clicks that come within delayTime ms of the last
 * accepted one are dropped.
 */
abstract class OnMultiClickListener(delayTime: Long = 500L) : View.OnClickListener {

    private val clickFilter = FastClickEventFilter(delayTime)

    abstract fun onMultiClick(v: View)

    override fun onClick(v: View) {
        if (clickFilter.isFastClick()) {
            return
        }
        onMultiClick(v)
    }
}
