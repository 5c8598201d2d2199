/*
 * Binds each PetRecord to a list row that shows the pet's avatar and name. It tints the text, the
 * arrow and the card with the current darkUtils theme colours, and it passes taps on the row to
 * clickListener.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.RvItemPetActivateTrackerBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

class ActivateTrackerAdapter :BaseVBindingQuickAdapter<PetRecord, RvItemPetActivateTrackerBinding>() {
    /**
     * The host sets this to receive the tapped pet; while it is null, tapping a row does nothing.
     */
    var  clickListener: ((PetRecord) -> Unit)? = null

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemPetActivateTrackerBinding>,
        pet: PetRecord
    ) {
        helper.binding.ivPetHeader.refreshFrom(pet)
        helper.binding.clItem.onClick {
            clickListener?.invoke(pet)
        }
        helper.binding.tvPetName.text = pet.name
        helper.binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
        helper.binding.ivArrow.setTint(darkUtils.getTextPrimaryColor())
        helper.binding.cvItem.setBackgroundTint(darkUtils.getCardColor())
    }
}
