/*
 * Chooses the active measurement system and hands out its IUnit implementation. The current user's
 * stored unit tag is matched exactly against the UnitType tags, and a missing or unknown tag
 * becomes null. resolveUnitType then turns that null into a type from the build type and locale.
 * The implementation is rebuilt whenever the resolved type differs from currentType.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit

import com.rallavex.pawfit.common.util.LangUtils
import com.rallavex.pawfit.ext.getSystemLocale
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.value.ConstValue

object UnitHolder {

    private var currentType: UnitType? = null
    private lateinit var unitImpl: IUnit

    // Without a stored setting, the unit follows the locale's country
    private fun resolveUnitType(type: UnitType?): UnitType {
        if (type != null) {
            return type
        }
        // Outside debug builds METRIC is returned without consulting the locale. Only debug builds
        // reach the country check below.
        if (!isDebugBuild()){
            return UnitType.METRIC
        }
        // If no system locale is available, the app language setting is converted to a locale
        // instead.
        val local = getSystemLocale() ?: ConstValue.toLocale(LangUtils.getLanguage())
        return when (local.country) {
            "US", "GB", "IE" -> UnitType.IMPERIAL
            else -> UnitType.METRIC
        }
    }

    fun getUnit(): IUnit {
        val settingType = AppUser.currentUser()?.userSettingRecord?.unit?.let {
            when {
                it == UnitType.IMPERIAL.tag -> UnitType.IMPERIAL
                it == UnitType.METRIC.tag -> UnitType.METRIC
                else -> null
            }
        }
        val type = resolveUnitType(settingType)
        // currentType starts as null and the resolved type is never null, so the first call always
        // assigns unitImpl before it is read.
        if (currentType != type) {
            unitImpl = when (type) {
                UnitType.METRIC -> MetricUnit()
                UnitType.IMPERIAL -> ImperialUnit()
            }
        }
        return unitImpl
    }
}
