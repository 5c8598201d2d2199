/*
 * Shows the networks already chosen, using the list passed in as the adapter's data. Depending on
 * showDelete, each row ends in either a delete button or a forward arrow. Row taps go to
 * itemClickListener and delete taps go to deleteListener. The selectable flag dims the names and
 * switches the trailing icon's clickability.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemHomeWifiSelectedBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData

class P2HomeWifiSelectedAdapter(private val selectedWifis: List<WifiData>, private val showDelete:Boolean) :
    BaseVBindingQuickAdapter<WifiData, RvItemHomeWifiSelectedBinding>(selectedWifis) {
    var itemClickListener: ((WifiData) -> Unit)? = null
    var deleteListener: ((WifiData) -> Unit)? = null
    /**
     * Rebinds all rows only when the value changes, because every row's text color and icon
     * clickability read it.
     */
    var selectable = true
        set(value) {
            val old = field
            field = value
            if (old != value) {
                notifyDataSetChanged()
            }
        }
    override fun convert(
        helper: BaseVBViewHolder<RvItemHomeWifiSelectedBinding>,
        wifi: WifiData
    ) {
        val binding = helper.binding
        binding.clRoot.background = darkUtils.getRippleBackground()
        binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
        binding.tvWifiName.text = wifi.ssid()
        if (selectable) {
            binding.tvWifiName.setTextColor(darkUtils.getTextPrimaryColor())

        } else {
            binding.tvWifiName.setTextColor(darkUtils.getTextAlpha40Color())
        }
        if (showDelete) {
            binding.ivClearEdit.setImageResource(R.drawable.ic_clear_edit)
            darkUtils.tintImage(binding.ivClearEdit, darkColor = darkUtils.getImageTint())
            binding.ivClearEdit.onClick {
                deleteListener?.invoke(wifi)
            }
        } else {
            binding.ivClearEdit.setImageResource(R.drawable.ic_right_arrow_new)
            binding.ivClearEdit.setTint(darkUtils.getArrowColor())
            // The listener is cleared so that a reused row which once showed the delete button no
            // longer calls deleteListener.
            binding.ivClearEdit.setOnClickListener(null)
        }
        // Only the trailing icon follows selectable; the row click below is attached whatever its
        // value.
        binding.ivClearEdit.isClickable = selectable
        binding.root.onClick {
            itemClickListener?.invoke(wifi)
        }
    }

}
