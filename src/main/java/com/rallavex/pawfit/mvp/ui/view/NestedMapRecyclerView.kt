/*
 * Keeps this RecyclerView from intercepting gestures that start on an embedded MapView. On each
 * ACTION_DOWN it searches the child views under the touch point for a MapView. While one was found
 * it skips interception for the rest of the gesture, so the map gets the drags.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.MapView
import com.rallavex.base.ext.isPointInView
import com.orhanobut.logger.Logger

import java.util.LinkedList

import kotlin.jvm.JvmOverloads

class NestedMapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    private var mapTouched = false

    // 查找触点下方是否有 MapView
    private fun hasMapUnder(ev: MotionEvent): Boolean {
        val queue = LinkedList<ViewGroup>()
        queue.push(this)
        while (true) {
            val poll = queue.poll() ?: break
            for (x in 0 until poll.childCount) {
                val child = poll.getChildAt(x)
                if (!child.isPointInView(ev.rawX, ev.rawY)) continue
                if (child is MapView) {
                    return true
                }
                if (child !is ViewGroup) {
                    continue
                }
                queue.push(child)
            }
        }
        return false
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) return super.onInterceptTouchEvent(e)
        if (e.action == MotionEvent.ACTION_DOWN) {
            mapTouched = hasMapUnder(e)
            Logger.d("intercepted MotionEvent.ACTION_DOWN = $mapTouched")
        }
        // mapTouched changes only on ACTION_DOWN, so it holds for the moves and the up of that
        // same gesture.
        if (mapTouched) {
            return false
        }
        return super.onInterceptTouchEvent(e)
    }
}
