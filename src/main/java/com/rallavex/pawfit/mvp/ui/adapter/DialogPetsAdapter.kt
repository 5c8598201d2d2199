/*
 * Binds each pet record to a dialog row showing its avatar, refreshed from the record, and its
 * name in the theme's primary text color.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.RvItemDialogPetBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

class DialogPetsAdapter : BaseVBindingQuickAdapter<PetRecord, RvItemDialogPetBinding>() {

    override fun convert(
        helper: BaseVBViewHolder<RvItemDialogPetBinding>,
        item: PetRecord
    ) {
        helper.binding.apply {
            ivPetHeader.refreshFrom(item)
            tvPetName.text = item.name
            tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
        }
    }
}
