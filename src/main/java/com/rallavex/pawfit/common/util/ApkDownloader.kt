/*
 * Downloads an update APK through the system DownloadManager to a fixed file and then launches its
 * installer. download cancels any earlier download it started, enqueues a new one and keeps its
 * id. installApk clears that id and opens the file if it exists.
 */
package com.rallavex.pawfit.common.util

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.mvp.ui.translate.ChineseLanguage
import java.io.File

object ApkDownloader {

    private var currentDownloadId: Long? = null

    private fun enqueueDownload(url: String): Long {
        val uri = Uri.parse(url)
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        }
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Removes any earlier APK so the new download writes to the same fixed path.
        if (apkFile.exists()) {
            apkFile.delete()
        }
        request.setMimeType("application/vnd.android.package-archive")
        request.setDestinationUri(Uri.fromFile(apkFile))
        request.allowScanningByMediaScanner()
        if (getCurrentLanguage() is ChineseLanguage) {
            request.setTitle("Acme更新")
        } else {
            request.setTitle("Acme update")
        }
        if (sdk >= Build.VERSION_CODES.N) {
            // Lets the download start without waiting for the device to be idle or charging.
            request.setRequiresDeviceIdle(false)
            request.setRequiresCharging(false)
        }
        return downloadManager.enqueue(request)
    }

    /**
     * Recomputed on each access; the fixed name means each download replaces the last one.
     */
    private val apkFile: File
        get() = File(StoreConstant.getDownloadDir(), "Acme.apk")

    private val downloadManager: DownloadManager
        get() = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    fun cancelDownload(downloadId: Long?) {
        if (downloadId != null) {
            // Exceptions from remove are swallowed, so download() goes on to enqueue even if
            // cancelling fails.
            try {
                downloadManager.remove(downloadId)
            } catch (e: Exception) {
                // 取消失败时忽略
            }
        }
    }

    fun installApk() {
        currentDownloadId = null
        // Only the file's existence is checked, so call this after the download has finished.
        if (!apkFile.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Android_N_Utils.getFileUri(apkFile), "application/vnd.android.package-archive")
        // NEW_TASK is required because the activity is started from the application context; the
        // read grant lets the installer open the file Uri on API 24+.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        appContext.startActivity(intent)
    }

    fun download(url: String) {
        StoreConstant.ensureDownloadDir()
        cancelDownload(currentDownloadId)
        currentDownloadId = enqueueDownload(url)
    }
}
