/*
 * Describes the ways a tracker-binding flow can end as a sealed set of tags. Some tags carry data:
 * a payment identifier, a message, temporary tracker info, or a label with the Throwable that
 * failed. The companion constants are fixed string labels for failing requests.
 */
package com.rallavex.pawfit.mvp.model.exceptions

import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo

sealed class BindTrackerTag {

    companion object {
        const val queryTrackTypeError = "QueryTrackTypeError"
        const val createBillingItemError = "CreateBillingItemError"
        const val queryPowerError = "QueryPowerError"
        const val requestResetTrackerError = "RequestResetTrackerError"
        const val requestBindError = "RequestBindError"
        const val requestQueryLteError = "RequestQueryLTEError"
        const val requestNotSettingWifi = "RequestNotSettingWifi"
        const val requestGetPetError = "RequestGetPetError"
        const val requestPaceError = "RequestPaceError"
        const val requestTemperatureError = "RequestTemperatureError"
    }

    /**
     * Unlike the data classes here, these plain classes compare by reference, so two separate
     * instances are never equal; match them with is.
     */
    class DeviceRestricted : BindTrackerTag()

    class DeviceOffline : BindTrackerTag()

    class Cancel : BindTrackerTag()

    class NeedUpdate : BindTrackerTag()

    /**
     * Only the offline flag tells init failures apart. It is private and read through isOffline.
     */
    class DeviceInitFail(private val offline: Boolean) : BindTrackerTag() {
        fun isOffline(): Boolean {
            return offline
        }
    }

    data class NeedPay(val identify: String) : BindTrackerTag()

    data class MqttOffline(val msg: String) : BindTrackerTag()

    class AlreadyBindError : BindTrackerTag()

    class BindUnSupportDevice : BindTrackerTag()

    data class ToSettingWifi(val tempTrackerInfo: TempTrackerInfo) : BindTrackerTag()

    data class HttpRequestError(val tag: String, val err: Throwable) : BindTrackerTag()

    class IdentifyFormatError(val msg: String) : BindTrackerTag()
}
