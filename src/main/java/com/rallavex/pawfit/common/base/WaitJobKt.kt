package com.rallavex.pawfit.common.base

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.awaitOrNull
import com.rallavex.pawfit.ext.cancelSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Races onListen against onSend. Whichever returns first sets result, and resultSet
 * keeps the later one from overwriting it.
 */
private suspend fun <T> runWaitJobWithListen(scope: CoroutineScope, job: WaitJob<T>): T? {
    var resultSet = false
    var result: T? = null
    var listenerJob: Deferred<Unit>? = null
    var senderJob: Job? = null

    try {


        AppLog.debugWithTag(job.name, "listenerJob")
        // The early return sits outside the try, so a job that is already completed skips
        // onListenRelease as well as onListen.
        val listener = scope.async {
            //拿到结果后不需要监听结果
            if (job.isCompleted) {
                return@async
            }
            try {
                try {
                    AppLog.debugWithTag(job.name, "start listen")
                    val value = job.onListen()
                    if (!resultSet) {
                        result = value
                        AppLog.debugWithTag(job.name, "result = onListen result")
                        resultSet = true
                    }

                    // Once onListen returns, even without taking the result, the sender is
                    // cancelled, which runs its finally block and so job.stop().
                    senderJob?.cancelSafely()
                } catch (ex: Exception) {
                    AppLog.errorWithTag(job.name, "listenerJob error $ex")
                }
            } finally {
                //无论是否被取消，都执行 onListenRelease
                job.onListenRelease()
            }
        }
        listenerJob = listener

        val sender = scope.launch {
            try {
                try {
                    val value = job.onSend()
                    // A null from onSend does not claim the result, so a later onListen value can
                    // still fill it.
                    if (!resultSet && value != null) {
                        result = value
                        AppLog.debugWithTag(job.name, "result = waitJob result")
                        resultSet = true
                    }

                } catch (ex: Exception) {
                    AppLog.errorWithTag(job.name, "senderJob error $ex")
                }
            } finally {
                // Cancelling the listener lets the await on it finish once sending is done, so
                // join does not hang on a listen that never returns.
                listener!!.cancelSafely()
                //无论是否被取消，都执行 stop
                job.stop()
            }
        }
        senderJob = sender

        //等待监听协程结束
        listener.awaitOrNull()
    } catch (ex: Exception) {
        AppLog.errorWithTag(job.name, "launch error $ex")
    } finally {
        // These run on every exit, including an exception or cancellation of the caller, so
        // neither coroutine outlives this call.
        listenerJob?.cancelSafely()
        senderJob?.cancelSafely()
    }
    return result
}

/**
 * With no listener, onSend's value is returned directly, and any Throwable is logged and turned
 * into null.
 */
private suspend fun <T> runWaitJobWithoutListen(scope: CoroutineScope, job: WaitJob<T>): T? {
    return try {
        return job.onSend()
    } catch (ex: Throwable) {
        AppLog.errorWithTag(job.name, "launch error $ex")
        null
    }
}

/**
 * @desc 启动运行一次操作机
 */
suspend fun <T> WaitJob<T>.join(): T? {
    // coroutineScope makes the listener and sender children of this call, so join returns only
    // after both have finished.
    return coroutineScope {
        // Listening is used only when the job asks for it and has not already completed.
        if (this@join.needListen && !this@join.isCompleted) {
            runWaitJobWithListen(this, this@join)
        } else {
            runWaitJobWithoutListen(this, this@join)
        }
    }
}
