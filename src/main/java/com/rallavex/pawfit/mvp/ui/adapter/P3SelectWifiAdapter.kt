/*
 * Lists scanned Wi-Fi networks with a signal icon, a lock for protected ones and a checkmark for
 * those in selectedWifis, which is kept apart from the adapter data. Tapping a row only reports
 * the network and whether it is already selected. The caller then calls selectWifi or
 * unselectWifi, and each of these redraws all rows.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemSelectWifiBinding
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData

class P3SelectWifiAdapter :
    BaseVBindingQuickAdapter<P3WifiData, RvItemSelectWifiBinding>() {

    var onWifiSelected: ((P3WifiData, Boolean) -> Unit)? = null

    val selectedWifis = mutableListOf<P3WifiData>()

    fun selectWifi(wifi: P3WifiData) {
        // The contains check keeps each network in the selection at most once.
        if (!selectedWifis.contains(wifi)) {
            selectedWifis.add(wifi)
        }
        notifyDataSetChanged()
    }

    fun unselectWifi(wifi: P3WifiData) {
        selectedWifis.remove(wifi)
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemSelectWifiBinding>, wifiData: P3WifiData) {
        val position = helper.adapterPosition
        val rvItemSelectWifiBinding = helper.binding
        rvItemSelectWifiBinding.tvWifiName.text = wifiData.ssid
        // show indicator image dynamically
        val d: Int = (-wifiData.rssi / 20).coerceAtMost(4)
        // Integer division buckets rssi in steps of 20: -45 gives 2 (ic_wifi_2), -19 gives 0, and
        // -100 or below is capped at 4. Values under 0 come from an rssi of 20 or more. They match
        // no branch and keep the image already set.
        when (d) {
            0 -> rvItemSelectWifiBinding.ivWifi.setImageResource(R.drawable.ic_wifi_0)

            1 -> rvItemSelectWifiBinding.ivWifi.setImageResource(R.drawable.ic_wifi_1)

            2 -> rvItemSelectWifiBinding.ivWifi.setImageResource(R.drawable.ic_wifi_2)

            3 -> rvItemSelectWifiBinding.ivWifi.setImageResource(R.drawable.ic_wifi_3)

            4 -> rvItemSelectWifiBinding.ivWifi.setImageResource(R.drawable.ic_wifi_4)
        }
        rvItemSelectWifiBinding.ivLock.visibility =
            if (wifiData.hasPwd) View.VISIBLE else View.INVISIBLE
        rvItemSelectWifiBinding.ivWifiSelected.visibility =
            if(selectedWifis.contains(wifiData)) View.VISIBLE else View.INVISIBLE

        rvItemSelectWifiBinding.root.onClick {
            onWifiSelected?.invoke(wifiData, selectedWifis.contains(wifiData))
        }
    }

    override fun setNewData(data: MutableList<P3WifiData>?) {
        // A null list counts as empty, so every selection is dropped. super still receives the
        // original argument.
        val datas: List<P3WifiData> = data ?: mutableListOf()
        // keep only the selections that are still present in the new data
        val stillPresent = selectedWifis.filter {
            datas.contains(it)
        }
        selectedWifis.clear()
        selectedWifis.addAll(stillPresent)
        super.setNewData(data)
    }

}
