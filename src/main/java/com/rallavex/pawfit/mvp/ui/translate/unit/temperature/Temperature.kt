/*
 * Holds a Celsius or Fahrenheit amount, converts between the two, and formats it with a fixed
 * number of decimals and an optional degree sign. The companion picks the starting unit.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.temperature

import com.rallavex.pawfit.common.util.LangUtils
import com.rallavex.pawfit.ext.getSystemLocale
import com.rallavex.pawfit.ext.formatLocale
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit.CELSIUS
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit.FAHRENHEIT
import com.rallavex.pawfit.value.ConstValue

data class Temperature(private val value: Double, private val unit: TemperatureUnit) {

    companion object {

        @JvmStatic
        fun defaultUnit(): TemperatureUnit {
            //release 环境仅默认设置成 摄氏度 ， 不识别系统语言
            if (!isDebugBuild()) {
                return CELSIUS
            }
            // 无系统 Locale 时按应用语言取 Locale
            val locale = getSystemLocale() ?: ConstValue.toLocale(LangUtils.getLanguage())
            // Only a US country gives Fahrenheit. Every other country gives Celsius.
            return if (locale.country == "US") FAHRENHEIT else CELSIUS
        }
    }

    /**
     * relatively treats the value as a difference, so the 32-degree offset is dropped. A 10 ℉ rise
     * becomes 10 / 1.8 ≈ 5.56 ℃, while a 50 ℉ reading becomes (50 − 32) / 1.8 = 10 ℃.
     */
    fun convertTo(newUnit: TemperatureUnit, relatively: Boolean = false): Temperature {
        if (newUnit == unit) {
            return Temperature(value, unit)
        }
        // With only two units, a target that differs from the current unit and is not Celsius is
        // Fahrenheit.
        return if (newUnit == CELSIUS) {
            if (relatively) {
                Temperature((value / 1.8), newUnit)
            } else {
                Temperature(((value - 32) / 1.8), newUnit)
            }
        } else {
            if (relatively) {
                Temperature((value * 1.8), newUnit)
            } else {
                Temperature((value * 1.8) + 32, newUnit)
            }
        }
    }

    fun format2(retain: Int, withUnit: Boolean): String {
        val format = formatLocale("%.${retain}f", value)
        return if (!withUnit) {
            format
        } else {
            if (unit == CELSIUS) "$format ℃"
            else "$format ℉"
        }
    }

    fun getTemperatureUnit() = unit

    val amount get() = value
}
