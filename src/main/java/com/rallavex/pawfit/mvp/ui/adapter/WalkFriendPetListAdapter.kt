/*
 * Binds walk-friend pet records into rows with an avatar, a name and a tracker label. Card, text,
 * arrow and divider colors, plus the label background, are reapplied from the theme helper on
 * every bind.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemWalkFriendPetListBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord

class WalkFriendPetListAdapter :
    BaseVBindingQuickAdapter<WalkFriendPetRecord, RvItemWalkFriendPetListBinding>() {
    override fun convert(
        helper: BaseVBViewHolder<RvItemWalkFriendPetListBinding>,
        pet: WalkFriendPetRecord
    ) {
        val binding = helper.binding
        binding.ivPetHeader.load(pet)
        binding.tvPetName.text = pet.name
        binding.clItemRoot.setBackgroundColor(getDarkUtils().getCardColor())
        binding.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.ivCheck.setTint(getDarkUtils().getArrowColor())
        binding.vDecLine
            .setBackgroundColor(getDarkUtils().getDecLineColor())
        // selectRes picks between the light and dark outlined label backgrounds.
        binding.tvTrackerId
            .setBackgroundResource(
                getDarkUtils().selectRes(
                R.drawable.bg_primary_stoke_label_dp16,
                R.drawable.bg_primary_stoke_label_dp16_dark
            ))
        val deviceId = pet.deviceId
        // Each branch sets visibility explicitly because views are recycled. Without that, a GONE
        // label from one pet would carry over to the next row. A null or empty id shows the phone
        // text when isUseMobile is true and hides the label otherwise.
        if (deviceId.isNullOrEmpty()) {
            if (pet.isUseMobile) {
                binding.tvTrackerId.visibility = View.VISIBLE
                binding.tvTrackerId.text = getString2(R.string.Phone)
            } else {
                binding.tvTrackerId.visibility = View.GONE
            }
        } else {
            binding.tvTrackerId.visibility = View.VISIBLE
            binding.tvTrackerId.text = deviceId
        }

    }
}
