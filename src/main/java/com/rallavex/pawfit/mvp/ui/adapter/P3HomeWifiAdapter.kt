/*
 * Lists scanned Wi-Fi networks for another device model, keeping named networks first in order and
 * hiding those that match the selected list given at construction. updateWifis replaces the whole
 * list with a sorted copy and records whether networks can be joined. When they cannot, a network
 * with no SSID is labelled by its formatted MAC in italics. Matching against the selected list
 * uses equalsSsid or plain equality, chosen by useSsidForKey, which can be changed after
 * construction.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemHomeWifiP3Binding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.formatMacByText
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.WifiLocationsOnScan

class P3HomeWifiAdapter(private val selectedWifis: List<P3WifiData>, useSSIDForKey:Boolean) :
    BaseVBindingQuickAdapter<P3WifiData, RvItemHomeWifiP3Binding>() {

    //是否使用SSID来比较列表中的已配项，否则按equals比较
    var useSsidForKey = useSSIDForKey

    /**
     * Set by updateWifis and reset to true by clearWifis; convert reads it to decide how networks
     * without an SSID are labelled.
     */
    private var canConnectWifi = true
    var selectable = true
        set(value) {
            val old = field
            field = value
            if (old != value) {
                notifyDataSetChanged()
            }
        }
    var itemClickListener: ((P3WifiData) -> Unit)? = null
    var scanLocations :WifiLocationsOnScan? = null
    /**
     * Sets height, width and visibility in both branches because row views are reused between
     * shown and hidden items.
     */
    private fun setItemLayoutVisibility(binding: RvItemHomeWifiP3Binding, visible: Boolean) {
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

    fun updateWifis(data: List<P3WifiData>, canConnectWifi :Boolean, wifiLocationsOnScan: WifiLocationsOnScan? = null){
        // The list is sorted with wifiComparator before it is stored, so the caller's order never
        // carries over.
        super.setNewData(data.sortedWith(wifiComparator))
        this.canConnectWifi = canConnectWifi
        this.scanLocations = wifiLocationsOnScan
    }
    fun clearWifis(){
        // Clearing also sets canConnectWifi back to true and drops the scan locations.
        updateWifis(ArrayList(),true, null)
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemHomeWifiP3Binding>,
        wifi: P3WifiData
    ) {
        val binding = helper.binding
        binding.clRoot.background = darkUtils.getRippleBackground()
        binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
        binding.root.onClick {
            itemClickListener?.invoke(wifi)
        }
        // With SSID keys, a row is shown only if no selected network shares its SSID; an empty
        // selected list shows every row.
        val visible = if (useSsidForKey) selectedWifis.all {
            !wifi.equalsSsid(it)
        }else !selectedWifis.contains(wifi)
        setItemLayoutVisibility(binding, visible)
        binding.root.isClickable = selectable && visible
        // The typeface is set in both branches so that a reused row does not keep the italics of a
        // MAC-only item.
        if (!canConnectWifi && wifi.ssid.isEmpty()){
            binding.tvWifiName.text = formatMacByText(wifi.macFormat)
            binding.tvWifiName.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)

        }else{
            binding.tvWifiName.text = wifi.ssid
            binding.tvWifiName.setTypeface(Typeface.SANS_SERIF)
        }
        binding.ivWifiHasPwd.visibility = if (wifi.hasPwd) View.VISIBLE else View.GONE
        when (wifi.signalLevel) {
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
        if (selectable) {
            binding.tvWifiName.setTextColor(darkUtils.getTextPrimaryColor())
            binding.ivWifi.setTint(darkUtils.getTextPrimaryColor())
            // Overrides the primary color set just above, so a MAC-only row keeps the alpha-60
            // text color even when selectable.
            if (!canConnectWifi && wifi.ssid.isEmpty()){
                binding.tvWifiName.setTextColor(darkUtils.getTextAlpha60Color())
            }else{
                binding.tvWifiName.setTextColor(darkUtils.getTextPrimaryColor())
            }
        } else {
            binding.tvWifiName.setTextColor(darkUtils.getTextAlpha40Color())
            binding.ivWifi.setTint(darkUtils.getTextAlpha40Color())
        }
    }

    companion object{

        //按SSID排序，SSID为空的排在最后，均为空时按MAC排序
        private val wifiComparator : Comparator<P3WifiData> = Comparator { first, second ->
            if (first.ssid.isEmpty() && second.ssid.isEmpty()){
                first.macFormat.compareTo(second.macFormat)
            } else if (first.ssid.isEmpty()){
                // Returning 1 when only the first SSID is empty places it after any named network;
                // for example, "" against "Home" sorts "Home" first.
                1
            } else if (second.ssid.isEmpty()){
                -1
            } else{
                // The comparison is case-sensitive because ignoreCase is false, so "Zoo" sorts
                // before "apple": uppercase letters have lower character codes.
                first.ssid.compareTo(second.ssid,false)
            }
        }
    }


}
