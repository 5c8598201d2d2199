/*
 * Fetches the friend list for the record as a scope extension. On an HTTP error it cancels the
 * whole receiver scope instead of returning the failure.
 */
package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun CoroutineScope.walkFriendJob(model: GetUserViewModel, record: UserRecord) {
    val startTime = System.currentTimeMillis()
    val response = suspendRequest(httpCallFunction = listFriendResponse(model, record))
    if (response is HttpResponse.Error) {
        // Cancelling the receiver scope also cancels sibling jobs started on it, with the HTTP
        // error kept as the cause. The timing log is then skipped.
        cancel("", response.error)
        return
    }
    AppLog.debugWithTag(
        "GetUserViewModel",
        "walkFriendJob usage time = ${System.currentTimeMillis() - startTime}"
    )
}
