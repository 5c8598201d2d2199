/*
 * Binds each pet of a walk to a row that only loads its header image; WalkHistoryAdapter creates
 * one of these per card and feeds it that record's pets.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.RvItemWalkHistoryImageBinding
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class WalkHistroyImageAdapter : BaseVBindingQuickAdapter<IWalkPet, RvItemWalkHistoryImageBinding>(){

    override fun convert(
        helper: BaseVBViewHolder<RvItemWalkHistoryImageBinding>,
        pet: IWalkPet
    ) {
        helper.binding.apply {
            ivPetHeader.load(pet, false, true)
        }
    }


}
