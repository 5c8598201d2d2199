/*
 * A RecyclerView whose touch dispatch can be taken over by overrideDispatchTouchEvent, with the
 * usual RecyclerView dispatch as the fallback.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 若需要自行处理事件则返回true即可, 若需要使用parent的事件分发方式则返回null
 */
class DispatchTouchEventRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs,defStyleAttr) {

    var overrideDispatchTouchEvent : ((event: MotionEvent?) -> Boolean?)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A non-null callback result is returned as-is without calling super, so scrolling and
        // children skip that event; null or no callback dispatches normally.
        return overrideDispatchTouchEvent?.invoke(ev)?:super.dispatchTouchEvent(ev)
    }
}
