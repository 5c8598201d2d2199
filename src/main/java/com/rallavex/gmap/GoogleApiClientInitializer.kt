/*
 * Acts as a function that builds a GoogleApiClient for the given context with the location
 * services API added.
 */
package com.rallavex.gmap

import android.content.Context
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

/**
 * 创建带有定位 API 的 GoogleApiClient
 */
internal class GoogleApiClientInitializer(private val context: Context) : () -> GoogleApiClient {

    override fun invoke(): GoogleApiClient {
        // Each call builds a new client and does not connect it.
        return GoogleApiClient.Builder(
            context
        )
            .addApi(LocationServices.API)
            .build()
    }
}
