/*
 * Lazily builds one Channel from the factory and shares it until close is called. Creating and
 * closing both lock on the holder, and after close the next getOrCreateChannel makes a new
 * channel.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.utils.AppLog

import kotlinx.coroutines.channels.Channel

class ChannelHolder<T>(private val create: () -> Channel<T>) {
    // 仅在首次访问时初始化的 Channel
    private var channel: Channel<T>? = null

    fun getOrCreateChannel(): Channel<T> {
        synchronized(this) {
            if (channel == null) {
                channel = create()
            }
            return channel!!
        }
    }

    /**
     * Reads the field without the lock, so the answer may already be stale.
     */
    fun hasChannel() = channel != null


    // 关闭 Channel
    fun close(cause: Throwable? = null) {
        synchronized(this) {
            try {
                channel?.close(cause)
                channel = null
            } catch (e: Throwable) {
                AppLog.error(AppLog.getStackTraceString2(e))
            }
        }
    }
}
