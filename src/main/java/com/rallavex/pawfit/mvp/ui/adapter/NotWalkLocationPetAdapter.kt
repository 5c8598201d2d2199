/*
 * Lists walk pets by avatar and name using a view-binding quick adapter. The name is always drawn
 * in the primary text colour from getDarkUtils(), and it is set again on each bind.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.RvItemNotWalkLocationPetBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class NotWalkLocationPetAdapter :
    BaseVBindingQuickAdapter<IWalkPet, RvItemNotWalkLocationPetBinding>() {

    override fun convert(helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemNotWalkLocationPetBinding>, pet: IWalkPet) {
        val binding = helper.binding
        binding.ivPetHeader.load(pet = pet)
        binding.tvPetName.text = pet.name
        binding.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
