/*
 * Translates S3 transfer callbacks into a coroutine result. Completion resumes with the url as
 * Content. Failure, cancellation and network-wait states delete the transfer record and resume
 * with a localized RuntimeException, but only while the wrapper's context is active. onError
 * resumes with the reported exception. Beyond the wrapper, the url and the TransferUtility used
 * for cleanup, the listener keeps no state.
 */
package com.rallavex.pawfit.common.util

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive

class UploadTransferListener(
    private val wrapper: ContinuationWrapper<HttpResponse<String>>,
    private val url: String,
    private val transferUtility: TransferUtility
) : TransferListener {
    override fun onStateChanged(id: Int, state: TransferState?) {
        when (state) {
            // Completion is reported without the isActive check that the error states use, and it
            // carries back the same url string the upload started with.
            TransferState.COMPLETED -> {
                wrapper.resume(
                    HttpResponse.Content(
                        url
                    )
                )
            }
            TransferState.FAILED
            -> {
                // Resumes only while the coroutine's context is still active. the transfer record is
                // deleted before the error is reported.
                if (wrapper.context.isActive) {
                    transferUtility.deleteTransferRecord(id)
                    wrapper.resume(
                        HttpResponse.Error<String>(
                            RuntimeException(
                                getString2(
                                    R.string.error_send_request
                                )
                            )
                        )
                    )
                }
            }
            // A cancelled transfer is reported with the same generic message as a failure, so
            // callers cannot tell the two apart from the result.
            TransferState.CANCELED -> {
                if (wrapper.context.isActive) {
                    transferUtility.deleteTransferRecord(id)
                    wrapper.resume(
                        HttpResponse.Error<String>(
                            RuntimeException(
                                getString2(
                                    R.string.error_send_request
                                )
                            )
                        )
                    )
                }
            }
            // A pending disconnect ends the upload at once instead of waiting for the network to
            // return.
            TransferState.PENDING_NETWORK_DISCONNECT
            -> {
                if (wrapper.context.isActive) {
                    transferUtility.deleteTransferRecord(id)
                    wrapper.resume(
                        HttpResponse.Error<String>(
                            RuntimeException(
                                getString2(
                                    R.string.error_send_request
                                )
                            )
                        )
                    )
                }
            }
            // Waiting for the network is treated the same way: the transfer record is deleted and an
            // error is returned.
            TransferState.WAITING_FOR_NETWORK
            -> {
                if (wrapper.context.isActive) {
                    transferUtility.deleteTransferRecord(id)
                    wrapper.resume(
                        HttpResponse.Error<String>(
                            RuntimeException(
                                getString2(
                                    R.string.error_send_request
                                )
                            )
                        )
                    )
                }
            }
            // Progress and the other intermediate states need no answer here.
            else -> {}
        }
    }

    /**
     * Progress is ignored, because the coroutine only receives a final result.
     */
    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
    }

    override fun onError(id: Int, ex: Exception?) {
        // A null exception is replaced by a RuntimeException with the same localized message the
        // error states use. Unlike those states, this path resumes without checking isActive and
        // leaves the transfer record in place.
        wrapper.resume(
            HttpResponse.Error<String>(
                ex ?: RuntimeException(
                    getString2(
                        R.string.error_send_request
                    )
                )
            )
        )
    }
}
