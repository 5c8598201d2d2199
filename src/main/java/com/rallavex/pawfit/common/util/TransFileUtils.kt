/*
 * Wraps OkHttp downloads and S3 TransferUtility uploads as suspend functions. Each one suspends
 * the caller, starts the asynchronous transfer and hands the continuation to a callback or
 * listener, which resumes it with an HttpResponse.
 */
package com.rallavex.pawfit.common.util

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request

object TransFileUtils {

    const val TAG = "TransFileUtils"

    /**
     * Builds a new client for each call, with 60-second connect, read and write timeouts, and
     * enqueues the request. The coroutine stays suspended until DownloadCallback resumes it after
     * writing the body to the given file.
     */
    suspend fun downloadFile(url: String, file: File): HttpResponse<File> {
        AppLog.infoWithTag(
            TAG,
            "start download $url"
        )
        return suspendCancellableCoroutine {
            val wrapper = ContinuationWrapper(it)
            val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder()
                .url(url)
                .build()
            client.newCall(request).enqueue(DownloadCallback(wrapper, file))
        }
    }

    suspend fun uploadAWSFile(
        transferUtility: TransferUtility,
        url: String,
        file: File
    ): HttpResponse<String> {
        // The url value is passed as the upload's first argument and comes back as the Content on
        // completion, while the listener deletes the transfer record in the failure states.
        return suspendCancellableCoroutine {
            val wrapper = ContinuationWrapper(it)
            transferUtility.upload(url, file)
                .setTransferListener(UploadTransferListener(wrapper, url, transferUtility))
        }
    }


}
