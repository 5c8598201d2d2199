/*
 * Uploads a local file to Alibaba Cloud OSS with short-lived STS credentials and returns the
 * object's URL. uploadFile gets a credential payload from UserApi through getOrRefreshSts and
 * prefixes the target path with the app directory. It then passes the file, path and credentials
 * to upload, which runs the OSS call on the IO dispatcher, logs OSS errors and rethrows them.
 */
package com.rallavex.pawfit.common.util

import android.net.Uri
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.mvp.model.jsonbean.AliStsData
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * @Description 上传文件工具类
 */
class FileUploadUtils(private val userApi: UserApi) {

    companion object {
        /**
         * Tag shared by every log line in this class.
         */
        const val TAG = "AliyunUploadUtils"
    }

    /**
     * 获取阿里Oss STS临时令牌
     */
    private suspend fun getOrRefreshSts(uid: String, sid: String): AliStsData {
        val aliStsToken = userApi.getAliStsToken(uid, sid)!!
        // Both branches parse into the same AliStsData. Non-JSON text is first passed through
        // ZlibTools.decompressFromBase64.
        return if (aliStsToken.isJson()) {
            AppLog.debugWithTag(TAG, "sts received")
            GsonsHolder.getConvertor().fromJson<AliStsData>(aliStsToken, object : TypeToken<AliStsData>() {}.type)
        } else {
            // 非JSON时为Base64编码的内容
            AppLog.debugWithTag(TAG, "sts received")
            GsonsHolder.getConvertor().fromJson<AliStsData>(
                ZlibTools.decompressFromBase64(aliStsToken),
                object : TypeToken<AliStsData>() {}.type
            )
        }
    }

    private suspend fun upload(file: File, fileUrl: String, sts: AliStsData) {
        // putObject blocks until the upload finishes, so the whole request runs on the IO
        // dispatcher instead of the caller's thread.
        withContext(Dispatchers.IO) {
            try {
                val objectUrl = fileUrl
                val credentialProvider = OSSStsTokenCredentialProvider(
                    sts.accessKeyId, sts.accessKeySecret, sts.securityToken
                )
                // A new client is built on every upload from the freshly fetched endpoint and
                // credentials.
                val oss = OSSClient(App.instance, sts.endpoint, credentialProvider)
                val put = PutObjectRequest(sts.bucketName, objectUrl, Uri.fromFile(file))
                oss.putObject(put)
            } catch (e: ClientException) {
                // 本地异常如网络异常等
                AppLog.errorWithTag(TAG, "ClientException\n${AppLog.getStackTraceString2(e)}")
                // Rethrown after logging so that uploadFile can wrap it in an IOException.
                throw e
            } catch (e: ServiceException) {
                // 服务异常
                AppLog.errorWithTag(TAG, "ServiceException\n${AppLog.getStackTraceString2(e)}")
                AppLog.errorWithTag("RequestId", e.requestId)
                AppLog.errorWithTag("ErrorCode", e.errorCode)
                AppLog.errorWithTag("HostId", e.hostId)
                AppLog.errorWithTag("RawMessage", e.rawMessage)
                throw e
            }
        }
    }

    /**
     * @param file       上传的文件
     * @param url        上传到OSS后的地址
     */
    suspend fun uploadFile(
        file: File,
        url: String,
        uid: String,
        sid: String,
    ): String {
        // The credential fetch sits outside the try. A null API response, which fails the !! in
        // getOrRefreshSts, or a parse failure reaches the caller as its own exception rather than
        // as an IOException.
        val sts = getOrRefreshSts(uid, sid)
        // The app directory and url are joined with no separator. The same full key is used both
        // for the upload and for the returned URL.
        val filenameURL = AliyunCommon.getAppDir() + url
        try {
            upload(file, filenameURL, sts)
            return sts.getObjectUrl(filenameURL)
        } catch (e: CancellationException) {
            // Cancellation is rethrown untouched so coroutine cancellation keeps working instead
            // of becoming an IOException.
            throw e
        } catch (e: Throwable) {
            // Every other upload failure, including the rethrown OSS exceptions, reaches the caller as an
            // IOException carrying the original exception as its cause.
            throw IOException(e)
        }
    }

}
