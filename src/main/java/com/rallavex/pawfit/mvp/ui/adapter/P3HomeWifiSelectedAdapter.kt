/*
 * Binds a fixed list of chosen Wi-Fi networks into rows, each with a name, an optional connected
 * marker and a trailing icon that is either a delete button or an arrow, chosen by showDelete.
 * Setting macFallback, enabled or connectedSsid redraws the rows, and convert reads these and
 * useSSIDForKey on every bind. Taps, deletes and long presses go to caller-supplied lambdas with
 * the row's P3WifiData.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Typeface
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemHomeWifiSelectedP3Binding
import com.rallavex.pawfit.ext.formatMacByText
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData

class P3HomeWifiSelectedAdapter(
    private val selectedWifis: List<P3WifiData>,
    private val showDelete: Boolean,
    var useSSIDForKey: Boolean
) :
    BaseVBindingQuickAdapter<P3WifiData, RvItemHomeWifiSelectedP3Binding>(selectedWifis) {

    var macFallback: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Compares the old and new value, so assigning the current state does not redraw the list.
     */
    var enabled: Boolean = true
        set(value) {
            val oldValue = field
            field = value
            if (oldValue != value) {
                notifyDataSetChanged()
            }
        }

    var connectedSsid: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var itemClickListener: ((P3WifiData) -> Unit)? = null
    var deleteClickListener: ((P3WifiData) -> Unit)? = null

    override fun convert(helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemHomeWifiSelectedP3Binding>, wifi: P3WifiData) {
        val rvItemHomeWifiSelectedP1Binding = helper.binding
        rvItemHomeWifiSelectedP1Binding.clRoot.background = getDarkUtils().getRippleBackground()
        rvItemHomeWifiSelectedP1Binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())

        // With macFallback true the SSID is shown as it is, even when empty. Only with macFallback
        // false and an empty SSID does the row show the formatted MAC in italics. The typeface is
        // set in both branches because rows are recycled.
        if (macFallback || wifi.ssid.isNotEmpty()) {
            rvItemHomeWifiSelectedP1Binding.tvWifiName.text = wifi.ssid
            rvItemHomeWifiSelectedP1Binding.tvWifiName.setTypeface(Typeface.SANS_SERIF)
        } else {
            rvItemHomeWifiSelectedP1Binding.tvWifiName.text = formatMacByText(wifi.macFormat)
            rvItemHomeWifiSelectedP1Binding.tvWifiName.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
        }

        when {
            // A disabled adapter dims every name to the 40% colour before the other cases are
            // checked. MAC-only rows otherwise use the 60% colour.
            !this.enabled -> rvItemHomeWifiSelectedP1Binding.tvWifiName.setTextColor(getDarkUtils().getTextAlpha40Color())
            macFallback || wifi.ssid.isNotEmpty() -> rvItemHomeWifiSelectedP1Binding.tvWifiName.setTextColor(getDarkUtils().getTextPrimaryColor())
            else -> rvItemHomeWifiSelectedP1Binding.tvWifiName.setTextColor(getDarkUtils().getTextAlpha60Color())
        }

        // The marker shows only in non-delete mode with SSID keys. INVISIBLE keeps its space,
        // while GONE removes it. For example, connectedSsid "Home" marks only rows whose ssid is
        // "Home".
        if (useSSIDForKey && !showDelete) {
            rvItemHomeWifiSelectedP1Binding.tvConnected.visibility =
                if (wifi.ssid == connectedSsid) View.VISIBLE else View.INVISIBLE
        } else {
            rvItemHomeWifiSelectedP1Binding.tvConnected.visibility = View.GONE
        }

        if (showDelete) {
            rvItemHomeWifiSelectedP1Binding.ivClearEdit.setImageResource(R.drawable.ic_clear_edit)
            getDarkUtils().tintImage(rvItemHomeWifiSelectedP1Binding.ivClearEdit, darkColor = getDarkUtils().getImageTint())
            rvItemHomeWifiSelectedP1Binding.ivClearEdit.onClick {
                deleteClickListener?.invoke(wifi)
            }
        } else {
            rvItemHomeWifiSelectedP1Binding.ivClearEdit.setImageResource(R.drawable.ic_right_arrow_new)
            rvItemHomeWifiSelectedP1Binding.ivClearEdit.setTint(getDarkUtils().getArrowColor())
            // Clears the handler so a recycled row from delete mode stops calling
            // deleteClickListener.
            rvItemHomeWifiSelectedP1Binding.ivClearEdit.setOnClickListener(null)
        }
        // Set after the click handler is attached, so with enabled false the icon is not clickable
        // even in delete mode.
        rvItemHomeWifiSelectedP1Binding.ivClearEdit.isClickable = this.enabled && showDelete
        rvItemHomeWifiSelectedP1Binding.root.onClick {
            itemClickListener?.invoke(wifi)
        }
        rvItemHomeWifiSelectedP1Binding.root.setOnLongClickListener {
            // Without a filter this returns false, leaving the long press unconsumed.
            longClickFilter?.invoke(wifi) ?: false
        }
    }

    var longClickFilter: ((P3WifiData) -> Boolean)? = null
}
