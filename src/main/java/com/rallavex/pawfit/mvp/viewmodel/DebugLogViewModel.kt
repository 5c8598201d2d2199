/*
 * Zips the app's logs and uploads the archive to S3 through the injected TransferUtility, skipping
 * the upload if the last successful one was less than 12 hours ago. Both public entry points
 * launch in viewModelScope and share suspendUpload. upload reports the outcome as tagged success
 * or error values, while uploadWithCallback hands it to the caller's lambda.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.FileLog
import com.rallavex.pawfit.common.util.FileOperator
import com.rallavex.pawfit.common.util.TransFileUtils
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugLogViewModel(
    private val transferUtility: TransferUtility,
    private val recordDataRepository: RecordDataRepository
) : TagStatusNoLiveViewModel() {

    /**
     * Any exception from zipping, copying or uploading is logged under TAG and returned as
     * HttpResponse.Error, so callers get failures as a value instead of a throw.
     */
    private suspend fun uploadToAws(): HttpResponse<String> {
        return try {
            val srcFile = FileLog.zipLogs()
            val description = srcFile.canonicalPath
            // A copy of the zip is also placed in the files directory, but the upload below still
            // reads the original srcFile.
            FileOperator.copy(srcFile.canonicalPath, StoreConstant.filesDirFolder().canonicalPath)
            StoreConstant.filesDirFolder().canonicalPath
            StoreConstant.toAbsoluteUrl(StoreConstant.androidLogFilePath("log.zip"))

            // The upload always goes to the same fixed log.zip path under the Android log folder.
            return TransFileUtils.uploadAWSFile(
                transferUtility,
                StoreConstant.androidLogFilePath("log.zip"),
                srcFile
            ).also {
                "_uploadToAws $it ${it.describe()}"

            }
        } catch (e: Throwable) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            HttpResponse.Error(e)
        }
    }

    private suspend fun suspendUpload(callback : (Throwable?) -> Unit) {
        // The 12-hour window is 12 × 60 × 60 × 1000 = 43200000 ms, and this same `now` is later
        // stored in petId on success.
        val now = System.currentTimeMillis()
        "time = ${now - recordDataRepository.lastLogUploadTime}"
        // Within 12 hours of the last successful upload, report success without uploading
        if (now - recordDataRepository.lastLogUploadTime < 43200000) {
            delay(1000)
            callback(null)
            return
        }
        // withContext runs the zip and upload work on the IO pool, then resumes on the launching
        // dispatcher, so callbacks run on viewModelScope's main dispatcher.
        val response: HttpResponse<String> = withContext(Dispatchers.IO) {
            uploadToAws()
        }
        // Only Content and Error are handled, so any other response kind ends without calling
        // callback.
        if (response is HttpResponse.Content) {
            // Only a successful upload restarts the 12-hour window, so after a failure the next
            // call tries again.
            recordDataRepository.lastLogUploadTime = now
            callback(null)
        } else if (response is HttpResponse.Error) {
            callback(response.error)
        }
    }

    fun upload() {
        viewModelScope.launch {
            // A null throwable means either a new upload succeeded or one was skipped inside the
            // 12-hour window, and both cases post UPLOAD_SUCCESS_TAG.
            suspendUpload {
                if (it == null) {
                    tagSuccess.setNoLiveValue(TagSuccess(UPLOAD_SUCCESS_TAG))
                } else {
                    tagError.setNoLiveValue(TagThrowable(UPLOAD_ERROR_TAG, it))
                }
            }
        }
    }

    /**
     * Runs the same flow as upload, but passes null or the failure to the caller's lambda instead
     * of posting tagged values.
     */
    fun uploadWithCallback(callback: (Throwable?) -> Unit) {
        viewModelScope.launch {
            suspendUpload(callback)
        }
    }

    companion object {
        const val TAG = "DebugLogViewModel"
        const val UPLOAD_SUCCESS_TAG = "UploadLogSuccess"
        const val UPLOAD_ERROR_TAG = "UploadLogError"
    }

}
