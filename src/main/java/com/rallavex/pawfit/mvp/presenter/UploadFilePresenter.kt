/*
 * Uploads a file and reports the outcome to the view, by one of two routes: a coroutine call to
 * FileUploadUtils, or an S3 TransferUtility upload whose listener callbacks are turned into an
 * Observable. Both routes can show a loading dialog before starting, and dismiss it on success or
 * failure. Each subscription is passed to add, so it is held by the IDisposables delegate, and
 * disposing it stops an S3 transfer that is still running.
 */
package com.rallavex.pawfit.mvp.presenter

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.FileUploadUtils
import com.rallavex.pawfit.ext.sizeStr
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.model.jsonbean.LoadStatus
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import java.io.File

class UploadFilePresenter(
    private val view: UploadFileContract.IView,
    private val transferUtility: TransferUtility,
    private val fileUploadUtils: FileUploadUtils
) : IDisposables by IDisposablesImpl(), UploadFileContract.Presenter {

    companion object {
        const val TAG = "UploadFilePresenter"
    }

    /**
     * Read on first access only, which happens on the first FileUploadUtils upload; later uploads
     * reuse that same record.
     */
    private val user by lazy {
        getCurrentUserRecord()
    }

    override fun uploadFile(
        file: File,
        url: String,
        showDialogDefault: Boolean,
        useAliCloudIfCn: Boolean
    ) {
        if (showDialogDefault) {
            view.showLoadingDialog(getString2(R.string.msg_requesting), null)
        }
        Logger.d("uploadFile: ${file.sizeStr()}")
        // Debug builds always take the S3 route, whatever useAliCloudIfCn says.
        if (!isDebugBuild() && useAliCloudIfCn) {
            add(
                rxSingle(Dispatchers.IO) {
                    // The value returned here becomes the success argument; the S3 route passes
                    // the url instead.
                    fileUploadUtils.uploadFile(file, url, user.uid, user.sid)
                }.observeOnMainThread()
                    .subscribe({
                        AppLog.i(TAG, "complete url = $url")
                        if (showDialogDefault) {
                            view.dismissLoadingDialog()
                        }
                        view.onUploadSuccess(it)
                        view.showSuccess("UploadFileSuccess", null)
                    }, {
                        AppLog.e(TAG, AppLog.getStackTraceString(it))
                        if (showDialogDefault) {
                            view.dismissLoadingDialog()
                        }
                        view.showFail("UploadFileFail", it.getErrorMessage())
                    })
            )
        } else {
            // Progress callbacks become onNext items, COMPLETED becomes onComplete, and the
            // failure states or listener errors become onError.
            val upload = Observable.create<LoadStatus> { emitter ->
                val transferObserver = transferUtility.upload(url, file)
                transferObserver.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        when (state) {
                            TransferState.COMPLETED -> {
                                emitter.onComplete()
                            }
                            // Losing the network counts as a failure here, not as a pause. The
                            // transfer is cancelled before the error is emitted, and nothing is
                            // emitted if the subscriber has already disposed.
                            TransferState.CANCELED,
                            TransferState.FAILED,
                            TransferState.PENDING_NETWORK_DISCONNECT,
                            TransferState.WAITING_FOR_NETWORK,
                            -> if (!emitter.isDisposed) {
                                //  取消发送
                                transferUtility.cancel(id)
                                emitter.onError(
                                    RuntimeException(
                                        getString2(R.string.error_send_request)
                                    )
                                )
                            }
                            else -> Unit
                        }
                    }

                    // Emits one LoadStatus per callback; the subscriber below ignores these.
                    override fun onProgressChanged(id: Int, current: Long, max: Long) {
                        emitter.onNext(LoadStatus(id, current, max))
                    }

                    // A null exception is replaced with a generic error, so onError always gets a
                    // throwable.
                    override fun onError(id: Int, e: Exception?) {
                        emitter.onError(
                            e ?: RuntimeException(
                                getString2(R.string.error_send_request)
                            )
                        )
                    }

                })
                // Runs when the stream ends or is disposed. Removing the listener first stops any
                // further callbacks from reaching a finished emitter; then the transfer itself is
                // cancelled.
                emitter.setCancellable {
                    transferObserver.cleanTransferListener()
                    transferUtility.cancel(transferObserver.id)
                }
            }

            // The empty onNext drops progress, so the view only hears about failure or completion.
            add(
                upload.observeOnMainThread()
                    .subscribe({

                    }, {
                        AppLog.e(TAG, AppLog.getStackTraceString(it))
                        if (showDialogDefault) {
                            view.dismissLoadingDialog()
                        }
                        view.showFail("UploadFileFail", it.getErrorMessage())
                    }, {
                        //  发送完成
                        AppLog.i(TAG, "complete url = $url")
                        if (showDialogDefault) {
                            view.dismissLoadingDialog()
                        }
                        // Reports the url that was passed in, because this route has no result
                        // value.
                        view.onUploadSuccess(url)
                        view.showSuccess("UploadFileSuccess", null)
                    })
            )
        }
    }

}
