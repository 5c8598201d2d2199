package com.rallavex.pawfit

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Follows the phone's default network while the main screen runs: each change (a network coming
 * up or going away) stamps App.lastNetworkTime, the time the network was last seen, which the
 * Bluetooth location checks compare against.
 */
class ConnectivityMonitor(private val app: App) {

    private var callback: ConnectivityManager.NetworkCallback? = null

    private val connectivityManager: ConnectivityManager?
        get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun start() {
        // A second start while registered keeps the one callback.
        if (callback != null) return
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                app.lastNetworkTime = System.currentTimeMillis()
            }

            override fun onLost(network: Network) {
                app.lastNetworkTime = System.currentTimeMillis()
            }
        }
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        callback = networkCallback
    }

    fun stop() {
        val networkCallback = callback ?: return
        callback = null
        connectivityManager?.unregisterNetworkCallback(networkCallback)
    }
}
