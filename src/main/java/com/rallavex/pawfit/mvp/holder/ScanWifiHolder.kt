/*
 * Wraps WifiManager scanning in a receiver for SCAN_RESULTS_AVAILABLE_ACTION. start registers it
 * on the given context, startScan stores the callback and requests a scan, and stop drops the
 * callback and unregisters. The registered flag keeps repeated start or stop calls from acting
 * twice.
 */
package com.rallavex.pawfit.mvp.holder

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.rallavex.pawfit.App

/**
 * Scans the Wi-Fi networks around the phone: between [start] and [stop] each finished scan hands
 * its results to the callback of the last [startScan].
 */
class ScanWifiHolder(private val context: Context, private val app: App) {

    /**
     * Looked up anew on every access, always through the application context.
     */
    private val wifiManager: WifiManager
        get() = app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private var onResults: ((List<ScanResult>) -> Unit)? = null
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
                // orEmpty turns a null result list into an empty one.
                onResults?.invoke(wifiManager.scanResults.orEmpty())
            }
        }
    }

    fun isWifiEnabled(): Boolean = wifiManager.isWifiEnabled

    fun start() {
        if (!registered) {
            context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            registered = true
        }
    }

    @Suppress("DEPRECATION")
    fun startScan(onResults: (List<ScanResult>) -> Unit) {
        this.onResults = onResults
        wifiManager.startScan()
    }

    fun stop() {
        // Cleared even when not registered, so a later start without a new startScan delivers
        // nothing.
        onResults = null
        if (registered) {
            context.unregisterReceiver(receiver)
            registered = false
        }
    }
}
