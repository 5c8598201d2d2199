package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.rallavex.pawfit.databinding.RvWalkPetsBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * The pets of a live-shared walk, each as its header and name; a watcher cannot remove them.
 */
class RvLivePetAdapter : BaseVBindingQuickAdapter<IWalkPet, RvWalkPetsBinding>(arrayListOf()) {

    fun setPets(pets: List<IWalkPet>) {
        setNewData(ArrayList(pets))
    }

    fun clear() {
        setNewData(arrayListOf())
    }

    override fun convert(helper: BaseVBViewHolder<RvWalkPetsBinding>, pet: IWalkPet) {
        helper.binding.ivPetHeader.load(pet)
        helper.binding.tvPetName.text = pet.name
        helper.binding.tvPetName.setTextColor(getDarkUtils().getTextSecondaryColor())
        helper.binding.ivRemovePet.visibility = View.GONE
    }
}
