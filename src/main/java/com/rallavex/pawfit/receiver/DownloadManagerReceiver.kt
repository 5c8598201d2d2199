/*
 * Reacts to download manager broadcasts. A finished download hands off to
 * ApkDownloader.installApk(), and a click on a download notification opens the system downloads
 * screen. The companion registers an instance for completed downloads only, and only when
 * isDebugBuild() returns false.
 */
package com.rallavex.pawfit.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.rallavex.base.ext.isAvailable
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.ApkDownloader
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.registerReceiver

/**
 * 下载的监听
 */
class DownloadManagerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or an intent with a null action is dropped here.
        val action = intent?.action ?: return
        when (action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                ApkDownloader.installApk()
            }
            DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                val pendingIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                // The activity is started from the application context rather than from an
                // Activity, and Android only allows that with FLAG_ACTIVITY_NEW_TASK.
                pendingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (pendingIntent.isAvailable){
                    getAppContext().startActivity(pendingIntent)
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun registerReceiver(app: App) {
            if (!isDebugBuild()) {
                app.registerReceiver(
                    DownloadManagerReceiver(),
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    true
                )
            }
        }
    }
}
