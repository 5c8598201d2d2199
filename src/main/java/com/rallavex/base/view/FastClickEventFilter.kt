/*
 * Reports a click as fast when it comes within delayTime ms of the last accepted one, and fast
 * clicks don't move that time; with a delay of 500, clicks at t, t+300 and t+600 give false, true,
 * false.
 */
package com.rallavex.base.view

import com.rallavex.base.utils.AppLog
import kotlin.math.abs

class FastClickEventFilter(private val delayTime : Long) {

    private var lastClickTime : Long = 0

    fun isFastClick() : Boolean{
        val currentTime = System.currentTimeMillis()
        val timeD = abs(currentTime - lastClickTime)
        AppLog.debugWithTag("FastClickEventFilter","timeD = $timeD")
        if (timeD <= delayTime){
            return true
        }
        lastClickTime = currentTime
        return false
    }

}
