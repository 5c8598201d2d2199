/*
 * Drives the round map-switch button on a map screen. bindMap sets the button's look and click
 * action. With a premium pet in a debug build, the click opens a picker: the supplied
 * OnMixSwitchShower, or a MapSettingsDialog if there is none. Otherwise it toggles between GOOGLE
 * and DEFAULT. Every selection goes to mapHolder.setMapType first and then to
 * mapValueChangeListener.
 */
package com.rallavex.pawfit.mvp.mixmap

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDimenPixelSize
import com.rallavex.pawfit.ext.hasPremiumPet
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.dialog.MapSettingsDialog
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView

class MixMapViewHelper(
    private val mapHolder: IMixMapHolder,
    private val user: UserRecord,
    private val functionView: CircleFunctionView,
    private val firstMapValue: Int,
    private var mixSwitchShower: OnMixSwitchShower? = null,
    private val mapValueChangeListener: ((Int) -> Unit)? = null
) {

    /**
     * Starts true, so the first rebindMap after construction only clears it and draws nothing.
     */
    var skipBind = true

    /**
     * Applied only in the picker branch, because the plain toggle always uses 0 padding. Set it
     * before the next bind for it to take effect.
     */
    var logoPadding: Int = getDimenPixelSize(R.dimen.circle_function_padding)

    /**
     * 高级用户显示地图配置选择 否则仅在两种地图之间切换
     */
    private fun bindMap() {
        // Both conditions must hold; a premium user outside a debug build gets the plain toggle.
        if (user.hasPremiumPet() && isDebugBuild()) {
            functionView.setLogoRes(R.drawable.ic_switch_map_logo)
            functionView.setLogoPadding(logoPadding)
            functionView.onClick {
                mixSwitchShower?.let {
                    it.showMapSwitch(mapHolder.mapType2) {
                        mapHolder.setMapType(it)
                        mapValueChangeListener?.invoke(it)
                    }
                } ?: let {
                    // Reached only when mixSwitchShower is null, since showMapSwitch returns Unit
                    // and the let above never yields null.
                    MapSettingsDialog.newInstance(mapHolder.mapType2).apply {
                        onMapTypeSelected = {
                            mapHolder.setMapType(it)
                            mapValueChangeListener?.invoke(it)
                        }
                    }.show(mapHolder.holderFragmentManager, "map_type")
                }
            }
        } else {
            showPlainLogo()
            functionView.onClick {
                // 0 (GOOGLE) becomes 1 (DEFAULT), and 1, 2 or 3 become 0, so MB or OSM also drops
                // to GOOGLE here.
                val value = if (mapHolder.mapType2 == MixMapValue.MAP_VALUE_GOOGLE) MixMapValue.MAP_VALUE_DEFAULT else MixMapValue.MAP_VALUE_GOOGLE
                mapHolder.setMapType(value)
                // Redrawn after setMapType so the icon follows the value the holder now reports,
                // before the listener is told.
                showPlainLogo()
                mapValueChangeListener?.invoke(value)
            }
        }
    }

    private fun showPlainLogo() {
        functionView.setLogoPadding(0)
        functionView.selectSecondary()
        if (mapHolder.mapType2 == MixMapValue.MAP_VALUE_GOOGLE) {
            functionView.setLogoRes(R.drawable.ic_map_type_google_circle)
        } else {
            functionView.setLogoRes(R.drawable.ic_map_type_gmap_satellite_circle)
        }
    }

    fun getOppositeMapValue(): Int {
        // GOOGLE pairs with DEFAULT; every other value pairs with GOOGLE, as in the toggle.
        return if (mapHolder.mapType2 == MixMapValue.MAP_VALUE_GOOGLE) MixMapValue.MAP_VALUE_DEFAULT else MixMapValue.MAP_VALUE_GOOGLE
    }

    fun resetToFirstMapValue() {
        mapHolder.setMapType(firstMapValue)
        // Calls bindMap directly, so a pending skip flag is neither used nor cleared.
        bindMap()
    }

    /**
     * 重新设置地图Logo等，若设置了跳过则仅跳过本次
     */
    fun rebindMap() {
        if (skipBind) {
            skipBind = false
        } else {
            bindMap()
        }
    }

    /**
     * 跳过下一次渲染地图logo
     */
    fun enableSkipBind() {
        skipBind = true
    }
}
