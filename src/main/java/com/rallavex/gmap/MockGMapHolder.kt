/*
 * Supplies the mock Google map variant of IMapHolder. It hands out a MockGMapFragment, turns that
 * fragment's ready notification into an IMap for the caller, and reverse-geocodes coordinates into
 * a single address line. getMapAsync must receive the fragment from getFragment, because it casts
 * it and registers itself there. When the fragment reports ready, the stored OnMapCallback
 * receives a MockGMap. destroy drops the stored callback, so later ready events reach no one.
 */
package com.rallavex.gmap

import android.content.Context
import android.location.Geocoder
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.rallavex.imap.AddressResult
import com.rallavex.imap.ILatLng
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.IMapHolder
import com.rallavex.imap.OnMapCallback
import com.rallavex.imap.mockmap.MockMapView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MockGMapHolder : IMapHolder,
    OnMockMapReadyCallback {

    override fun getProviderName(): String = "MockGMap"

    override suspend fun getAddress(
        context: Context,
        latLng: ILatLng?,
        lang: String
    ): AddressResult {
        // For null or invalid coordinates, geocoding is skipped and a result with no address is
        // returned.
        if (latLng == null || !latLng.isValid()) return AddressResult.create(latLng)

        // 使用 Geocoder 查询地址，最多尝试三次
        return withContext(Dispatchers.IO) {
            // After each attempt that yields no address, including the third, the loop waits 200
            // ms times the attempt number (200, 400, then 600 ms). A thrown exception skips that
            // wait through continue.
            for (i in 1..3) {
                try {
                    val addressList = Geocoder(context).getFromLocation(
                        latLng.latitudeValue,
                        latLng.longitudeValue,
                        1
                    )
                    if (addressList != null && addressList.isNotEmpty()) {
                        val address = addressList[0]
                        val addrBuilder = StringBuilder()
                        val tmpList = mutableListOf<String>()
                        // Parts run from most specific to country. For example, "12", "Main St",
                        // null, "Springfield", "Springfield" become "12 Main St Springfield".
                        addrBuilder.appendPart(tmpList, address.subThoroughfare)
                        addrBuilder.appendPart(tmpList, address.thoroughfare)
                        addrBuilder.appendPart(tmpList, address.subLocality)
                        addrBuilder.appendPart(tmpList, address.locality)
                        addrBuilder.appendPart(tmpList, address.subAdminArea)
                        addrBuilder.appendPart(tmpList, address.adminArea)
                        addrBuilder.appendPart(tmpList, address.countryName)
                        if (addrBuilder.isNotEmpty()) {
                            return@withContext AddressResult.createWithAddress(
                                addrBuilder.toString(),
                                latLng
                            )
                        }
                    }
                } catch (e: Exception) {
                    continue
                }
                delay(200L * i)
            }

            // A null here means every attempt failed, and the elvis operator turns it into the
            // result with no address.
            return@withContext null
        }
            ?: AddressResult.create(latLng)
    }

    private fun StringBuilder.appendPart(list: MutableList<String>, part: String?) {
        if (part.isNullOrEmpty()) return

        // Only the last kept part is compared, so repeats that are not next to each other are
        // kept.
        if (list.isNotEmpty() && part == list.last()) return

        if (isNotEmpty()) append(' ')
        list.add(part)
        append(part)
    }

    private var mapCallback: OnMapCallback? = null

    override fun getMapAsync(fragment: Fragment, callback: OnMapCallback) {
        // Throws ClassCastException for any other fragment type.
        val mockFragment = fragment as MockGMapFragment
        this.mapCallback = callback
        mockFragment.mapReadyCallback = this
    }

    override fun onMapReady(
        googleMap: GoogleMap,
        mockMapView: MockMapView
    ) {
        // Does nothing if destroy has already cleared the callback.
        mapCallback?.onMapReady(MockGMap.create(googleMap, mockMapView))
    }

    override fun destroy() {
        mapCallback = null
    }

    override fun onResume() {

    }

    override fun createLocationRequest(context: Context): ILocationRequest {
        return GLocationRequest(context)
    }

    override fun getFragment(): MockGMapFragment {
        return MockGMapFragment()
    }
}
