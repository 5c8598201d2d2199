/*
 * Adapts the AMap SDK to IMapHolder. getMapAsync only stores the fragment and callback, and the
 * map is bound on a later onResume, which wraps it with DMap.create and passes it to the callback.
 * getAddress does reverse geocoding on the IO dispatcher with retries.
 */
package com.rallavex.amap

import android.content.Context
import androidx.fragment.app.Fragment
import com.amap.api.maps.AMap
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.rallavex.imap.AddressResult
import com.rallavex.imap.ILatLng
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.IMapHolder
import com.rallavex.imap.OnMapCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DMapHolder : IMapHolder {
    override fun getProviderName(): String = "DMap"
    private var fragment: Fragment? = null
    private var callback: OnMapCallback? = null
    private var map: AMap? = null
    /**
     * Does nothing once a map is held, or when the fragment is not a TextureSupportMapFragment or
     * has no map yet, so repeated resumes report the map at most once.
     */
    private fun bindMap(fragment: Fragment) {
        if (map != null) {
            return
        }
        val amap = (fragment as? TextureSupportMapFragment)?.map ?: return
        map = amap
        callback?.onMapReady(DMap.create(amap, fragment.requireContext()))
    }

    /**
     * An absent or invalid point returns at once without a query. Otherwise up to three attempts
     * run, and a blank formatted address still counts as an answer.
     */
    override suspend fun getAddress(context: Context, latLng: ILatLng?, lang: String): AddressResult {
        if (latLng == null || !latLng.isValid()) {
            return AddressResult.create(latLng)
        }
        return withContext(Dispatchers.IO) {
            repeat(3) {
                try {
                    // The language is set on the shared ServiceSettings instance before each
                    // attempt, so it is global rather than tied to this query.
                    if (lang == "zh") {
                        ServiceSettings.getInstance().language = "zh-CN"
                    } else {
                        ServiceSettings.getInstance().language = "en"
                    }
                    // 执行地址解析查询
                    val geocodeSearch = GeocodeSearch(context)
                    val latLonPoint = LatLonPoint(latLng.latitudeValue, latLng.longitudeValue)
                    val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
                    val result: RegeocodeAddress = geocodeSearch.getFromLocation(query)
                    return@withContext if (!result.formatAddress.isNullOrBlank()) {
                        AddressResult.createWithAddress(result.formatAddress, latLng)
                    } else {
                        AddressResult.create(latLng)
                    }
                } catch (e: Exception) {
                    //ignore
                }
                // Reached only after a failed attempt. It waits 200, 400, then 600 ms, so three
                // failures cost about 1.2 s before the null falls through to a bare result.
                delay(200L * (it + 1))
            }
            return@withContext null
        } ?: AddressResult.create(latLng)
    }

    override fun getFragment(): Fragment {
        return TextureSupportMapFragment()
    }

    override fun getMapAsync(fragment: Fragment, callback: OnMapCallback) {
        this.callback = callback
        this.fragment = fragment
    }

    override fun destroy() {
        fragment = null
        callback = null
    }

    override fun createLocationRequest(context: Context): ILocationRequest {
        return DLocationRequest(context)
    }

    override fun onResume() {
        fragment?.let {
            bindMap(it)
        }
    }

}
