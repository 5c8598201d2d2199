/*
 * Lists IWalkPet items using the rv_item_walk_pet_step layout, with its own ViewHolder subclass of
 * BaseViewHolder serving as the holder type.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class WalkPetStepAdapter : BaseQuickAdapter<IWalkPet, WalkPetStepAdapter.ViewHolder>(
    R.layout.rv_item_walk_pet_step
) {

    override fun convert(
        helper: ViewHolder,
        item: IWalkPet
    ) {
    }

    class ViewHolder(private val view: View) : BaseViewHolder(view) {

        fun bindPet(pet: IWalkPet) {

        }
    }
}
