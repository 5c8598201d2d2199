/*
 * Maps signal levels to GSM and Wi-Fi drawable ids. Each getter asks getDarkUtils().isDark() at
 * call time and picks the dark or the light set. Out-of-range levels are clamped instead of
 * throwing.
 */
package com.rallavex.pawfit.common.util

import androidx.annotation.DrawableRes
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDarkUtils
import kotlin.math.max
import kotlin.math.min

object SignalDrawable {

    /**
     * Each level array holds five entries indexed by bar count 0 to 4; the dark arrays must keep
     * the same length and order.
     */
    private val gsmIcons = arrayOf(
        R.drawable.ic_gsm_0,
        R.drawable.ic_gsm_1,
        R.drawable.ic_gsm_2,
        R.drawable.ic_gsm_3,
        R.drawable.ic_gsm_4,
    )

    private val wifiIcons = arrayOf(
        R.drawable.ic_card_wifi_0,
        R.drawable.ic_card_wifi_1,
        R.drawable.ic_card_wifi_2,
        R.drawable.ic_card_wifi_3,
        R.drawable.ic_card_wifi_4,
    )

    private val gsmOfflineIcon = R.drawable.ic_gsm_offline
    private val gsmOfflineDarkIcon = R.drawable.ic_gsm_offline_dark

    private val wifiErrorIcon = R.drawable.ic_card_wifi_error
    private val wifiErrorDarkIcon = R.drawable.ic_card_wifi_error_dark

    private val gsmDarkIcons = arrayOf(
        R.drawable.ic_gsm_0_dark,
        R.drawable.ic_gsm_1_dark,
        R.drawable.ic_gsm_2_dark,
        R.drawable.ic_gsm_3_dark,
        R.drawable.ic_gsm_4_dark,
    )

    private val wifiDarkIcons = arrayOf(
        R.drawable.ic_card_wifi_0_dark,
        R.drawable.ic_card_wifi_1_dark,
        R.drawable.ic_card_wifi_2_dark,
        R.drawable.ic_card_wifi_3_dark,
        R.drawable.ic_card_wifi_4_dark,
    )

    @JvmStatic
    @DrawableRes
    fun getWifiIcon(level: Int): Int {
        val icons = if (getDarkUtils().isDark()){
            wifiDarkIcons
        }else{
            wifiIcons
        }
        // The index is clamped to the array bounds: level 7 maps to index 4, and -1 maps to 0.
        return icons[max(min(icons.size - 1, level), 0)]
    }

    @JvmStatic
    @DrawableRes
    fun getWifiErrorIcon():Int{
        // Error and offline icons have no level, only a light or dark variant.
        return if (getDarkUtils().isDark()) wifiErrorDarkIcon else wifiErrorIcon
    }

    @JvmStatic
    @DrawableRes
    fun getGsmIcon(level: Int): Int {
        val icons = if (getDarkUtils().isDark()){
            gsmDarkIcons
        }else{
            gsmIcons
        }
        // Same clamping as getWifiIcon, applied to the GSM arrays.
        return icons[max(min(icons.size - 1, level), 0)]
    }

    @JvmStatic
    @DrawableRes
    fun getGsmOfflineIcon():Int{
        return if (getDarkUtils().isDark()) gsmOfflineDarkIcon else gsmOfflineIcon
    }
}
