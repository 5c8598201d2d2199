/*
 * Runs the current-user query with a temporary HTTP retry count and timeout set on the app holder.
 * The finally block restores the defaults even if the query throws, then the elapsed time is
 * logged.
 */
package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.BaseAppHolder
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import kotlinx.coroutines.CoroutineScope

internal suspend fun queryCurrentUserTimed(model: GetUserViewModel, scope: CoroutineScope, retryTime : Int, timeOut: HttpTimeOut) {
    val startTime = System.currentTimeMillis()
    val holder = BaseAppHolder.appHolder
    // When appHolder is null, the query still runs with whatever settings are already in effect.
    holder?.setHttpRetryTime(retryTime)
    holder?.setHttpTimeOut(timeOut)
    try {
        with(model) { scope.queryCurrentUser() }
    } finally {
        // Back to the default timeout and retry settings
        holder?.setHttpTimeOut()
        holder?.setHttpRetryTime()
    }
    // Reached only on success, because a thrown exception skips it.
    AppLog.debugWithTag("GetUserViewModel", "usage time = ${System.currentTimeMillis() - startTime}")
}
