/*
 * Sends nothing itself: it suspends until the holder's callbacks deliver bytes that validate and
 * parse for the expected response type, or until onConnected reports the connect error. The
 * listener is published through listenerRef and registered before ready is set, which is the flag
 * waitUntilReady polls. After resuming it cancels the sender job, and any exception becomes a
 * write-not-responded error.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.cancelSafely
import com.rallavex.pawfit.ext.to16String
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponseValueFactory
import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.ui.callback.OnBLEListener
import kotlin.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CoroutineScope.sendRequest(
    senderJob: Ref.ObjectRef<Job?>,
    holder: P3BleHolder,
    listenerRef: Ref.ObjectRef<OnBLEListener?>,
    ready: Ref.BooleanRef,
    factory: BLEResponseValueFactory<*>,
    responseType: BleType,
    channel: TimeOutLockChannel?
): BLEResponse<*> {
    try {
        val response = suspendCancellableCoroutine<BLEResponse<*>> { continuation ->
            val wrapper = ContinuationWrapper(continuation)
            // Collects chunks across callbacks and is never cleared, so with two 10-byte packets
            // validate sees 10 and then 20 bytes.
            val container = ArrayList<Byte>()
            val listener = object : OnBLEListener {

                override fun onCharacteristicWrite(
                    type: BleType,
                    value: ByteArray?,
                    status: Int
                ) {
                    AppLog.infoWithTag(
                        tag = "P3BleHolder",
                        msg = "identity = ${holder.identity}, onCharacteristicTypeWriteCallback $factory ${value?.to16String()}"
                    )
                    // Every write callback releases the channel lock, whatever type it carries; a
                    // null channel skips this.
                    launch {
                        channel?.unlock()
                    }
                    // Write callbacks count only for non-notify response types of the matching
                    // class; notify types are handled in onNotify.
                    if (responseType::class.java.isInstance(type) && !responseType.isNotify && value != null) {
                        container.addAll(value.toList())
                        val target = container.toByteArray()
                        if (responseType.validate(target)) {
                            // A null parse leaves the coroutine suspended, so later chunks can
                            // still complete the response.
                            factory.parseResponse(target, "")?.let {
                                wrapper.resumeWith(Result.success(BLEResponse.Content(it)))
                            }
                        }
                    }
                }

                override fun onConnected() {
                    // A connect callback during the wait ends it as a failure carrying the
                    // holder's connect error.
                    wrapper.resumeWith(Result.success(holder.getConnectError().toBLEResponseError<Any?>()))
                }

                override fun onNotify(type: BleType, value: ByteArray?) {
                    if (responseType.isNotify && responseType::class.java.isInstance(type) && value != null) {
                        container.addAll(value.toList())
                        val target = container.toByteArray()
                        if (responseType.validate(target)) {
                            factory.parseResponse(target, "")?.let {
                                wrapper.resumeWith(Result.success(BLEResponse.Content(it)))
                            }
                        }
                    }
                }
            }
            listenerRef.element = listener
            holder.addBleListener(listener)
            // Set only after the listener is registered, so once the flag is true, callbacks reach
            // this listener.
            ready.element = true
        }

        // A response arrived, so the sending job is no longer needed.
        senderJob.element?.cancelSafely()

        AppLog.infoWithTag(
            tag = "P3BleHolder",
            msg = "identity = ${holder.identity}, onSend result =  $response senderJob = ${senderJob.element}"
        )

        return response
    }catch (e: Exception){
        val response = BLEConnectException.BLEWriteNotResponseException.toBLEResponseError<Any?>()

        AppLog.errorWithTag(
            tag = "P3BleHolder",
            msg = "identity = ${holder.identity}, listenerJob exception ${e.message}"
        )
        return response
    }
}
