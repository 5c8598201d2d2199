package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

data class LiveTrackSwitch(
    @SerializedName("gps")
    var gps: Boolean = false,
    //灯
    @SerializedName("light")
    var light: Boolean = false,
    //蜂鸣器
    @SerializedName("speaker")
    var speaker: Boolean = false,
    @SerializedName("time")
    var time: Long = 10 * 60
) {

    /** The light is switched; the same as [light]. */
    val isLight: Boolean
        get() = light

    /** The speaker is switched; the same as [speaker]. */
    val isSpeaker: Boolean
        get() = speaker

    companion object {

        //根据type生成
        @JvmStatic
        fun forType(type: Int): LiveTrackSwitch {
            // Type 0 turns on gps, 1 speaker, 2 light; any other type leaves all off. time keeps
            // its 600 default.
            return when (type) {
                0 -> LiveTrackSwitch(gps = true)
                1 -> LiveTrackSwitch(speaker = true)
                2 -> LiveTrackSwitch(light = true)
                else -> LiveTrackSwitch()
            }
        }

    }
}
