/*
 * Bridges an OkHttp asynchronous call back into a suspended coroutine and writes a successful
 * response body to a file. Every path resumes the wrapper with an HttpResponse. A 200 with a body
 * gives Content holding the file. Transport failures, a missing body, copy failures and any other
 * status code give Error.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.HttpCodeException
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DownloadCallback(
    private val wrapper: ContinuationWrapper<HttpResponse<File>>,
    private val file: File
) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppLog.errorWithTag(
            TransFileUtils.TAG,
            AppLog.getStackTraceString2(e)
        )
        // Transport failures such as timeouts or an unreachable host arrive here, never in
        // onResponse, and are passed on unchanged as the Error cause.
        wrapper.resume(HttpResponse.Error<File>(e))
    }

    override fun onResponse(call: Call, response: Response) {
        AppLog.infoWithTag(
            TransFileUtils.TAG,
            "onResponse ${response.code} $response"
        )
        if (response.code == 200) {
            try {
            response.body?.byteStream()
                ?.let { inputStream ->
                    inputStream.use {
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        // FileOutputStream truncates any existing content, so the file holds only
                        // this body, and the output stream is closed before the file is reported.
                        FileOutputStream(file).use { output ->
                            while (true) {
                                val byte = it.read()
                                if (byte == -1) {
                                    break
                                }
                                output.write(byte)
                            }
                        }
                        wrapper.resume(HttpResponse.Content(file))
                    }
                } ?: let {
                // A 200 with no body is reported as an error carrying an IllegalArgumentException.
                wrapper.resume(HttpResponse.Error<File>(IllegalArgumentException()))
            }
            } catch (e: IOException) {
                // Covers failures while creating the file or copying the stream, for example a
                // connection dropped partway through the body.
                AppLog.errorWithTag(
                    TransFileUtils.TAG,
                    AppLog.getStackTraceString2(e)
                )
                wrapper.resume(HttpResponse.Error<File>(e))
            }
        } else if (response.code == 403 || response.code == 404) {
            // 403 and 404 both map to NotFound, and the response is closed here because its body
            // is never read.
            response.close()
            wrapper.resume(HttpResponse.Error<File>(HttpCodeException.NotFound))
        } else {
            // Any other status, for example 500 or 204, ends as Unknown.
            response.close()
            wrapper.resume(HttpResponse.Error<File>(HttpCodeException.Unknown))
        }
    }
}
