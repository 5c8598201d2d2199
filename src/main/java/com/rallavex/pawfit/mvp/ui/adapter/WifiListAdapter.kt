/*
 * Lists Wi-Fi networks, each row showing the name and a signal icon picked from the level, with a
 * click callback set through setOnWifiClickListener. The row whose key equals selectedKey is
 * collapsed out of view. clickEnabled dims and disables the other rows and rebinds all of them
 * when it changes.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemWifiListBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.mvp.model.jsonbean.WifiData

class WifiListAdapter : BaseVBindingQuickAdapter<WifiData, RvItemWifiListBinding>() {

    private var onWifiClickListener: ((data: WifiData) -> Unit)? = null

    fun setOnWifiClickListener(listener: (data: WifiData) -> Unit) {
        onWifiClickListener = listener
    }

    override fun convert(helper: BaseVBViewHolder<RvItemWifiListBinding>, wifiData: WifiData) {
        helper.binding.apply {
            // The selected network is hidden by shrinking its row to zero size instead of removing
            // it from the data.
            if (wifiData.key == selectedKey) {
                root.run {
                    setItemVisible(this@apply,false)
                }
            } else {
                root.onClick {
                    onWifiClickListener?.invoke(wifiData)
                }
                // This is assigned after the handler is attached, so clickEnabled decides whether
                // taps are taken.
                root.isClickable = clickEnabled

                // Full size is restored because a recycled holder may have been collapsed for the
                // selected key.
                setItemVisible(this,true)

                tvWifiName.text = wifiData.name

                // Levels 0 to 4 pick one of five icons; any other level sets no image.
                when (wifiData.level) {
                    0 -> {
                        ivWifi.setImageResource(R.drawable.ic_wifi_0)
                    }
                    1 -> {
                        ivWifi.setImageResource(R.drawable.ic_wifi_1)
                    }
                    2 -> {
                        ivWifi.setImageResource(R.drawable.ic_wifi_2)
                    }
                    3 -> {
                        ivWifi.setImageResource(R.drawable.ic_wifi_3)
                    }
                    4 -> {
                        ivWifi.setImageResource(R.drawable.ic_wifi_4)
                    }
                }

                if (clickEnabled) {
                    tvWifiName.setTextColor(getColor2(R.color.colorTextPrimaryBlack))
                    ivWifi.setTintRes(R.color.colorTextPrimaryBlack)
                } else {
                    tvWifiName.setTextColor(getColor2(R.color.colorTextPrimaryBlackAlpha40))
                    ivWifi.setTintRes(R.color.colorTextPrimaryBlackAlpha40)
                }
            }
        }

    }

    /**
     * Every row is rebound only when the value actually changes, for example from true to false.
     * Setting true twice does nothing.
     */
    var clickEnabled = true
        set(value) {
            val oldValue = field
            field = value
            if (oldValue != value) {
                notifyDataSetChanged()
            }

        }

    /**
     * Changing this does not notify the adapter, so it takes effect when rows are next bound.
     */
    var selectedKey: String? = null

    companion object{
        private fun setItemVisible(binding: RvItemWifiListBinding, visible: Boolean){
            binding.root.run {
                val old = layoutParams
                // The cast requires the row root to be laid out directly in a RecyclerView.
                val params = old as RecyclerView.LayoutParams
                if(visible){
                    params.height = appDpToPx(50f)
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    binding.root.visibility = View.VISIBLE
                }else{
                    binding.root.visibility = View.GONE
                    params.height = 0
                    params.width = 0
                }
                layoutParams = params
            }
        }
    }
}
