package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.DownloadFileContract
import io.reactivex.Observable
import java.io.File
import java.net.URL

class DownloadFilePresenter(
    private val view: DownloadFileContract.IView
) : DownloadFileContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * Copies the body at url into file. The callback gets true once the whole body is written;
     * on any failure the partial file is deleted and it gets false.
     */
    override fun downloadToFile(url: String, file: File, callback: (Boolean) -> Unit) {
        Observable.fromCallable {
            file.parentFile?.mkdirs()
            URL(url).openStream().use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            true
        }
            .subscribeOnIo()
            .observeOnMainThread()
            .subscribe({
                callback(true)
            }, {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(it))
                file.delete()
                callback(false)
            })
            .also { add(it) }
    }

    companion object {
        private const val TAG = "DownloadFilePresenter"
    }
}
