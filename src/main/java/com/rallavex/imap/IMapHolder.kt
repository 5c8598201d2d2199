package com.rallavex.imap

import android.content.Context
import androidx.fragment.app.Fragment

interface IMapHolder {
    fun getFragment(): Fragment

    fun createLocationRequest(context: Context) : ILocationRequest

    fun destroy()

    /**
     * Suspending, so it must be called from a coroutine. latLng may be null.
     */
    suspend fun getAddress(context: Context, latLng: ILatLng?, lang: String) : AddressResult

    fun getMapAsync(fragment: Fragment, callback: OnMapCallback)

    fun getProviderName() : String

    fun onResume()
}
