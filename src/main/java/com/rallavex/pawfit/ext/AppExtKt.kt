/*
 * Top-level helpers around the App singleton and Android system services. They cover current
 * activity and process lookup, permission, network and time-format checks, and wrappers that start
 * or stop services or run callbacks while catching failures. Most functions reach Android through
 * getAppContext() or getApp(), which read App.context and App.instance, so those must be set
 * before any helper runs. The service wrappers report the foreground state and the exception to
 * the app's bugReportTools and then return false instead of throwing. The run* wrappers and
 * tryToSuspend log any Throwable's stack trace through AppLog instead of rethrowing.
 */
@file:JvmName("AppExtKt")

package com.rallavex.pawfit.ext

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.IBugReportTools
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.translate.ILanguage
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

/**
 * Returns the resumed activity tracked by the app's lifecycle callbacks, or null.
 */
fun getTopActivity(): Activity? = getApp().lifeCycleCallbacks.resumedActivityWp

/**
 * True only when the current process name equals this fixed name; an empty name from
 * getProcessName() counts as not main.
 */
inline fun Application.isMainProcess() = "cn.rallavex.pawfit" == getProcessName()

/**
 * The setting holds "12" or "24", or is unset; anything but "24", including unset, counts as
 * 12-hour, and a failed lookup also gives true.
 */
fun is12HourFormat() = try {
    Settings.System.getString(getAppContext().contentResolver, Settings.System.TIME_12_24) != "24"
} catch (_: Exception) {
    true
}

/**
 * True when phoneWifiList was updated less than 65 000 ms ago, so an update 64 s ago gives true
 * and one 66 s ago gives false; it reads App.instance rather than the receiver and logs the
 * result.
 */
inline val App.isWifiAvailable get() = (System.currentTimeMillis() - App.instance.phoneWifiList.getLastUpdateTime() < 65 * 1000).apply {
    "isWifiAvailable: $this".dLog()
}

fun isDebugBuild(): Boolean = com.rallavex.pawfit.BuildConfig.DEBUG

fun App.isDuplicateSeq(seq: String, msgtype: Int, timeMillis: Long): Boolean {
    // A repeated seq returns true without calling markSeen again, so only the first sighting's
    // msgtype and timeMillis are recorded.
    if (isSeen(seq)) {
        return true
    }
    // First sighting: record seq so the next call with the same seq returns true.
    markSeen(seq, msgtype, timeMillis)
    return false
}

/**
 * Maps the legacy type of the active network to a display label.
 */
fun getNetworkTypeName(): String = when ((getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.type) {
    ConnectivityManager.TYPE_BLUETOOTH -> "BlueTooth"
    ConnectivityManager.TYPE_WIFI -> "WiFi"
    ConnectivityManager.TYPE_DUMMY -> "Dummy"
    ConnectivityManager.TYPE_ETHERNET -> "Ethernet"
    ConnectivityManager.TYPE_MOBILE -> "Mobile"
    ConnectivityManager.TYPE_MOBILE_DUN -> "MobileDun"
    ConnectivityManager.TYPE_MOBILE_HIPRI -> "MobileHipri"
    ConnectivityManager.TYPE_MOBILE_MMS -> "MobileMms"
    ConnectivityManager.TYPE_MOBILE_SUPL -> "MobileSupl"
    ConnectivityManager.TYPE_VPN -> "VPN"
    ConnectivityManager.TYPE_WIMAX -> "WiMax"
    // no network type
    -1 -> "None"
    else -> "Unknown"
}

fun cancelAllNotifications() {
    (getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
}

/**
 * Each check uses App.context; with no permissions passed, any() gives false, while
 * hasAllPermissions gives true for the same empty input.
 */
fun hasAnyPermission(vararg permissions: String): Boolean {
    return permissions.any { ContextCompat.checkSelfPermission(App.context, it) == PackageManager.PERMISSION_GRANTED }
}

fun hasAllPermissions(vararg permissions: String): Boolean {
    return permissions.all { ContextCompat.checkSelfPermission(App.context, it) == PackageManager.PERMISSION_GRANTED }
}

/**
 * Without a network a toast is shown even when runnable is null; with a network, a null runnable
 * does nothing.
 */
fun runIfNetworkAvailable(runnable: (() -> Unit) ?= null) {
    if (NetworkUtil.isNetworkAvailable()) {
        runnable?.invoke()
    } else {
        getAppContext().showToastRes(R.string.Network_unavailable)
    }
}

inline val currentLanguage: ILanguage get() = LanguageBuilder.currentLanguage()

inline fun runSafely(callback: () -> Unit) {
    try {
        callback()
    } catch (e: Throwable) {
        AppLog.error(AppLog.getStackTraceString2(e))
    }
}

/**
 * A null result means either that the callback failed or that it returned null.
 */
inline fun <T> runCatchingOrNull(callback: () -> T) : T? {
    return try {
        callback()
    } catch (e: Throwable) {
        AppLog.error(AppLog.getStackTraceString2(e))
        null
    }
}

suspend inline fun tryToSuspend(callback: suspend () -> Unit) {
    try {
        callback()
    }catch (e: Throwable) {
        AppLog.error(AppLog.getStackTraceString2(e))
    }
}

fun Context.getProcessName(): String {
    val pid = Process.myPid()
    // Returns "" when the service, the process list or an entry matching this pid is missing.
    return (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { activityManager ->
        activityManager.runningAppProcesses?.firstOrNull {
            it.pid == pid
        }?.processName ?: ""
    } ?: ""
}

fun Context.startForegroundServiceSafely(intent: Intent): Boolean {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the started service must itself call startForeground.
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        return true
    } catch (e: Exception) {
        // Any failure is reported with the foreground state and yields false instead of propagating.
        getApp().bugReportTools.log(this, IBugReportTools.FRONT_END_KEY, getApp().isFrontEnd.toString())
        getApp().bugReportTools.pushErr(e)
        return false
    }
}

/**
 * On Android O and later the service is only started while the app is in the foreground (isFrontEnd).
 */
fun Context.startServiceSafely(intent: Intent): Boolean {
    try {
        if (getApp().isFrontEnd || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(intent)
            return true
        }
    } catch (e: Exception) {
        getApp().bugReportTools.log(this, IBugReportTools.FRONT_END_KEY, getApp().isFrontEnd.toString())
        getApp().bugReportTools.pushErr(e)
        return false
    }
    // Reached when the app is in the background on O or later; the start is skipped and nothing is
    // reported.
    return false
}

fun Context.stopServiceSafely(intent: Intent): Boolean {
    try {
        stopService(intent)
        return true
    } catch (e: Exception) {
        getApp().bugReportTools.log(this, IBugReportTools.FRONT_END_KEY, getApp().isFrontEnd.toString())
        getApp().bugReportTools.pushErr(e)
        return false
    }
}

fun isWifiConnected(): Boolean {
    val mainConnectivityManager =
        getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mainWifi = mainConnectivityManager.activeNetworkInfo

    if (mainWifi != null) {
        // Only an active WiFi network counts; no active network gives false.
        return mainWifi.type == ConnectivityManager.TYPE_WIFI
    }
    return false
}

fun getAppContext(): Context {
    return App.context
}

fun getCurrentUserRecord(): UserRecord {
    return AppUser.getInstance()
}

fun getApp():com.rallavex.pawfit.App{
    return com.rallavex.pawfit.App.instance
}

fun getVersionName(): String{
    return try {
        // Empty when the package lookup throws or versionName is null.
        App.context.packageManager.getPackageInfo(App.context.packageName,0).versionName ?: ""
    } catch (e: Exception){
        ""
    }
}

