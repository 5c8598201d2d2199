/*
 * Draws one row per billing item with its device ID, expiry date, matched pet and colored status.
 * Taps on the renew button and the background, and long presses on renew, are passed to callbacks
 * that the owner sets. A single row can be refreshed by identity.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.ItemSubscriptionStatusBinding
import com.rallavex.pawfit.ext.expireTime
import com.rallavex.pawfit.ext.findBillingPet
import com.rallavex.pawfit.ext.formatStatus
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.statusColor
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

class SubscriptionStatusAdapter :
    BaseVBindingQuickAdapter<BillingItemRecord, ItemSubscriptionStatusBinding>() {

    /**
     * While null, the matching action does nothing; each callback gets the row's own billing item.
     */
    var renewListener: ((BillingItemRecord) -> Unit)? = null
    var longClickListener: ((BillingItemRecord) -> Unit)? = null
    var backgroundClickListener: ((BillingItemRecord) -> Unit)? = null

    /**
     * Built once per adapter from a localized pattern and reused for every row's expiry date.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = newFormat(getString2(R.string.year_month_day))

    override fun convert(
        helper: BaseVBViewHolder<ItemSubscriptionStatusBinding>,
        item: BillingItemRecord
    ) {
        helper.binding.run {
            tvDeviceId.text = getString2(R.string.device_ID) + " " + item.identity
            val expireTime = item.expireTime
            // A row with no expiry time shows empty text instead of a date.
            tvExpire.text = expireTime?.let {
                "${getString2(R.string.expires_date)} ${dateFormat.format(it)}"
            } ?: ""
            tvEffective.visibility = View.GONE
            val findBillingPet = item.findBillingPet()
            if (findBillingPet != null) {
                ivPetHeader.refreshFrom(findBillingPet)
            } else {
                // An item with no linked pet still gets a placeholder header image.
                ivPetHeader.refreshFrom(PetRecord.petOfEmptyRecords())
            }
            val format = item.formatStatus()
            val s = format ?: ""
            // A null status is shown as an empty string, and that same string is passed to
            // statusColor.
            tvCurrentStatus.text = TextStyleBuilder()
                .append(getString2(R.string.Current_status))
                .append(" ")
                .append(s)
                .color(item.statusColor(s))
                .build()
            tvRenew.onClick {
                renewListener?.invoke(item)
            }
            tvRenew.setOnLongClickListener { view: View ->
                longClickListener?.invoke(item)
                // Returning true consumes the long press.
                true
            }
            ivBg.onClick {
                backgroundClickListener?.invoke(item)
            }
        }
    }

    /**
     * Refreshes only the row whose identity matches. When no row matches, indexOfFirst gives -1
     * and nothing is refreshed.
     */
    fun notifyItemByIdentity(identity: String) {
        ((data.indexOfFirst { it.identity == identity }).takeIf { it > 0 }
            ?.takeIf { it < data.size })?.let {
            notifyItemChanged(it)
        }
    }
}
