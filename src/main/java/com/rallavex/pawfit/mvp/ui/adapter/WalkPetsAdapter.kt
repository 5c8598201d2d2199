/*
 * Shows the pets chosen for a walk, each with its image and name, and a remove button that drops
 * the pet from the list and then reports it through removeListener.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.RvWalkPetsBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class WalkPetsAdapter : BaseVBindingQuickAdapter<IWalkPet, RvWalkPetsBinding>(arrayListOf()) {

    var removeListener: ((IWalkPet)->Unit)?= null

    public override fun getRecyclerView(): RecyclerView? {
        return super.getRecyclerView()
    }

    override fun convert(helper: BaseVBViewHolder<RvWalkPetsBinding>, pet: IWalkPet) {
        helper.binding.ivPetHeader.load(pet)
        helper.binding.tvPetName.text = pet.name
        helper.binding.tvPetName.setTextColor(getDarkUtils().getTextSecondaryColor())
        helper.binding.ivRemovePet.onClick {
            // Finds the pet by equality when the button is tapped, not by the bound position,
            // because earlier removals shift indexes; if the pet is already gone, nothing is
            // removed but the listener still fires.
            val position = data.indexOfFirst { it == pet }
            if (position != -1) {
                remove(position)
            }
            removeListener?.invoke(pet)
        }
    }
}
