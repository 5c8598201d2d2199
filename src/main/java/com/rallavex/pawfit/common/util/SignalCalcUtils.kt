/*
 * Turns a raw signal value into 0 to 4 bars, and an offline device always gets 0.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.BLESignalResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import kotlin.math.max
import kotlin.math.min

object SignalCalcUtils {

    /**
     * 根据信号值计算信号格数(0~4)，离线时为0
     */
    @JvmStatic
    fun signalLevel(model: String, signal: Int, isOnline: Boolean): Int {
        var level = 0
        if (usesBleSignal(model)){
            val number = BLESignalResponseValue.convertSignalPercent(signal, model)
            // 25 percent per bar; models other than Tr3 round up, so 60 gives 3 bars, while Tr3
            // gives 2.
            var bars = (number / 25)
            if (!DeviceModel.isTr3(model)){//其余机型信号进位
                val rem = (number % 25)
                bars += (if (rem == 0) 0 else 1)
            }
            if (isOnline){
                level = max(min(bars,4),0)
            }
        }else{
            if (isOnline){
                // Ceiling division for non-negative signals: 1 and 25 give 1, 26 gives 2; the
                // result is clamped to 0 to 4.
                level = max(min(((signal + 24) / 25),4),0)
            }
        }
        return level
    }

    /**
     * 是否使用ble信号
     */
    fun usesBleSignal(model: String): Boolean{
        return DeviceModel.isTr3To5(model)
    }
}
