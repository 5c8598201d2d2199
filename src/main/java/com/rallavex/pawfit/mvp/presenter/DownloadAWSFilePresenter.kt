/*
 * Downloads a file with the AWS TransferUtility and turns the transfer's listener callbacks into
 * an RxJava Observable of LoadStatus progress values. Disposing the subscription, which add()
 * keeps in the delegated disposables holder, removes the listener and cancels the transfer.
 * Completion reports success to the view. Failures are split into a missing-file case and a
 * general failure case, named by strings passed to showFail.
 */
package com.rallavex.pawfit.mvp.presenter

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.DownloadAWSFileContract
import com.rallavex.pawfit.mvp.model.jsonbean.LoadStatus
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import java.io.File

class DownloadAWSFilePresenter(
    private val view: DownloadAWSFileContract.IView,
    private val transferUtility: TransferUtility
) : DownloadAWSFileContract.Presenter, IDisposables by IDisposablesImpl() {


    override fun downloadFile(url: String, file: File) {
        add(Observable.create<LoadStatus> { emitter ->
            transferUtility.download(url, file)
                .also { o -> emitter.setCancellable { o.cleanTransferListener(); transferUtility.cancel(o.id) } }
                .setTransferListener(object : TransferListener {

                    override fun onStateChanged(id: Int, state: TransferState?) {
                        Logger.t(TAG).d("status = $state")
                        when (state) {
                            TransferState.COMPLETED -> emitter.onComplete()

                            // Network waits count as failures too, so a lost connection ends the
                            // download with an error instead of leaving it paused. The isDisposed
                            // check skips cancelling and erroring once the stream has already
                            // ended.
                            TransferState.PENDING_NETWORK_DISCONNECT,
                            TransferState.FAILED,
                            TransferState.WAITING_FOR_NETWORK,
                            TransferState.CANCELED -> {
                                if (!emitter.isDisposed) {
                                    transferUtility.cancel(id)
                                    emitter.onError(RuntimeException(R.string.error_send_request.getString2()))
                                }
                            }
                            else -> {}
                        }
                    }

                    // Progress values are emitted, but the subscriber's onNext handler below
                    // ignores them.
                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        emitter.onNext(LoadStatus(id, bytesCurrent, bytesTotal))
                    }

                    override fun onError(id: Int, ex: Exception?) {
                        emitter.onError(ex ?: RuntimeException(R.string.error_send_request.getString2()))
                    }
                })
        }.subscribe({
            //加载状态
        }, {
            // An S3 404 means the object is absent and is reported as DownloadFileMiss. Any other
            // error, including the fallback RuntimeException, is reported as DownloadFileFail.
            if (it is AmazonS3Exception && it.statusCode == 404) {
                view.showFail("DownloadFileMiss", it.getErrorMessage())
            } else {
                view.showFail("DownloadFileFail", it.getErrorMessage())
            }
        })
        {
            view.showSuccess("DownloadFileSuccess")
        })
    }


    companion object {
        const val TAG = "DownloadAwsFile"
    }

}
