/*
 * Forwards refresh requests and, optionally, raw touch events, which are ignored by default.
 */
package com.rallavex.pawfit.mvp.ui.callback

import android.view.MotionEvent

interface OnMainActivityListener {
    fun onRefresh()
    fun onTouchEvent(event: MotionEvent) {}
}
