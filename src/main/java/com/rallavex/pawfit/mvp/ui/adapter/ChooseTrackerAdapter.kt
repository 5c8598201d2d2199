/*
 * Lists pet and identity pairs as toggleable rows and keeps the chosen identities in
 * selectedIdentities. A tap toggles that row's identity, fires onSelectionChanged and rebinds
 * every row so each one reflects the set.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.rallavex.pawfit.databinding.ItemLangBinding
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class ChooseTrackerAdapter(

) :
    BaseVBindingQuickAdapter<Pair<BasePetRecord, String>, ItemLangBinding>() {

    /**
     * The LinkedHashSet keeps identities in the order they were chosen and ignores duplicates.
     */
    val selectedIdentities = LinkedHashSet<String>()

    //选中状态改变
    var onSelectionChanged: (() -> Unit)? = null
    private fun ItemLangBinding.toggleSelection(identity: String, view: View) {
        // at least one identity always stays selected
        if (selectedIdentities.contains(identity)) {
            // Tapping the only selected identity leaves it in place, but onSelectionChanged still
            // fires.
            if (selectedIdentities.size > 1) {
                selectedIdentities.remove(identity)
            }
        } else {
            selectedIdentities.add(identity)
        }
        onSelectionChanged?.invoke()
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseVBViewHolder<ItemLangBinding>, item: Pair<BasePetRecord, String>) {
        helper.binding.apply {

            val pet = item.first
            val identity = item.second
            itemLang.title = "${pet.name}($identity)"
            itemLang.setTextEnable(true)
            itemLang.setItemSelcted(selectedIdentities.contains(identity))
            root.setOnClickListener {
                toggleSelection(identity, it)
            }

        }
    }
}
