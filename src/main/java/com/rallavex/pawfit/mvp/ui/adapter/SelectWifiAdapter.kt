/*
 * Lists scanned Wi-Fi networks with a signal icon and lets the user tick up to ten of them, kept
 * in selectedWifis. updateWifiList merges a new scan into the shown rows, and convert draws each
 * row and toggles its tick on tap. setNewData drops ticks for networks absent from the replacement
 * data, so the selection never refers to rows that are gone.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemSelectWifiBinding
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData

class SelectWifiAdapter : BaseVBindingQuickAdapter<WifiData, RvItemSelectWifiBinding>() {

    val selectedWifis = mutableListOf<WifiData>()

    @Suppress("NotifyDataSetChanged")
    fun updateWifiList(wifiList: List<WifiData>) {
        // Membership is tested with WifiData equality, but the entry to refresh is then looked up
        // by bssid; unseen networks are appended and no existing row is ever removed here.
        val set = mData.toSet()
        for (data in wifiList) {
            if (set.contains(data)) {
                // Already listed: refresh the existing entry with the same bssid
                set.firstOrNull { data.bssid == it.bssid }?.apply {
                    update(data)
                }
            } else {
                mData.add(data)
            }
        }
        notifyDataSetChanged()
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemSelectWifiBinding>,
        wifiData: WifiData
    ) {
        val position = helper.adapterPosition
        val binding = helper.binding
        binding.tvWifiName.text  = wifiData.ssid
        // Only levels 0 to 4 set an icon; any other level leaves the image view as it was.
        when(wifiData.level) {
            0 -> binding.ivWifi.setImageResource(R.drawable.ic_wifi_0)
            1 -> binding.ivWifi.setImageResource(R.drawable.ic_wifi_1)
            2 -> binding.ivWifi.setImageResource(R.drawable.ic_wifi_2)
            3 -> binding.ivWifi.setImageResource(R.drawable.ic_wifi_3)
            4 -> binding.ivWifi.setImageResource(R.drawable.ic_wifi_4)
        }
        binding.ivWifiSelected.visibility = if (selectedWifis.contains(wifiData)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // Tapping a ticked row unticks it; an unticked row is ticked only while fewer than ten are
        // selected, so an eleventh tap just redraws the row unchanged.
        binding.root.onClick {
            if (selectedWifis.contains(wifiData)) {
                selectedWifis.remove(wifiData)
            } else if (selectedWifis.size < 10) {
                selectedWifis.add(wifiData)
            }
            notifyItemChanged(position)
        }
    }

    override fun setNewData(data: MutableList<WifiData>?) {
        // Keep only the selections that are still present in the new data
        val newData = data ?: emptyList()
        selectedWifis.filter {
            newData.contains(it)
        }.apply {
            selectedWifis.clear()
            selectedWifis.addAll(this)
        }
        super.setNewData(data)
    }
}
