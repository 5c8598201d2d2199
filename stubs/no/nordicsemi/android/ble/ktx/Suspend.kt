// Stand-in for Nordic's ble-ktx (not served by Maven Central): suspend() on the requests of the
// served no.nordicsemi.android:ble library. Each enqueues its request and resumes with the
// request's result, or throws the library's exception when the request fails or is invalid.
@file:JvmName("SuspendKt")

package no.nordicsemi.android.ble.ktx

import kotlinx.coroutines.suspendCancellableCoroutine
import no.nordicsemi.android.ble.ConnectRequest
import no.nordicsemi.android.ble.MtuRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private fun failure(request: Request, status: Int): Throwable = when (status) {
    FailCallback.REASON_DEVICE_DISCONNECTED -> DeviceDisconnectedException()
    FailCallback.REASON_BLUETOOTH_DISABLED -> BluetoothDisabledException()
    else -> RequestFailedException(request, status)
}

/** Writes and resumes with the data that was sent. */
suspend fun WriteRequest.suspend(): Data = suspendCancellableCoroutine { continuation ->
    var sent: Data? = null
    this.with { _, data -> sent = data }
        .done { continuation.resume(sent ?: Data()) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}

/** Requests the MTU and resumes with the MTU the device agreed to. */
suspend fun MtuRequest.suspend(): Int = suspendCancellableCoroutine { continuation ->
    var mtu = 23
    this.with { _, value -> mtu = value }
        .done { continuation.resume(mtu) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}

/** Connects and resumes once the device is connected and initialized. */
suspend fun ConnectRequest.suspend(): Unit = suspendCancellableCoroutine { continuation ->
    this.done { continuation.resume(Unit) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}
