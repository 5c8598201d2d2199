/*
 * Shows each expired pet as a row with only its header image and name, with no text color or click
 * handling.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.RvItemSubscriptionExpireSoonBinding
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class SubscriptionExpiredAdapter :
    BaseVBindingQuickAdapter<BasePetRecord, RvItemSubscriptionExpireSoonBinding>() {
    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemSubscriptionExpireSoonBinding>,
        pet: BasePetRecord
    ){
        helper.binding.run {
            ivPetHeader.refreshFrom(pet)
            tvPetName.text = pet.name
        }
    }
}
