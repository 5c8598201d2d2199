/*
 * Builds a suspendable lock on a single-slot channel. lock sends a Unit into the slot, waiting
 * while another holder fills it, then starts a timer coroutine that releases the lock and closes
 * the holder's channel with a TimeoutException if it is still held. unlock cancels that timer and
 * receives the Unit to free the slot. Any error from send or receive is logged: lock then returns
 * false and unlock returns early. cancel stops the scope, so no pending timer can fire afterwards.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.model.jsonbean.ChannelHolder
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TimeOutLockChannel {
    companion object {
        const val TAG = "TimeOutLockChannel"
    }

    /**
     * Only the most recent timer is kept, and unlock cancels and clears it.
     */
    private var timeoutJob: Job? = null

    // Single-slot channel: a successful send holds the lock, a receive releases it.
    private var changeHolder = ChannelHolder {
        Channel<Unit>(1)
    }

    /**
     * Timers run in this private scope, which cancel() tears down without touching the caller's
     * scope.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    init {
        changeHolder.getOrCreateChannel()
    }

    suspend fun lock(timeOut: Long): Boolean {
        try {
            AppLog.debugWithTag(TAG, "try lock")
            if (!changeHolder.hasChannel()) {
                AppLog.debugWithTag(TAG, "lock fail because is release")
                return false
            }
            // This suspends while the slot is full, so a second caller waits here until the
            // current holder's unlock receives.
            changeHolder.getOrCreateChannel().send(Unit)
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            return false
        }

        try {
            // Releases the lock if it is still held when the timeout expires.
            timeoutJob = scope.launch {
                AppLog.debugWithTag(TAG, "timeout job ")
                delay(timeOut)
                AppLog.debugWithTag(TAG, "timeout delay finish job ${this.isActive} ")
                if (!this.isActive) return@launch
                unlock(true)
                changeHolder.close(TimeoutException(""))
            }

            AppLog.debugWithTag(TAG, "lock")
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            return false
        }
        return true
    }

    fun cancel() {
        scope.cancel()
    }

    suspend fun unlock(timeOut: Boolean = false) {
        timeoutJob?.let {
            it.cancel()
        }
        timeoutJob = null
        try {
            AppLog.debugWithTag(TAG, "try unlock timeOut = $timeOut")
            changeHolder.getOrCreateChannel().receive()
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            return
        }
        try {
            AppLog.debugWithTag(TAG, "unlock timeOut = $timeOut")
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
        }
    }
}
