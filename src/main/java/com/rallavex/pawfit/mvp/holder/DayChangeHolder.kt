/*
 * Tells a listener when the calendar day changes while it is registered. register records the
 * current time and subscribes a receiver to the per-minute tick and clock-change broadcasts. On
 * each broadcast, the receiver compares the current time with the stored one, fires
 * dayChangeListener if the day differs, then stores the new time. Both register and unregister are
 * guarded, so repeated calls do nothing.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.isSameDay
import com.rallavex.pawfit.ext.now
import java.util.Calendar

@StabilityInferred(parameters = 0)
class DayChangeHolder(private val context: Context) {

    /**
     * Forwards each broadcast to its listener. With no listener set, it only logs.
     */
    class TimeUpdateReceiver() : BroadcastReceiver() {
        private var listener: (() -> Unit)? = null
        fun getListener(): (() -> Unit)? {
            return listener
        }

        fun setListener(listener: (() -> Unit)?) {
            this.listener = listener
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug("TimeUpdateReceiver ${Thread.currentThread().name}")
            listener?.invoke()
        }

    }

    private var currentDay: Calendar? = null
    private val timeReceiver: TimeUpdateReceiver = TimeUpdateReceiver()

    private var registered = false
    private var dayChangeListener: (() -> Unit)? = null

    fun getDayChangeListener(): (() -> Unit)? {
        return dayChangeListener
    }

    fun setDayChangeListener(listener: (() -> Unit)?) {
        dayChangeListener = listener
    }

    fun register() {
        if (registered) {
            return
        }
        currentDay = now()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        context.registerReceiver(timeReceiver, filter)
        timeReceiver.setListener {
            val current = now()
            // The stored time is replaced on every broadcast, so the listener fires once per
            // change of day and not on every tick after it. For example, a tick at 23:59 followed
            // by one at 00:00 fires once, and the 00:01 tick does not fire.
            currentDay?.let {
                if (!it.isSameDay(current)) {
                    AppLog.debug("onDayUpdateListener call")
                    dayChangeListener?.invoke()
                }
            }
            currentDay = current
        }
        registered = true
    }

    fun unregister() {
        if (!registered) {
            return
        }
        // The listener is removed before the receiver, so a broadcast that is still being
        // delivered calls nothing.
        timeReceiver.setListener(null)
        context.unregisterReceiver(timeReceiver)
        registered = false
    }

}
