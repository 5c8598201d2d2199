/*
 * Shows pets whose subscription ends soon. Each item pairs a pet with its remaining day count,
 * which is added after the name in parentheses.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemSubscriptionExpireSoonBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class SubscriptionExpiredSoonAdapter : BaseVBindingQuickAdapter<Pair<BasePetRecord, Int>, RvItemSubscriptionExpireSoonBinding>() {
    override fun convert(
        helper: BaseVBViewHolder<RvItemSubscriptionExpireSoonBinding>,
        item: Pair<BasePetRecord, Int>
    ) {
        helper.binding.run {
            val (pet, daysLeft: Int) = item
            ivPetHeader.refreshFrom(pet)
            tvPetName.text = pet.name +" ("+ getExpirationText(daysLeft) +")"
            tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        }
    }

    /**
     * The plural text is used only above one: 3 fills x_days_left with 3, while 1, 0 or a negative
     * count all use the singular x_day_left.
     */
    private fun getExpirationText(daysLeft: Int): String {
        return if (daysLeft > 1) {
            String.format(getString2(R.string.x_days_left), daysLeft)
        } else {
            String.format(getString2(R.string.x_day_left), daysLeft)
        }
    }
}
