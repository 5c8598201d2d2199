/*
 * Uploads a file and reports the result, either as a returned pair or through observable holders.
 * In debug builds, or when useAliCloudIfInChina is false, it starts a TransferUtility upload and
 * suspends in awaitUpload until the transfer listener reports a final state or 30 seconds pass.
 * Otherwise it hands the file to FileUploadUtils.uploadFile along with the current user's uid and
 * sid. upload returns the URL paired with any error, while uploadFile launches in viewModelScope
 * and posts either to successUrl or to error.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.FileUploadUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.exceptions.UploadFileFileException
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.ErrorNoLiveDataOwner
import com.rallavex.pawfit.mvp.viewmodel.owner.IErrorNoLiveDataOwner
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class UploadFileViewModel(
    private val transferUtility: TransferUtility,
    private val fileUploadUtils: FileUploadUtils
) : ViewModel(), IErrorNoLiveDataOwner {

    /**
     * Holds the error holder; the error property forwards to it, so both names point to the same
     * NoLiveData.
     */
    private val errorOwner = ErrorNoLiveDataOwner()

    val successUrl = NoLiveData<String>()

    /**
     * Loaded on first access, so getCurrentUserRecord is only called on the FileUploadUtils route,
     * never on the TransferUtility route.
     */
    private val user: UserRecord by lazy { getCurrentUserRecord() }

    override val error: NoLiveData<Throwable>
        get() = errorOwner.error

    // Waits for the transfer to end; a null result after 30 s means it timed out.
    suspend fun awaitUpload(observer: TransferObserver): Pair<Boolean, Throwable?> {
        // The listener can report more than one ending, such as FAILED followed by onError. This
        // flag keeps the continuation from being resumed again after the first result.
        var isResumed = false
        return withTimeoutOrNull(30000) {
            suspendCancellableCoroutine<Pair<Boolean, Throwable?>> { continuation ->
                val internalContinuation = ContinuationWrapper(continuation)
                observer.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        AppLog.debug("onProgressChanged ${id} $state")
                        when (state) {
                            TransferState.COMPLETED -> {
                                if (!isResumed) {
                                    internalContinuation.resumeWith(Result.success(true to null))
                                    isResumed = true
                                }
                            }

                            // These states cancel the transfer and resume with false plus
                            // UploadFileFileException. The cancel runs even if a result was
                            // already delivered.
                            TransferState.CANCELED,
                            TransferState.FAILED,
                            TransferState.PENDING_NETWORK_DISCONNECT -> {
                                transferUtility.cancel(id)
                                if (!isResumed) {
                                    internalContinuation.resumeWith(Result.success(false to UploadFileFileException()))
                                    isResumed = true
                                }
                            }

                            // Waiting for a network is treated as a failure, so the call returns
                            // at once instead of sitting until the 30 second timeout.
                            TransferState.WAITING_FOR_NETWORK -> {
                                transferUtility.cancel(id)
                                if (!isResumed) {
                                    internalContinuation.resumeWith(Result.success(false to UploadFileFileException()))
                                    isResumed = true
                                }
                            }

                            else -> {}
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        AppLog.debug("onProgressChanged ${id} $bytesCurrent $bytesTotal")
                    }

                    // Passes on the library's exception, or UploadFileFileException when the
                    // library gives null.
                    override fun onError(id: Int, ex: Exception?) {
                        AppLog.debug("onProgressChanged ${id} ${ex?.message}")
                        if (!isResumed) {
                            internalContinuation.resumeWith(Result.success(false to (ex ?: UploadFileFileException())))
                            isResumed = true
                        }
                    }
                })

            }
        }.also {
            // also runs for both a finished and a timed-out (null) result, so the listener is
            // always removed. The elvis branch below runs only on timeout.
            observer.cleanTransferListener()
            AppLog.debug("onProgressChanged result end")
        } ?: run {
            // On timeout the transfer is cancelled, inside runSafely, and the result becomes false
            // with a plain IOException.
            runSafely {
                transferUtility.cancel(observer.id)
            }
            false to IOException()
        }
    }

    suspend fun upload(
        file: File,
        url: String,
        useAliCloudIfInChina: Boolean = true
    ): Pair<String, Throwable?> {
        // This route returns the requested url even when the upload fails, so callers must check
        // the second value rather than the string.
        if (isDebugBuild() || !useAliCloudIfInChina) {
            @Suppress("BlockingMethodInNonBlockingContext")
            val observer = transferUtility.upload(
                url, file
            )
            val (result, error) = awaitUpload(observer)
            return if (result) {
                url to null
            } else {
                url to error
            }
        }
        // On success the URL comes from uploadFile and can differ from url. On failure the result
        // is an empty string paired with the thrown error.
        return runCatching {
            fileUploadUtils.uploadFile(
                file,
                url,
                user.uid,
                user.sid
            )
        }.fold(onSuccess = {
            it to null
        }, onFailure = {
            "" to it
        })
    }

    fun uploadFile(
        file: File,
        url: String,
        useAliCloudIfInChina: Boolean = true
    ) {
        // The coroutine belongs to viewModelScope, so it stops when the ViewModel is cleared and
        // nothing gets posted after that.
        viewModelScope.launch {
            if (isDebugBuild() || !useAliCloudIfInChina) {
                @Suppress("BlockingMethodInNonBlockingContext")
                val observer = transferUtility.upload(
                    url, file
                )
                val (result, error) = awaitUpload(observer)

                // Success needs both a true result and a null error. A missing error on failure is
                // replaced with IOException, so the error holder always receives a non-null value.
                if (result && error == null) {
                    successUrl.setNoLiveValue(url)
                } else {
                    this@UploadFileViewModel.error.setNoLiveValue(error ?: IOException())
                }
            } else {
                try {
                    val uploadedUrl = fileUploadUtils.uploadFile(
                        file,
                        url,
                        user.uid,
                        user.sid
                    )
                    // Posts the URL returned by uploadFile, not the url that was passed in.
                    successUrl.setNoLiveValue(uploadedUrl)
                } catch (e: Throwable) {
                    error.setNoLiveValue(e)
                }

            }
        }
    }

    companion object {
        const val TAG = "UploadFileViewModel"
    }
}
