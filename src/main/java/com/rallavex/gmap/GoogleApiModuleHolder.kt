package com.rallavex.gmap

import android.content.Context
import com.google.android.gms.common.api.GoogleApiClient

/**
 * Keeps the location API client that GoogleApiClientInitializer builds; it is built on first use
 * and connected only while a location request runs.
 */
class GoogleApiModuleHolder(context: Context) {

    private val client: GoogleApiClient by lazy(GoogleApiClientInitializer(context))

    fun connect() {
        if (!client.isConnected && !client.isConnecting) {
            client.connect()
        }
    }

    fun disconnect() {
        if (client.isConnected || client.isConnecting) {
            client.disconnect()
        }
    }
}
