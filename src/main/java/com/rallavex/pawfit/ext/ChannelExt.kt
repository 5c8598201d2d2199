/*
 * Cancels a channel and logs any throwable instead of rethrowing it.
 */
package com.rallavex.pawfit.ext

import com.rallavex.base.utils.AppLog
import kotlinx.coroutines.channels.Channel

/**
 * 安静地关闭channel, 出错时只记录日志
 */
fun Channel<*>.cancelQuietly() {
    try {
        cancel()
    } catch (ex: Throwable) {
        AppLog.errorWithTag("ChannelCancel", AppLog.getStackTraceString(ex))
    }
}
