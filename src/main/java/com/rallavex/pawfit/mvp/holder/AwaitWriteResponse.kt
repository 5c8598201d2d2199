/*
 * Suspends until a write or notification setup on the holder yields a BLEResponse<Unit>. The
 * listener bound to the continuation is registered and published through the ref before
 * enableNotificationsStatic runs, and an Error from that call resumes the coroutine at once.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.callback.OnBLEListener
import kotlin.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun P3BleHolder.awaitWriteResponse(
    onBleListener: Ref.ObjectRef<OnBLEListener?>,
    responseManager: BleType
): BLEResponse<Unit> {
    return suspendCancellableCoroutine { continuation ->
        val wrapper = ContinuationWrapper(continuation)
        val bleListener = WriteResponseListener(
            responseManager = responseManager,
            wrapper = wrapper,
            holder = this
        )
        // Registered before the call below, so a callback fired during that call is not missed.
        addBleListener(bleListener)
        onBleListener.element = bleListener

        // Fail immediately if the write could not be started
        val response = enableNotificationsStatic(this, responseManager)
        if (response is BLEResponse.Error) {
            wrapper.resumeWith(Result.success(response.error.toBLEResponseError()))
        }
    }
}
