/*
 * Holds a signal reading's status, raw value and device model, and converts the raw value to a
 * percentage whose formula depends on the model.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.utils.AppLog
import kotlin.jvm.JvmStatic
import kotlin.math.abs

data class BLESignalResponseValue(private val status: Int, private val signal: Int, private val model: String?) : ProtocolResponseValue() {

    fun getModelValue() = model

    /**
     * Status 0 counts as ok and 1 to 7 as normal; any other status, such as 8, is abnormal and
     * makes getPercent return 0.
     */
    fun isAbnormal() = !isNormal() && !isOk()

    fun isNormal() = status in 1..7

    fun getRssi() = signal

    fun getPercent() = if(isAbnormal()){
        0
    } else convertSignalPercent(signal, model)

    fun getStatusCode() = status

    fun isOk() = status == MIN_STATUS

    companion object {

        const val UNKNOWN_SIGNAL = -1
        const val MIN_STATUS = 0

        @JvmStatic
        fun convertSignalPercent(rssi : Int, model : String?) : Int{
            AppLog.debug("convertSignalPercent rssi=$rssi, model=$model")
            return if(DeviceModel.isTr3(model)) {
                // Tr3 readings are treated as negative whatever their sign and clamped to -99..-1,
                // so 60 or -60 becomes -60 and gives 75.
                val percent = (-abs(rssi)).coerceAtLeast(-99).coerceAtMost(-1)
                when {
                    percent >= -54 -> {
                        100
                    }
                    percent >= -64 -> {
                        75
                    }
                    percent >= -74 -> {
                        50
                    }
                    percent >= -98 -> {
                        25
                    }
                    else -> {
                        0
                    }
                }
            }else if(rssi > 0){
                rssi
            } else{
                (rssi + 99).coerceAtMost(100).coerceAtLeast(0)
            }
        }

        @JvmStatic
        fun convertSignalServerHandled(rssi : Int, model: String?) : Int{
            AppLog.debug("convertSignalServerHandled rssi=$rssi, model=$model")
            // Subtracting 99 first turns 80 into -19, which gives 80 for other models and 100 for
            // Tr3.
            return convertSignalPercent(rssi - 99, model)
        }
    }

}
