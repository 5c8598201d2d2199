/*
 * Opens a route to a named destination in one of three external map apps. Each app gets its own
 * deep-link URI, which is sent as an ACTION_VIEW intent. Each navigate function chooses a driving
 * or walking mode from the destination's distance to the last location held by the app's record
 * repository. It returns whether an activity was actually started. The ToMapAction objects in
 * navActions wrap these functions, adding a display name and a toast when the app cannot be
 * opened.
 */
package com.rallavex.pawfit.value

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.rallavex.amap.toLatLng
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.distance
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.model.jsonbean.ToMapAction

object MapNaviUtils {
    /**
     * Listed in the order Amap, Baidu, Tencent, which is the order any caller iterating this list
     * sees.
     */
    val navActions = listOf<ToMapAction>(
        DMapNavAction,
        BDMapNavAction,
        TxMapNavAction
    )

    /**
     * Returns false instead of throwing. An intent whose isAvailable is false is never started,
     * and runCatching turns any exception from the check or from startActivity into false.
     */
    private fun Context.startIfResolvable(intent: Intent): Boolean {
        return runCatching {
            if (intent.isAvailable) {
                startActivity(intent)
                true
            } else {
                false
            }
        }.getOrDefault(false)
    }

    /**
     * A missing or invalid last location counts as far, so the caller's mode falls back to
     * driving. Otherwise the point is far only when distance() from the last location to it
     * exceeds 0.7.
     */
    private fun ILatLng.isFarFromCurrent(): Boolean {
        val recordRepository = App.instance.recordRepository
        val currLatLng = recordRepository.lastLocation
        return currLatLng == null
                || !currLatLng.isValid()
                || (currLatLng.distance(this) > 0.7)
    }

    fun navigateWithBaidu(context: Context, name: String, latlng: ILatLng): Boolean {
        //百度地图
        val uri = Uri.Builder()
            .scheme("baidumap")
            .authority("map")
            .path("/direction")
            .appendQueryParameter("src", "com.example.petapp")
            .appendQueryParameter(
                "coord_type",
                "gcj02"
            )//百度地图指定经纬度后，指定gcj02表示传入的是国测局经纬度
            .appendQueryParameter("mode", if (latlng.isFarFromCurrent()) "driving" else "walking")
            .appendQueryParameter("type", "DEFAULT")
            .appendQueryParameter(
                "destination",
                "latlng:${latlng.latitudeValue},${latlng.longitudeValue}|name:$name"
            )
        // No package is set here, unlike the Amap and Tencent intents, so any installed handler of
        // the baidumap scheme can match it.
        val intent = Intent(Intent.ACTION_VIEW, uri.build())
        return context.startIfResolvable(intent)
    }

    fun navigateWithAmap(context: Context, name: String, latlng: ILatLng): Boolean {
        //高德地图
        val amapLatLng = latlng.toLatLng()
        // The coordinates come from the toLatLng conversion, not from latitudeValue/longitudeValue
        // as in the Baidu and Tencent URIs.
        val uri = Uri.Builder()
            .scheme("amapuri")
            .authority("route")
            .path("/plan/")
            .appendQueryParameter("sourceApplication", getString2(R.string.app_name))
            .appendQueryParameter("dlat", amapLatLng.latitude.toString())
            .appendQueryParameter("dlon", amapLatLng.longitude.toString())
            .appendQueryParameter("dev", "0")
            .appendQueryParameter("style", "2")
            .appendQueryParameter("dname", name)
            .appendQueryParameter("t", if (latlng.isFarFromCurrent()) "0" else "2")
        // The t parameter above is "0" when the destination is far from the current location and
        // "2" when it is near, mirroring the driving/walking choice in the other two apps.
        val intent = Intent(Intent.ACTION_VIEW, uri.build()).apply {
            // Pinning the package means only that app can handle the intent. Without it installed,
            // isAvailable fails and the call returns false.
            setPackage("com.autonavi.minimap")
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        return context.startIfResolvable(intent)
    }

    fun navigateWithTencent(context: Context, name: String, latlng: ILatLng): Boolean {
        //腾讯地图
        // 地图请求
        val uri = Uri.Builder()
            .scheme("qqmap")
            .authority("map")
            .path("/routeplan")
            .appendQueryParameter("fromcoord", "CurrentLocation")//表示默认使用手机当前定位地点为起点
            .appendQueryParameter("to", name)
            .appendQueryParameter(
                "tocoord",
                "${latlng.latitudeValue},${latlng.longitudeValue}"
            )//默认使用地址文本作为终点,提供則使用目的地坐标
            .appendQueryParameter("type", if (latlng.isFarFromCurrent()) "drive" else "walk")
        // uri.build() is called again for the intent, so the logged URI and the launched one come
        // from the same builder state.
        AppLog.d("toTxMapNav ${uri.build()}")
        val intent = Intent(Intent.ACTION_VIEW, uri.build()).apply {
            setPackage("com.tencent.map")
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        return context.startIfResolvable(intent)
    }

    object DMapNavAction : ToMapAction {

        override val name: String
            get() = getString2(R.string.AMap_name)

        override fun openMap(
            context: Context,
            addressName: String,
            latLng: ILatLng
        ) {
            // On a false return, the missing_app_client format is filled with this object's name
            // and shown as a toast. Nothing else reports the failure.
            if (!MapNaviUtils.navigateWithAmap(context, addressName, latLng)) {
                val errMsg = String.format(getString2(R.string.missing_app_client), name)
                context.showToast(errMsg)
            }
        }
    }

    object BDMapNavAction : ToMapAction {

        override val name: String
            get() = getString2(R.string.BDMap_name)

        override fun openMap(
            context: Context,
            addressName: String,
            latLng: ILatLng
        ) {
            // Same fallback as the Amap action, but the toast names Baidu via R.string.BDMap_name.
            if (!MapNaviUtils.navigateWithBaidu(context, addressName, latLng)) {
                val errMsg = String.format(getString2(R.string.missing_app_client), name)
                context.showToast(errMsg)
            }
        }
    }

    object TxMapNavAction : ToMapAction {

        override val name: String
            get() = getString2(R.string.TXMap_name)

        override fun openMap(
            context: Context,
            addressName: String,
            latLng: ILatLng
        ) {
            // Same fallback again, with the Tencent display name in the toast.
            if (!MapNaviUtils.navigateWithTencent(context, addressName, latLng)) {
                val errMsg = String.format(getString2(R.string.missing_app_client), name)
                context.showToast(errMsg)
            }
        }
    }
}
