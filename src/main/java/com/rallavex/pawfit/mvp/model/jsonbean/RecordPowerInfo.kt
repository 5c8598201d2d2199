/*
 * Stores the latest power reading, online flag and power-save flag as JSON. Charging state and
 * level are both derived from the raw power value by TrackerExtras.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName
import com.rallavex.base.interfaces.Jsonable

/**
 * 存储最新的电量信息
 */
data class RecordPowerInfo(@SerializedName("power")
                           var power: Int,
                           @SerializedName("online")
                           var online: Boolean,
                           @SerializedName("powerSaveMode")
                           var powerSaveMode: Boolean) : Jsonable {
    fun getCharging() = TrackerExtras.isP3Charging(power)

    /**
     * Notify only when online, not charging, not in power-save mode and at level 10 or below.
     */
    fun getNeedNotify() = online && !getCharging() && !powerSaveMode && getPowerLevel() <= 10

    /**
     * Same test, but the online flag is not checked.
     */
    fun getNeedNotifyIfOnline() = !getCharging() && !powerSaveMode && getPowerLevel() <= 10

    fun getPowerLevel() = TrackerExtras.getP3PowerLevel(power)

}
