/*
 * Connects the shared map interfaces to Google Maps. It hands out a SupportMapFragment, forwards
 * the map-ready event and turns coordinates into a one-line address. getMapAsync must run before
 * the map is ready, because it stores the OnMapCallback that onMapReady later hands the wrapped
 * GoogleMap to. destroy clears that callback, so a ready event that arrives afterwards is dropped.
 * getAddress runs the platform Geocoder on the IO dispatcher for up to three attempts, and falls
 * back to a result built from the coordinate alone.
 */
package com.rallavex.gmap

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.rallavex.imap.AddressResult
import com.rallavex.imap.ILatLng
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.IMapHolder
import com.rallavex.imap.OnMapCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class GMapHolder : IMapHolder, OnMapReadyCallback {

    override fun getProviderName(): String = "GMap"

    private var mapCallback: OnMapCallback? = null

    override suspend fun getAddress(context: Context, latLng: ILatLng?, lang: String): AddressResult {
        // Null or invalid coordinates skip the lookup and return the coordinate-only result at
        // once.
        if (latLng == null || latLng.isValid().not()) return AddressResult.create(latLng)
        withContext(Dispatchers.IO) {
            var tries = 1

            // Geocoder lookups can fail transiently, so retry with a growing delay
            while (tries < 4) {
                try {
                    val addresses: MutableList<Address>? =
                        Geocoder(context).getFromLocation(latLng.latitudeValue, latLng.longitudeValue, 1)

                    addresses?.let {
                        if (it.isNotEmpty()) {
                            val address = it[0]

                            // sb 用于构建地址字符串
                            val sb = StringBuilder()
                            val parts = ArrayList<String>()

                            appendPart(sb, parts, address.subThoroughfare)
                            appendPart(sb, parts, address.thoroughfare)
                            appendPart(sb, parts, address.subLocality)
                            appendPart(sb, parts, address.locality)
                            appendPart(sb, parts, address.subAdminArea)
                            appendPart(sb, parts, address.adminArea)
                            appendPart(sb, parts, address.countryName)
                            // This non-local return leaves withContext with the address. An
                            // address whose parts are all empty counts as a miss and is retried.
                            if (sb.isNotEmpty()) return@withContext AddressResult.createWithAddress(sb.toString(), latLng)
                        }
                    }
                } catch (ignore: Exception) {
                }
                // With tries at 1, 2 and 3, the waits after a failed or empty attempt are 200, 400
                // and 600 ms, so three misses add up to 1.2 s of waiting.
                delay(200L * tries)
                tries++
            }

            // null means every attempt missed, so execution falls through to the coordinate-only
            // result.
            null
        }?.let {
            return it
        }

        return AddressResult.create(latLng)
    }

    /**
     * Joins parts with single spaces and skips null or empty values. It also skips a value equal
     * to the one just added: locality "Springfield" followed by subAdminArea "Springfield" appears
     * once, but a repeat with another part between them is kept.
     */
    private fun appendPart(sb: StringBuilder, list: ArrayList<String>, value: String?) {
        if (value.isNullOrEmpty()) return

        if (list.isNotEmpty() && value == list.last()) return

        if (sb.isNotEmpty()) {
            sb.append(' ')
        }
        list.add(value)
        sb.append(value)
    }

    /**
     * The fragment must be a SupportMapFragment, such as one from getFragment; any other type
     * throws ClassCastException at the cast.
     */
    override fun getMapAsync(fragment: Fragment, callback: OnMapCallback) {
        (fragment as SupportMapFragment).apply {
            this@GMapHolder.mapCallback = callback
            this.getMapAsync(this@GMapHolder)
        }
    }

    override fun onResume() {

    }

    override fun destroy() {
        mapCallback = null
    }

    override fun getFragment(): SupportMapFragment {
        // Each call builds a new fragment.
        return SupportMapFragment()
    }

    override fun createLocationRequest(context: Context): ILocationRequest {
        return GLocationRequest(context)
    }

    override fun onMapReady(map: GoogleMap) {
        mapCallback?.onMapReady(GMap.create(map))
    }
}
