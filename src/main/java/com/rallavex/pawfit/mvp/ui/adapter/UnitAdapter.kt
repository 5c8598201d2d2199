/*
 * Lists units as selectable rows and keeps the chosen one in current. A tap makes that item
 * current and redraws every row.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.ItemLangBinding
import com.rallavex.pawfit.mvp.ui.translate.unit.IUnit

class UnitAdapter(current:IUnit) : BaseVBindingQuickAdapter<IUnit, ItemLangBinding>() {
    var current:IUnit = current


    override fun convert(
        helper: BaseVBViewHolder<ItemLangBinding>,
        item: IUnit
    ) {
        val binding = helper.binding
        binding.itemLang.title = item.name
        // Selection is matched by unitType rather than by identity, so an equal-type instance
        // still shows as selected.
        binding.itemLang.setItemSelcted(item.unitType == current.unitType)
        binding.itemLang.applyTheme(true)
        binding.root.setOnClickListener {
            current = item
            notifyDataSetChanged()
        }
    }
}
