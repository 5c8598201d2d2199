/*
 * Describes the ways binding a tracker can fail as a closed set of cases, so a when over
 * BindTrackerFailTag can cover every case without an else branch. Some cases carry a message, the
 * identifier, or a request tag with its Throwable.
 */
package com.rallavex.pawfit.mvp.model.exceptions

/**
 * 绑定不上失败类型
 */
sealed class BindTrackerFailTag {

    class IdentifyFormatError(val msg: String):BindTrackerFailTag()

    class AlreadyBindError:BindTrackerFailTag()

    class HttpRequestError(val tag: String,val err:Throwable) : BindTrackerFailTag()

    class NeedPay(val identify:String):BindTrackerFailTag()

    class DeviceRestricted:BindTrackerFailTag()

    class DeviceOffline:BindTrackerFailTag()

    class MqttOffline(val msg: String):BindTrackerFailTag()

    class DeviceInitFail: BindTrackerFailTag()



    /**
     * String constants naming which query or request step failed.
     */
    companion object{
        const val queryPowerError="QueryPowerError"
        const val queryTrackTypeError="QueryTrackTypeError"
        const val requestGetPetError="RequestGetPetError"
        const val createBillingItemError="CreateBillingItemError"
        const val requestBindError="RequestBindError"
        const val requestPaceError="RequestPaceError"
        const val requestTemperatureError="RequestTemperatureError"
    }

}
