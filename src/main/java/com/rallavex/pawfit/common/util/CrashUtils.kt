/*
 * Uncaught-exception handler that logs every crash. Except for CannotDeliverBroadcastException, it
 * then records the crash time and passes the crash to the handler that was the default when this
 * object was built.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App

class CrashUtils(val app: App): Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so this object must be built before it is installed as the default
     * handler; otherwise it would forward to itself.
     */
    private val defaultHandler:Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()


    private fun isCannotDeliverBroadcast(exception: Throwable):Boolean {
        // Matches by simple class name only, in any package.
        return exception::class.simpleName == "CannotDeliverBroadcastException"
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        AppLog.errorWithTag("CrashUtils", AppLog.getStackTraceString2(e))
        // For that exception the default handler is not called, so the usual crash handling does
        // not run.
        if (!isCannotDeliverBroadcast(e)) {

            app.feedbackRepository.recordCrashTime()
            defaultHandler?.uncaughtException(t, e)
        }
    }

}
