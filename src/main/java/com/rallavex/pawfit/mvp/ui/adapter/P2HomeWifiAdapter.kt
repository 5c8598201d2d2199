/*
 * Lists scanned Wi-Fi networks as tappable rows, leaving out any network that is in the selected
 * list given at construction. mergeWifis folds scan results into the data: known entries are
 * updated in place and new ones are appended. Selected networks stay in the data, but convert
 * collapses their rows to zero size. The selectable flag decides whether rows react to taps and
 * dims their text and icon when false.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemHomeWifiBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan

class P2HomeWifiAdapter(private val selectedWifis: List<WifiData>) :
    BaseVBindingQuickAdapter<WifiData, RvItemHomeWifiBinding>() {
    /**
     * Rebinds all rows only when the value really changes, since the color and clickability of
     * every row depend on it.
     */
    var selectable = true
        set(value) {
            val t = field
            field = value
            if (t != value) {
                notifyDataSetChanged()
            }
        }
    var itemClickListener: ((WifiData) -> Unit)? = null
    var scanLocations :WifiLocationsOnScan? = null

    /**
     * Both branches set height, width and visibility because row views are reused, so a row
     * collapsed for a selected network must get its 50dp height and full width back when bound to
     * another item.
     */
    private fun setItemLayoutVisibility(binding: RvItemHomeWifiBinding, visible: Boolean) {
        val layoutParams = binding.root.layoutParams as RecyclerView.LayoutParams
        if (visible) {
            layoutParams.height = appDpToPx(50F)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.root.visibility = View.VISIBLE
        } else {
            binding.root.visibility = View.GONE
            layoutParams.height = 0
            layoutParams.width = 0
        }
        binding.root.layoutParams = layoutParams
    }

    /**
     * 合并wif
     * @param wifiLocationsOnScan 当前更新的配置信息，更新完成后会替换旧的配置信息
     */
    fun mergeWifis(wifiList: List<WifiData>,wifiLocationsOnScan: WifiLocationsOnScan? = null) {
        // Snapshot of the current items, taken once before the loop; membership uses WifiData
        // equality and hashing.
        val cacheIgnoreSetWifi = data.toSet()
        wifiList.forEach { wifiData ->
            if (cacheIgnoreSetWifi.contains(wifiData)){
                // An equal item is looked up again by key() and the existing object is updated
                // rather than replaced, so row positions do not change.
                cacheIgnoreSetWifi.firstOrNull {
                    wifiData.key() == it.key()
                }?.let {
                    //如果查找到，代表已在缓存中，此处更新替换
                    it.update(wifiData)
                }
            }else{
                //未找到则添加
                data.add(wifiData)
            }
        }
        // Replaced on every call, so leaving out the argument clears the previous scan locations.
        this.scanLocations = wifiLocationsOnScan
        notifyDataSetChanged()
    }

    fun clearWifis(){
        setNewData(ArrayList())
        this.scanLocations = null
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemHomeWifiBinding>,
        wifi: WifiData
    ) {
        val binding = helper.binding
        binding.root.onClick {
            itemClickListener?.invoke(wifi)
        }
        // A selected network keeps its place in data but gets a collapsed, hidden row.
        val visible = !selectedWifis.contains(wifi)
        setItemLayoutVisibility(binding, visible)
        // A row reacts to taps only when the adapter is selectable and the row is shown.
        binding.root.isClickable = selectable && visible
        binding.tvWifiName.text = wifi.ssid()
        // Levels 0 to 4 each map to one icon; any other level sets no image in this call.
        when (wifi.signalLevel()) {
            0 -> {
                binding.ivWifi.setImageResource(R.drawable.ic_wifi_0)
            }
            1->{
                binding.ivWifi.setImageResource(R.drawable.ic_wifi_1)
            }
            2->{
                binding.ivWifi.setImageResource(R.drawable.ic_wifi_2)
            }
            3->{
                binding.ivWifi.setImageResource(R.drawable.ic_wifi_3)
            }
            4->{
                binding.ivWifi.setImageResource(R.drawable.ic_wifi_4)
            }
        }
        binding.clRoot.background = darkUtils.getRippleBackground()
        binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
        if (selectable) {
            binding.tvWifiName.setTextColor(darkUtils.getTextPrimaryColor())
            binding.ivWifi.setTint(darkUtils.getTextPrimaryColor())
        } else {
            binding.tvWifiName.setTextColor(darkUtils.getTextAlpha40Color())
            binding.ivWifi.setTint(darkUtils.getTextAlpha40Color())
        }
    }
}
