/*
 * Lists pets to share, with one of them marked as selected. setNewData picks the first selection,
 * convert draws each row's marker from selectedPet, and tapping a row moves the selection and
 * redraws every row.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemSharePetBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class SharePetSelectAdapter : BaseVBindingQuickAdapter<BasePetRecord, RvItemSharePetBinding>() {

    /**
     * Rows are matched to this by pid, not by object, so a reloaded record for the same pet still
     * shows as selected.
     */
    var selectedPet: BasePetRecord? = null
    override fun setNewData(data: MutableList<BasePetRecord>?) {
        // The first pet of a new list starts out selected
        selectedPet = data?.getOrNull(0)
        super.setNewData(data)
    }


    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemSharePetBinding>,
        pet: BasePetRecord
    ) {
        helper.binding.run {
            tvPetName.text = pet.name
            ivPetHeader.refreshFrom(pet)
            clItemRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
            tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
            updateSelectedIcon(pet)
            root.onClick {
                val record = selectedPet
                // Tapping the row that is already selected does nothing. Otherwise the whole list
                // is redrawn, so the old row loses its marker and the new row gets it.
                if (record == null || record.pid != pet.pid) {
                    selectedPet = pet
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun RvItemSharePetBinding.updateSelectedIcon(pet: BasePetRecord) {
        if (selectedPet?.pid == pet.pid) {
            ivSelected.setImageResource(R.drawable.ic_marker_pet_select)
        } else {
            ivSelected.setImageResource(R.drawable.ic_marker_pet_unselect)
        }
    }
}
